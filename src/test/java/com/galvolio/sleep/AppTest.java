package com.galvolio.sleep;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import zzw.library.util.PreferenceUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the cloud stand-in runs, waits let its answers and the bed's readings
 * arrive, and what the JVM keeps between tests (the bed, the device record, the event bus) is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static String url;
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static int accounts;

    @BeforeClass
    public static void startCloud() {
        url = CloudServer.start();
    }

    @After
    public void resetBed() throws Exception {
        StandInBed.reset();
        EventManagerFactory.setSentence(null);
        for (String p : new String[]{"name", "mac", "heart", "rightHeart", "breath"}) {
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

    /** The token app/login answers for the account, or null when it refuses. */
    protected static String token(String phone, String password) throws Exception {
        JsonObject o = JsonParser.parseString(call(null, "app/login", "username", phone, "password", password)).getAsJsonObject();
        return o.get("code").getAsInt() == 200 ? o.get("data").getAsString() : null;
    }

    /** A token of the demo account. */
    protected static String token() throws Exception {
        return token(CloudServer.DEMO_PHONE, CloudServer.DEMO_PASSWORD);
    }

    /** Signs the demo account in as the login screen does (token and user id saved); answers the token. */
    protected static String signIn() throws Exception {
        String token = token();
        signIn(token, 10001);
        return token;
    }

    protected static void signIn(String token, long userId) {
        PreferenceUtils.putString("TOKEN", token);
        PreferenceUtils.putLong("userId", userId);
    }

    /** The cloud stand-in's answer to a form post made as the token's holder (null: signed out). */
    protected static String call(String token, String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request.Builder request = new Request.Builder().url(url + path).post(form.build());
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    protected static byte[] get(String address) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(address).build()).execute()) {
            return response.body().bytes();
        }
    }

    protected static JsonObject profile(String token) throws Exception {
        return JsonParser.parseString(call(token, "system/user/profile")).getAsJsonObject().getAsJsonObject("data");
    }

    /** A phone number no account has. */
    protected static String freshPhone() {
        return "1360000" + String.format("%04d", ++accounts);
    }

    /** Registers a new account on the server with its SMS code; answers its phone. */
    protected static String newAccount(String password) throws Exception {
        String phone = freshPhone();
        call(null, "yzm/code/sendSms", "phone", phone, "type", "2");
        assertTrue(call(null, "app/user/register", "phone", phone, "password", password, "code", CloudServer.lastCode(phone))
                .contains("\"code\":200"));
        return phone;
    }

    /** The Intent of the next activity started, or null. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the Intent names. */
    protected static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger touching the view at (x, y) in its own coordinates. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Acts, then waits for the next text spoken and answers it. */
    protected static String spokenAfter(Runnable act) {
        int before = SpeechSynthesizer.spoken().size();
        act.run();
        until(() -> SpeechSynthesizer.spoken().size() > before);
        return SpeechSynthesizer.spoken().get(before);
    }
}
