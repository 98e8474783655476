package com.galvolio.sleep;

import android.app.Activity;

import com.galvolio.sleep.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

/**
 * Starts the app in its host, Robolectric, as a phone starts it from the launcher: the cloud
 * service stand-in first, then LaunchActivity; prints the activity the splash leads to.
 */
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("Cloud service stand-in at " + CloudServer.start());
        boolean ok = JUnitCore.runClasses(Launch.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    /** Boots LaunchActivity, lets the splash pass and opens the activity it starts. */
    static Activity launch() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        return AppTest.open(AppTest.next());
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() {
            System.out.println("Landed on " + launch().getClass().getSimpleName());
        }
    }
}
