package com.galvolio.sleep;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the cloud stand-in runs, and waits let its answers arrive. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static String url;

    @BeforeClass
    public static void startCloud() {
        url = CloudServer.start();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A token of the demo account, as app/login answers it. */
    protected static String token() throws Exception {
        Request request = new Request.Builder().url(url + "app/login").post(new FormBody.Builder()
                .add("username", CloudServer.DEMO_PHONE).add("password", CloudServer.DEMO_PASSWORD).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            return body.replaceAll(".*\"data\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        }
    }
}
