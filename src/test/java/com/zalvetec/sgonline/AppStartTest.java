/*
 * Runs the app's launch path under Robolectric with native graphics. The package manager's launch
 * intent is started, and the activity it starts in turn is brought up and checked to be Login once
 * the main looper has run. The window's decor view is then drawn into an ARGB_8888 bitmap and
 * written as a full-quality PNG.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as the README runs it: the stand-in server, then the manifest's launcher
 * activity, until the app settles on its first screen after the version check. Prints the activity
 * in front and saves its window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void launcherSettlesOnLogin() throws Exception {
        Context ctx = StandIn.app();
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        StandIn.launch(launcher);

        // The launcher activity only hands on to another screen, so the intent it starts next is
        // what gets brought up and checked.
        Activity front = StandIn.launch(StandIn.nextStarted());
        StandIn.waitFor(() -> true);
        System.out.println("Activity in front: " + front.getClass().getName());
        assertEquals(Login.class, front.getClass());

        View root = front.getWindow().getDecorView().getRootView();
        // The size comes from the laid-out decor view, and createBitmap throws on a zero width or
        // height, so the window must already be measured.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so a missing target folder makes the
        // stream fail to open.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
