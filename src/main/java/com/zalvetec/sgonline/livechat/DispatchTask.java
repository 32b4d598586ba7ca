/*
 * runs one of three jobs chosen by mode, with the four object fields cast to whatever that job
 * needs. mode 0 stops a voice note recording. mode 1 writes the user id for a session as JSON to a
 * file, then passes on the custom keys and rollouts. any other mode looks up a transport backend
 * by name, decorates the event and hands the scheduling work on, reporting the outcome to a
 * callback.
 */
package com.zalvetec.sgonline.livechat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import d1.j_2;

import d2.f_2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object data;
    public final Object callback;
    public final Object extra;

    public DispatchTask(Object target, Object data, Object callback, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // the caller must pair each mode with objects of the matching types, or a cast below
        // throws ClassCastException from run.
        switch (this.mode) {
            case 0:
                VoiceNoteDialog.stopRecording((boolean[]) this.target, (Handler) this.data, (Runnable[]) this.callback, (MediaRecorder[]) this.extra);
                break;
            case 1:
                String sessionId = (String) this.data;
                Map keysData = (Map) this.callback;
                List rolloutsData = (List) this.extra;
                h2.c_2 dataTask = (h2.c_2) this.target;
                d2.g dataComposite = (d2.g) dataTask.d;
                AtomicMarkableReference userId = ((AtomicMarkableReference) dataTask.y);
                // the file is written only when a user id has been set; keys and rollouts are
                // still handled when it is null.
                if (userId.getReference() != null) {
                    String l = (String) userId.getReference();
                    File userDataFile = dataComposite.a.b(sessionId, "user-data");
                    BufferedWriter bufferedWriter = null;
                    // both serialization and write errors are only logged here, so a failed write
                    // never stops the keys and rollouts steps below.
                    try {
                        JSONObject jSONObject = new f_2();
                        jSONObject.put("userId", l);
                        String jsonDataString = jSONObject.toString();
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                                userDataFile), d2.g.b));
                        bufferedWriter.write(jsonDataString);
                        bufferedWriter.flush();
                    } catch (Exception e2) {
                        Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e2);
                    } finally {
                        // this runs on every path, including when the file never opened and the
                        // writer is still null.
                        b2.g.b(bufferedWriter, "Failed to close user metadata file.");
                    }
                }
                // an empty map or list skips its call entirely.
                if (!keysData.isEmpty())
                    dataComposite.h(sessionId, keysData,false);
                if (!rolloutsData.isEmpty())
                    dataComposite.i(rolloutsData,sessionId);

                break;
            default:
                i1.a_2 transportImpl = (i1.a_2) this.target;
                j_2 eventInternalApi = (j_2) this.data;
                String str = eventInternalApi.a;
                a1.g onTaskComplete = (a1.g) this.callback;
                d1.i_2 eventSchedulerData = (d1.i_2) this.extra;
                Logger logger = i1.a_2.f;
                try {
                    e1.e_2 transportBackend = (transportImpl.c.a(str));
                    // an unregistered name goes to the callback as IllegalArgumentException
                    // instead of being thrown.
                    if (transportBackend == null) {
                        String str2 = "Transport backend '" + str + "' is not registered";
                        logger.warning(str2);
                        onTaskComplete.c(new IllegalArgumentException(str2));
                    } else {
                        d1.i_2 decorated = ((b1.c_2) transportBackend).a(eventSchedulerData);
                        ((k1.h_2) transportImpl.e).o(new T2.c_2(transportImpl, eventInternalApi, decorated, 5));
                        // success is reported as soon as the work is handed over, before it has
                        // run.
                        onTaskComplete.c(null);
                    }
                } catch (Exception exc) {
                    logger.warning("Error scheduling event " + exc.getMessage());
                    onTaskComplete.c(exc);
                }
                break;
        }
    }
}
