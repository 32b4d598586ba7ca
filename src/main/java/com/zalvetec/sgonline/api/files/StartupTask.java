/*
 * Defers writing the app's compilation profile by chaining three steps of one Runnable type: step
 * 1 posts step 2 to the main looper after a delay, step 2 hands step 3 to a one-thread executor,
 * and step 3 calls ProfileInstaller.writeProfile. Each step creates a new StartupTask with the
 * same context, so the context is the only state passed along. Step 0 stands apart and calls
 * Bases.returnHome.
 */
package com.zalvetec.sgonline.api.files;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One Runnable whose taskId picks a step; steps 1 to 3 hand off to each other in order:
 * main-thread delay, then a background thread, then ProfileInstaller.writeProfile.
 */
public final class StartupTask implements Runnable {
    public final int taskId;
    public final Context context;

    public StartupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    /**
     * Starts the chain at step 1; the initializer argument is not stored.
     */
    public StartupTask(ProfileInstallerInitializer profileInstallerInitializer, Context context) {
        this.taskId = 1;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                Bases.returnHome(this.context);
                return;
            case 1:
                // On API 28 and up, createAsync gives a handler whose messages are not held back
                // by sync barriers.
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so nextInt is 0 to 999 and the delay is 5000 to 5999
                // ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new StartupTask(this.context, 2), nextInt + 5000);
                return;
            case 2:
                // With no core threads and a zero keep-alive, the pool starts one worker for this
                // task, and that worker ends once it is idle.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 3));
                return;
            // Covers step 3 and any other id above 2 or below 0.
            default:
                ProfileInstaller.writeProfile(this.context);
                return;
        }
    }
}
