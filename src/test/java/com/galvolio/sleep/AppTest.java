package com.galvolio.sleep;

import android.os.Looper;
import android.os.SystemClock;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.bed.StandInBed;
import standin.cloud.CloudServer;
import zzw.library.App;
import zzw.library.bean.DeviceBean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the cloud stand-in runs, waits let its answers and the bed's readings
 * arrive, and what the JVM keeps between tests (the bed, the device record, the event bus) is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static String url;

    @BeforeClass
    public static void startCloud() {
        url = CloudServer.start();
    }

    @After
    public void resetBed() throws Exception {
        StandInBed.reset();
        for (String p : new String[]{"name", "mac", "heart", "breath"}) {
            System.clearProperty("standin.bed." + p);
        }
        for (Field f : new Field[]{DeviceBean.class.getDeclaredField("deviceBean"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Connects the stand-in bed as a tap in the scan list does (App.connect), Bluetooth on as the
     * scan screen turns it on; its first readings reach DeviceBean about 3.5 s of looper time later.
     */
    protected static StandInBed connectBed() {
        BleManager.getInstance().enableBluetooth();
        StandInBed bed = StandInBed.get();
        App.instance.connect(new BleDevice(bed.getName(), bed.getMac()));
        until(bed::isConnected);
        return bed;
    }

    /** Runs the main looper and its clock on for ms (the bed and FastBle post with delays). */
    protected static void idle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        until(() -> SystemClock.uptimeMillis() >= end);
    }

    /**
     * Runs the main looper and its clock on in 50 ms steps until the condition holds. A step runs
     * at most 100 due tasks, since the detection screen's handler re-posts itself at once.
     */
    protected static void until(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int step = 0; ; step++) {
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", step < 3000);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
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
