/*
 * Bundles many small adapters into one class. The constructor fixes the kind a and stores the
 * object for that kind in b, and each interface method casts b to the type its kind stores, so a
 * call made on an instance of another kind fails at that cast. Methods with a shared role share
 * state through b. A, x and y read and write the persisted state behind a SessionComponent, and x
 * and y start a session through A. B, z and toString share the consent EnumMap of kind 8, and o,
 * f, j and skip read one InputStream.
 */
package com.google.common.collect;

import measurement.BroadcastCompat;
import measurement.BundleListener;
import measurement.ConsentSource;
import measurement.ConsentType;
import measurement.DeepLinkCallback;
import measurement.EventListener;
import measurement.EventRecorder;
import measurement.MeasurementService;
import measurement.PersistedState;
import measurement.ServiceHolder;
import measurement.ServiceState;
import measurement.SessionComponent;
import measurement.ToStringNode;

import android.app.ActivityManager;
import android.app.BroadcastOptions;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContentInfo;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.TextView;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurementReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// One object that plays one of several roles: a selects the role, b holds the object used for it.
public final class D_2 implements modelloader.LoaderFactory, modelloader.AssetFetcherFactory, encoding.Encoder,
        modelloader.UriFetcherFactory, DeepLinkCallback, EventListener, BundleListener, reading.ByteReader,
        tasks.SuccessListener, flow.Flow, store.KeyedSource, inject.Provider, supply.Supplier,
        androidx.core.view.d_2, androidx.lifecycle.B_2, androidx.core.view.i_2 {

    /**
     * Kind code chosen by the constructor; get, l and toString switch on it, and every other
     * method relies on the caller using an instance whose b matches its cast.
     */
    public final int a;
    /**
     * Role object for the kind; the int constructor leaves it null for any kind other than 4, 8
     * and 14.
     */
    public Object b;

    /**
     * Kind 19 registers a ListenerAdapter around this instance with parent through w, so parent
     * must be an instance whose b is the object that w casts; t later forwards collection to
     * target.
     */
    public D_2(D_2 parent, async.FlowSource target) {
        this.a = 19;
        this.b = target;
        parent.w(new listeners.ListenerAdapter(1, this));
    }

    /**
     * Only kinds 4, 8 and 14 get a fresh b here: a LoaderCache for l, an empty consent map for B
     * and z, and a CompatImpl for the default branch of l.
     */
    public D_2(int kind) {
        this.a = kind;
        switch (kind) {
            case 4:
                this.b = new modelloader.LoaderCache(7);
                break;
            case 8:
                this.b = new EnumMap<>(ConsentType.class);
                break;
            case 14:
                this.b = new compat.CompatImpl(4);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 27; the getClass call rejects a null ContentInfo, which b, n, r, p and toString then
     * read.
     */
    public D_2(ContentInfo info) {
        this.a = 27;
        info.getClass();
        this.b = info;
    }

    /**
     * Stores target as b under any kind with no check, so the caller must pair kind and object
     * correctly.
     */
    public D_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    public D_2(AppMeasurementReceiver receiver) {
        this.a = 9;
        Preconditions.checkNotNull(receiver);
        this.b = receiver;
    }

    /**
     * Kind 8 copy: entries go into a new map, so later changes to the argument do not reach this
     * instance and the reverse.
     */
    public D_2(EnumMap map) {
        this.a = 8;
        EnumMap copy = new EnumMap<>(ConsentType.class);
        this.b = copy;
        copy.putAll(map);
    }

    public D_2(Context context) {
        this.a = 1;
        this.b = new content.ContextComponent(context, 0);
    }

    /**
     * Kind 28: on API level 30 or newer an H_2 built from the view is stored, and on older levels
     * a CompatImpl built from the view.
     */
    public D_2(View view) {
        this.a = 28;
        if (Build.VERSION.SDK_INT >= 30) {
            androidx.core.view.H_2 controller = new androidx.core.view.H_2(view);
            controller.d = view;
            this.b = controller;
        } else {
            this.b = new compat.CompatImpl(view);
        }
    }

    /**
     * Also kind 28, but it always takes the H_2 path, using the given controller instead of a
     * view.
     */
    public D_2(WindowInsetsController insetsController) {
        this.a = 28;
        androidx.core.view.H_2 controller = new androidx.core.view.H_2(null);
        controller.i = insetsController;
        this.b = controller;
    }

    /**
     * Kind 24 with a null check; get returns the same instance back through its default branch.
     */
    public static D_2 v(Object instance) {
        if (instance == null) {
            throw new NullPointerException("instance cannot be null");
        } else {
            return new D_2(24, instance);
        }
    }

    /**
     * Kind 27 accessors read straight from the wrapped ContentInfo held in b.
     */
    @Override
    public ClipData b() {
        return ((ContentInfo) this.b).getClip();
    }

    @Override
    public int n() {
        return ((ContentInfo) this.b).getFlags();
    }

    @Override
    public int r() {
        return ((ContentInfo) this.b).getSource();
    }

    @Override
    public ContentInfo p() {
        return (ContentInfo) this.b;
    }

    @Override
    public com.bumptech.glide.load.data.e_2 i(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver) this.b, uri, 1);
    }

    @Override
    public com.bumptech.glide.load.data.e_2 m(AssetManager manager, String path) {
        return new com.bumptech.glide.load.data.j_2(manager, path, 0);
    }

    /**
     * Forwards the network response unchanged to the MeasurementService in b.
     */
    @Override
    public void k(String event, int statusCode, Throwable error, byte[] body, Map headers) {
        ((MeasurementService) this.b).onResponse(event, statusCode, error, body, headers);
    }

    @Override
    public void e(Object instance) {
        Void result = (Void) instance;
        ((tasks.PendingTask) this.b).owner.target.complete();
    }

    /**
     * Chooses a model loader by kind. Kind 3 streams from an AssetManager with this as fetcher
     * factory, and kind 4 wraps the LoaderCache. Kind 5 asks the registry for a Uri-to-InputStream
     * loader and combines it with Resources, and kind 7 builds a UriLoader around this. Any other
     * kind casts b to CompatImpl.
     */
    @Override
    public modelloader.ModelLoader l(modelloader.LoaderRegistry registry) {
        switch (a) {
            case 3:
                return new modelloader.StreamLoader(0, (AssetManager) b, this);
            case 4:
                return new modelloader.WrappingLoader(1, (modelloader.LoaderCache) b);
            case 5:
                return new modelloader.StreamLoader((Resources) b, registry.build(Uri.class, InputStream.class));
            case 7:
                return new modelloader.UriLoader(this);
            default:
                return new loaders.DefaultLoader((compat.CompatImpl) b);
        }
    }

    /**
     * Records or overwrites the source for one consent type; the map holds at most one source per
     * type.
     */
    public void B(ConsentType consentKind, ConsentSource status) {
        ((EnumMap) this.b).put(consentKind, status);
    }

    // Maps a numeric source code to its consent source; unknown codes become UNSET.
    public void z(ConsentType consentKind, int status) {
        ConsentSource consentStatus;
        // The nested switch maps -30 to TCF, -20 to API, -10 to MANIFEST, 0 to API and 30 to
        // INITIALIZATION; for example 20 falls through both switches to UNSET, and -10 stores
        // MANIFEST through B.
        switch (status) {
            case -30:
                consentStatus = ConsentSource.TCF;
                break;
            case -20:
                consentStatus = ConsentSource.API;
                break;
            case -10:
                consentStatus = ConsentSource.MANIFEST;
                break;
            default:
                switch (status) {
                    case 0:
                        consentStatus = ConsentSource.API;
                        break;
                    case 30:
                        consentStatus = ConsentSource.INITIALIZATION;
                        break;
                    default:
                        consentStatus = ConsentSource.UNSET;
                        break;
                }
                break;
        }

        this.B(consentKind, consentStatus);
    }

    /**
     * Starts a session at timeMillis, but only when the holder reports it is enabled; nothing is
     * written otherwise.
     */
    public void A(long timeMillis) {
        SessionComponent session = (SessionComponent) this.b;
        session.checkState();
        ServiceHolder serviceHolder = (ServiceHolder) session.host;
        if (serviceHolder.isEnabled()) {
            PersistedState state = serviceHolder.state;
            ServiceHolder.ensureInitialized(state);
            state.lastActiveTime.set(timeMillis);
            long elapsedRealtime = serviceHolder.clock.elapsedRealtime();
            ServiceState serviceState = serviceHolder.serviceState;
            ServiceHolder.ensureReady(serviceState);
            serviceState.verbose.logValue(elapsedRealtime, "Session started, time");
            // The session id is the start time in whole seconds, e.g. 5999 ms gives 5; it is
            // written both as the _sid user property and in the persisted state.
            long sessionId = timeMillis / 1000;
            Long sessionIdValue = sessionId;
            EventRecorder recorder = serviceHolder.recorder;
            ServiceHolder.ensureActive(recorder);
            recorder.setUserProperty(timeMillis, sessionIdValue, "auto", "_sid");
            ServiceHolder.ensureInitialized(state);
            state.sessionId.set(sessionId);
            // Clearing the timeout flag here is what stops y from starting another session on its
            // next call.
            state.sessionTimedOut.setFlag(false);
            Bundle bundle = new Bundle();
            bundle.putLong("_sid", sessionId);
            ServiceHolder.ensureActive(recorder);
            recorder.logEvent(timeMillis, bundle, "auto", "_s");
            // A second event, _ssr, carries the stored referrer as _ffr and is skipped when the
            // referrer is null or empty.
            String referrer = state.referrer.read();
            if (!TextUtils.isEmpty(referrer)) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("_ffr", referrer);
                ServiceHolder.ensureActive(recorder);
                recorder.logEvent(timeMillis, bundle2, "auto", "_ssr");
            }
        }
    }

    @Override
    public void a(String origin, String name, Bundle params) {
        EventRecorder recorder = (EventRecorder) this.b;
        if (TextUtils.isEmpty(origin)) {
            recorder.logEventInternal("auto", "_err", params, true, true,
                    ((ServiceHolder) recorder.host).clock.currentTimeMillis());
        } else {
            recorder.getClass();
            throw new IllegalStateException("Unexpected call on client side");
        }
    }

    @Override
    public Object get() {
        // Kind 22 asks the stored factory for a Repository and wraps it in a new holder on each
        // call; every other kind returns b itself.
        switch (a) {
            case 22: {
                data.Repository repository = (data.Repository) ((inject.Factory) b).get();
                return new data.RepositoryHolder(repository);
            }
            default:
                return b;
        }
    }

    @Override
    public void h(int responseCode, Throwable exception, byte[] payload) {
        ServiceHolder serviceHolder = (ServiceHolder) this.b;
        ServiceState serviceState = serviceHolder.serviceState;
        if (responseCode == 200 || responseCode == 204 || responseCode == 304) {
            if (exception == null) {
                PersistedState state = serviceHolder.state;
                ServiceHolder.ensureInitialized(state);
                state.deepLinkChecked.setFlag(true);
                if (payload == null || payload.length == 0) {
                    ServiceHolder.ensureReady(serviceState);
                    serviceState.debug.log("Deferred Deep Link response empty.");
                } else {
                    String response = new String(payload);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Missing fields default to empty strings and the timestamp to 0.0, so
                        // only deeplink decides between the empty-link log and validation.
                        String deepLink = json.optString("deeplink", "");
                        if (TextUtils.isEmpty(deepLink)) {
                            ServiceHolder.ensureReady(serviceState);
                            serviceState.debug.log("Deferred Deep Link is empty.");
                        } else {
                            String gclid = json.optString("gclid", "");
                            String gbraid = json.optString("gbraid", "");
                            String adSource = json.optString("gad_source", "");
                            double timestamp = json.optDouble("timestamp", 0.0d);
                            Bundle bundle = new Bundle();
                            shared.LinkComponent linkComponent = serviceHolder.linkComponent;
                            ServiceHolder.ensureInitialized(linkComponent);
                            ServiceHolder linkHost = (ServiceHolder) linkComponent.host;
                            if (!TextUtils.isEmpty(deepLink)) {
                                Context context = linkHost.context;
                                // only accept links that some activity can open
                                List<ResolveInfo> activities = context.getPackageManager()
                                        .queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse(deepLink)), 0);
                                // When no activity resolves the link, control drops to the
                                // validation-failed warning below, which logs gclid, gbraid and
                                // the link.
                                if (activities != null && !activities.isEmpty()) {
                                    if (!TextUtils.isEmpty(gbraid)) {
                                        bundle.putString("gbraid", gbraid);
                                    }
                                    if (!TextUtils.isEmpty(adSource)) {
                                        bundle.putString("gad_source", adSource);
                                    }
                                    // gclid is put even when empty, while gbraid and gad_source
                                    // are added only when present; the bundle is logged as _cmp
                                    // before anything is persisted.
                                    bundle.putString("gclid", gclid);
                                    bundle.putString("_cis", "ddp");
                                    serviceHolder.recorder.logEventNow("auto", "_cmp", bundle);
                                    if (!TextUtils.isEmpty(deepLink)) {
                                        try {
                                            SharedPreferences.Editor editor = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit();
                                            editor.putString("deeplink", deepLink);
                                            // SharedPreferences has no double setter, so the
                                            // timestamp is stored as the raw bits of the double in
                                            // a long.
                                            editor.putLong("timestamp", Double.doubleToRawLongBits(timestamp));
                                            // A failed commit or a runtime error while persisting
                                            // ends the method without sending the broadcast.
                                            if (!editor.commit()) {
                                                return;
                                            }
                                        } catch (RuntimeException e) {
                                            ServiceState hostState = ((ServiceHolder) linkComponent.host).serviceState;
                                            ServiceHolder.ensureReady(hostState);
                                            hostState.error.logValue(e, "Failed to persist Deferred Deep Link. exception");
                                            return;
                                        }
                                        Intent intent = new Intent("android.google.analytics.action.DEEPLINK_ACTION");
                                        Context broadcastContext = linkHost.context;
                                        // From API level 34 the broadcast goes through
                                        // BroadcastCompat with options built from
                                        // BroadcastOptions.makeBasic(); older levels use a plain
                                        // sendBroadcast.
                                        if (Build.VERSION.SDK_INT < 34) {
                                            broadcastContext.sendBroadcast(intent);
                                        } else {
                                            BroadcastCompat.sendBroadcast(broadcastContext, intent,
                                                    BroadcastCompat.prepareOptions(BroadcastOptions.makeBasic()).toBundle());
                                        }
                                    }
                                    return;
                                }
                            }
                            ServiceHolder.ensureReady(serviceState);
                            serviceState.warning.logThreeValues(gclid, "Deferred Deep Link validation failed. gclid, gbraid, deep link", gbraid, deepLink);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON in the body is logged as an error, and the checked flag
                        // set above stays set.
                        ServiceHolder.ensureReady(serviceState);
                        serviceState.error.logValue(e, "Failed to parse the Deferred Deep Link response. exception");
                    }
                }
            } else {
                // An accepted code that came with an exception and any other code produce the same
                // warning, and neither sets the checked flag.
                ServiceHolder.ensureReady(serviceState);
                serviceState.warning.logTwoValues(responseCode, "Network Request for Deferred Deep Link failed. response, exception", exception);
            }
        } else {
            ServiceHolder.ensureReady(serviceState);
            serviceState.warning.logTwoValues(responseCode, "Network Request for Deferred Deep Link failed. response, exception", exception);
        }
    }

    @Override
    public String toString() {
        switch (a) {
            // Kind 0 prints the simple class name plus, when b is not null, a keyStrength field
            // holding b's text in lower case.
            case 0: {
                ToStringNode helper = new ToStringNode(D_2.class.getSimpleName());
                I_2 target = (I_2) this.b;
                String simpleName = null;
                if (target != null) {
                    String text = target.toString();
                    int length = text.length();
                    int index = 0;
                    // lower-case the ASCII letters, copying only when one is found
                    while (true) {
                        if (index >= length) {
                            simpleName = text;
                            break;
                        }
                        char c = text.charAt(index);
                        if (c < 'A' || c > 'Z') {
                            index++;
                        } else {
                            // XOR with ' ' (32) clears the case bit of A to Z, e.g. 'S' (83)
                            // becomes 's' (115); characters before index were already found not to
                            // be capitals, so the rewrite starts there.
                            char[] charArray = text.toCharArray();
                            while (index < length) {
                                char c2 = charArray[index];
                                if (c2 >= 'A' && c2 <= 'Z') {
                                    charArray[index] = (char) (c2 ^ ' ');
                                }
                                index++;
                            }
                            simpleName = String.valueOf(charArray);
                            break;
                        }
                    }
                    ToStringNode node = new ToStringNode(8, false);
                    ((ToStringNode) helper.next).next = node;
                    // helper.next serves as the tail: the node is linked after the current tail
                    // and then becomes the new tail.
                    helper.next = node;
                    node.value = simpleName;
                    node.name = "keyStrength";
                }
                return helper.toString();
            }
            case 8: {
                // Kind 8 encodes the consent map as "1" followed by one code per ConsentType in
                // declaration order, with missing types written as UNSET's code, so the string
                // length is set by the enum.
                StringBuilder builder = new StringBuilder("1");
                for (ConsentType consent : ConsentType.values()) {
                    ConsentSource consentStatus = (ConsentSource) ((EnumMap) this.b).get(consent);
                    if (consentStatus == null) {
                        consentStatus = ConsentSource.UNSET;
                    }
                    builder.append(consentStatus.code);
                }
                return builder.toString();
            }
            case 27:
                return "ContentInfoCompat{" + ((ContentInfo) this.b) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Registers an event listener at most once. The duplicate check and the add both happen under
     * the list's lock, using equals against the first element of each stored pair; a duplicate
     * only logs a warning and returns.
     */
    public void w(listeners.ListenerAdapter listener) {
        com.google.android.gms.internal.measurement.k0_2 sdk = (com.google.android.gms.internal.measurement.k0_2) this.b;
        Preconditions.checkNotNull(listener);
        ArrayList listeners = sdk.d;
        com.google.android.gms.internal.measurement.h0_2 wrapper;
        synchronized (listeners) {
            int i = 0;
            while (i < listeners.size()) {
                if (!listener.equals(((Pair) listeners.get(i)).first)) {
                    i++;
                } else {
                    Log.w("FA", "OnEventListener already registered.");
                    return;
                }
            }
            wrapper = new com.google.android.gms.internal.measurement.h0_2(listener);
            listeners.add(new Pair(listener, wrapper));
        }
        // The direct registration runs outside the lock; when g is null or the call throws one of
        // the listed exceptions, the same wrapper is passed to c inside a W_2 instead.
        if (sdk.g != null) {
            try {
                sdk.g.registerOnMeasurementEventListener(wrapper);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w("FA", "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        sdk.c(new com.google.android.gms.internal.measurement.W_2(sdk, wrapper, 4));
    }

    // Reads up to length bytes; fails only when nothing could be read at all.
    @Override
    public int o(int length, byte[] buffer) throws IOException {
        int total = 0;
        int read = 0;
        // Each read asks only for the bytes still missing. With length 10 and 4 bytes left, total
        // becomes 4, the next read returns -1, and 4 is returned. An already exhausted stream
        // leaves total 0 and read -1 and throws, while length 0 reads nothing and returns 0.
        while (total < length && (read = ((InputStream) this.b).read(buffer, total, length - total)) != -1) {
            total += read;
        }
        if (total != 0 || read != -1) {
            return total;
        }
        throw new reading.EndOfStreamException();
    }

    @Override
    public int f() throws IOException {
        // Java evaluates the left j() first, so the first byte becomes the high byte: bytes 1 then
        // 2 give 1 * 256 + 2 = 258; end of stream in either read throws.
        return this.j() << 8 | this.j();
    }

    @Override
    public short j() throws IOException {
        // The byte read is 0 to 255, so the short is never negative; -1 means end of stream and
        // throws instead.
        int read = ((InputStream) this.b).read();
        if (read != -1) {
            return (short) read;
        }
        throw new reading.EndOfStreamException();
    }

    // Falls back to read() when skip() makes no progress.
    @Override
    public long skip(long count) throws IOException {
        InputStream inputStream = (InputStream) this.b;
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            long skipped = inputStream.skip(remaining);
            // When skip makes no progress, one read() either consumes a byte and counts it as
            // skipped or reports end of stream and stops; e.g. count 5 on a stream with 3 bytes
            // left returns 3.
            if (skipped <= 0) {
                if (inputStream.read() == -1) {
                    break;
                }
                skipped = 1L;
            }
            remaining -= skipped;
        }
        return count - remaining;
    }

    @Override
    public boolean g(Object model, File file, encoding.Options options) {
        InputStream inputStream = (InputStream) model;
        boolean success = false;
        OutputStream outputStream = null;
        shared.ArrayPool pool = (shared.ArrayPool) this.b;
        byte[] buffer = (byte[]) pool.get(65536, byte[].class);
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // The close in finally covers an exception thrown before the first close, and closing
            // a FileOutputStream again has no effect; the buffer goes back to the pool on every
            // path.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            pool.put(buffer);
        }

        return success;
    }

    @Override
    public Object c(store.StoreKey key) {
        return ((functions.Mapper) this.b).map(key);
    }

    /**
     * Checks expiry against the current clock and sets the timeout flag when the session has
     * expired. It starts a new session through A only in the foreground; otherwise the flag stays
     * set and the next y call starts one.
     */
    public void x() {
        SessionComponent session = (SessionComponent) this.b;
        session.checkState();
        ServiceHolder serviceHolder = (ServiceHolder) session.host;
        PersistedState state = serviceHolder.state;
        ServiceHolder.ensureInitialized(state);
        if (state.isSessionExpired(serviceHolder.clock.currentTimeMillis())) {
            PersistedState currentState = serviceHolder.state;
            ServiceHolder.ensureInitialized(currentState);
            currentState.sessionTimedOut.setFlag(true);
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            // 100 is the foreground importance
            if (processInfo.importance == 100) {
                ServiceState serviceState = serviceHolder.serviceState;
                ServiceHolder.ensureReady(serviceState);
                serviceState.verbose.log("Detected application was in foreground");
                A(serviceHolder.clock.currentTimeMillis());
            }
        }
    }

    // Shows the text and restarts the 2 second delayed task.
    @Override
    public void u(Object text) {
        CharSequence charSequence = (CharSequence) text;
        androidx.biometric.E_2 fragment = (androidx.biometric.E_2) this.b;
        // fragment.v is removed from fragment.i before being posted again, so repeated calls
        // within 2 seconds push it back rather than stacking copies; with a null text view only
        // the delay restarts.
        fragment.i.removeCallbacks(fragment.v);
        TextView textView = fragment.B;
        if (textView != null) {
            textView.setText(charSequence);
        }
        fragment.i.postDelayed(fragment.v, 2000L);
    }

    /**
     * Records activity at timeMillis. The expiry check runs before lastActiveTime is overwritten,
     * and an expired session sets the timeout flag and resets the tracker. Any set flag, from this
     * call or an earlier x call, then starts a new session through A, which clears it.
     */
    public void y(long timeMillis) {
        SessionComponent session = (SessionComponent) this.b;
        session.checkState();
        session.checkReady();
        ServiceHolder serviceHolder = (ServiceHolder) session.host;
        PersistedState state = serviceHolder.state;
        ServiceHolder.ensureInitialized(state);
        if (state.isSessionExpired(timeMillis)) {
            ServiceHolder.ensureInitialized(state);
            state.sessionTimedOut.setFlag(true);
            serviceHolder.getTracker().reset();
        }
        ServiceHolder.ensureInitialized(state);
        state.lastActiveTime.set(timeMillis);
        if (state.sessionTimedOut.isSet()) {
            A(timeMillis);
        }
    }

    @Override
    public void s(Bundle bundle) {
        ((analytics.ConnectorImpl) (analytics.AnalyticsConnector) this.b).logEvent("clx", "_ae", bundle);
    }

    @Override
    public Object t(flow.FlowCollector collector, coroutines.Continuation continuation) {
        // The collector is wrapped in a CollectorAdapter; the suspension marker is passed up
        // unchanged so the caller suspends, and any other result is replaced by Unit.
        Object result = ((async.FlowSource) this.b).t(new store.CollectorAdapter(0, collector), continuation);
        if (result == intrinsics.SuspendMarker.COROUTINE_SUSPENDED) {
            return result;
        }
        return core.Unit.INSTANCE;
    }
}
