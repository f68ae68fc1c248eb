package com.fennovel.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the server stand-in, the launcher activity from the manifest,
 * answers its permission dialog with Allow, lets it hand on, prints the activity in front and
 * writes a screenshot of it to target/start.png.
 * Run: mvn -B test -Dtest=StartApp   (not part of the plain test run: its name is no test's name)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        Activity splash = AppHost.launch();
        Activity front = AppHost.next(splash);
        AppHost.waitFor(() -> true);
        File png = new File("target/start.png");
        AppHost.screenshot(front, png);
        System.out.println("Server stand-in: " + AppHost.server().baseUrl());
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
