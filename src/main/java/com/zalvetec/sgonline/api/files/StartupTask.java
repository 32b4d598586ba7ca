package com.zalvetec.sgonline.api.files;

import D1.B_2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import k0.c_2;

import l0.d_2;
import l0.g;

/**
 * One Runnable whose taskId picks a step; steps 1 to 3 hand off to each other in order:
 * main-thread delay, then a background thread, then d_2.s.
 */
public final class StartupTask implements Runnable {
    public final int taskId;
    public final Context context;

    public StartupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    /**
     * The initializer argument is only used to choose this overload; it always starts at step 1.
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
                Context context = this.context;
                Handler handler = Build.VERSION.SDK_INT >= 28 ? g.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the delay runs from 5000 to 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new StartupTask(context, 2), nextInt + 5000);
                return;
            case 2:
                // A single thread with no core threads ends once it goes idle, so step 3 runs off
                // the main thread and leaves nothing alive.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 3));
                return;
            default:
                Context context2 = this.context;
                c_2 runner = new c_2();
                B_2 callback = d_2.a;
                d_2.s(context2, runner, callback, false);
                return;
        }
    }
}
