/*
 * Exercises the Bluetooth flows end to end: scanning and connecting, binding through the bind
 * screen and the account's device list, live readings on the home page, Wi-Fi setup, and the
 * frames every bed command writes. `signIn` supplies the `token` that `devices()` uses to query
 * the account, and system properties set before a bed appears choose its name, MAC and readings.
 * The last test calls each command of `BleControlCenter` three times: with no bed, then with one
 * bed profile, then with another, comparing what each bed received.
 */
package com.galvolio.sleep;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.clj.fastble.BleManager;
import com.galvolio.sleep.activity.BindDeviceActivity;
import com.galvolio.sleep.activity.MainActivity;
import com.galvolio.sleep.activity.NetConfigActivity;
import com.galvolio.sleep.activity.ScanBleActivity;
import com.galvolio.sleep.ble.BleControlCenter;
import com.galvolio.sleep.presenter.DevicePresenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.bed.StandInBed;
import zzw.library.bean.DeviceBean;
import zzw.library.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan, connect, bind, live readings, Wi-Fi setup, bed commands. */
public class BluetoothJobsTest extends AppTest {

    /**
     * The full form of the FFE0 service UUID, expected to be stored as the connected service after
     * connecting.
     */
    private static final String FFE0 = "0000FFE0-0000-1000-8000-00805F9B34FB";
    /**
     * Set by `signIn` in a test and used by `devices()`; only the tests that query the account set
     * it.
     */
    private String token;

    @Test
    public void scanListsTheBedATapConnectsAnUnboundBedIsBoundAndABoundOneJustClosesTheScan() throws Exception {
        token = signIn();
        System.setProperty("standin.bed.name", "SF-BED-03");
        System.setProperty("standin.bed.mac", "A4:C1:38:00:00:09");
        ScanBleActivity scan = openScan();
        View row = row(scan);
        assertEquals("SF-BED-03", text(row, R.id.tv_name));
        SwipeRefreshLayout swipe = scan.findViewById(R.id.swipe_refresh_layout);
        until(() -> !swipe.isRefreshing());
        row.performClick();
        until(scan::isFinishing);
        assertTrue(StandInBed.get().isConnected());
        // Connecting stores the bed's MAC and the service it was reached on.
        assertEquals("A4:C1:38:00:00:09", PreferenceUtils.getString("MAC"));
        assertEquals(FFE0, PreferenceUtils.getString("CONNECTED_SERVICE_UUID"));

        Intent next = next();
        assertEquals(BindDeviceActivity.class.getName(), next.getComponent().getClassName());
        BindDeviceActivity bind = (BindDeviceActivity) open(next);
        bind.findViewById(R.id.btn_commit).performClick();
        // Committing with an empty name only shows the name tip and does not bind.
        assertEquals(bind.getString(R.string.deviceNameTip), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_deviceName)).setText("主卧");
        bind.findViewById(R.id.btn_commit).performClick();
        until(bind::isFinishing);
        String devices = devices();
        // The account now lists the bed with its MAC, its Bluetooth name and the name entered.
        assertTrue(devices, devices.contains("\"mac\":\"A4:C1:38:00:00:09\",\"blueName\":\"SF-BED-03\","
                + "\"friendlyName\":\"主卧\",\"deviceVersion\":\"2\""));

        // Tapping the connected bed disconnects it; the next connection finds it bound.
        ScanBleActivity again = openScan();
        row(again).performClick();
        // A tap on the bed already connected disconnects it and clears DeviceBean's device.
        until(() -> !StandInBed.get().isConnected() && DeviceBean.getInstance().bleDevice == null);
        again.findViewById(R.id.iv_back).performClick();
        ScanBleActivity third = openScan();
        row(third).performClick();
        until(third::isFinishing);
        assertTrue(StandInBed.get().isConnected());
        // The bed is now bound, so connecting opens no bind screen: no further intent was started.
        assertNull(next());

        // Unbinding through the presenter leaves the account as it was.
        Matcher id = Pattern.compile("\"deviceId\":(\\d+),\"userId\":10001,\"mac\":\"A4:C1:38:00:00:09\"").matcher(devices);
        assertTrue(id.find());
        DevicePresenter presenter = new DevicePresenter();
        presenter.setView(bind);
        presenter.userDeviceUnBind(10001L, id.group(1));
        until(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(devices().contains("A4:C1:38:00:00:09"));
    }

    @Test
    public void homePageShowsTheBedsReadingsAndDashesOnceItIsLost() throws Exception {
        token = signIn();
        System.setProperty("standin.bed.heart", "135"); // over 127: read unsigned
        System.setProperty("standin.bed.rightHeart", "0"); // nobody on the right
        System.setProperty("standin.bed.breath", "22");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connectBed();
        until(() -> "135".equals(text(main, R.id.tvLeftHeartValue)));
        assertEquals("0", text(main, R.id.tvRightHeartValue));
        assertEquals("22", text(main, R.id.tvRightBreathValue));
        assertEquals(R.mipmap.img_ble_connect, image(main, R.id.ivBle));
        assertEquals(R.mipmap.img_wifi, image(main, R.id.ivWifi));
        View ecg = main.findViewById(R.id.ecgView);
        assertTraceMoves(ecg);

        StandInBed.get().setInRange(false);
        // Once the bed is out of range, every reading shows dashes and the Bluetooth icon returns
        // to its unconnected image.
        until(() -> "--".equals(text(main, R.id.tvLeftHeartValue)));
        assertEquals("--", text(main, R.id.tvRightBreathValue));
        assertEquals(R.mipmap.img_ble, image(main, R.id.ivBle));
        assertNull(DeviceBean.getInstance().bleDevice);
        idle(100);
        shadowOf(ecg).clearWasInvalidated();
        idle(100);
        // After the loss the trace is no longer invalidated within 100 ms, so its timer has
        // stopped.
        assertFalse(shadowOf(ecg).wasInvalidated());

        StandInBed.get().setInRange(true); // back in range: connected again, the trace runs again
        // The app does not reconnect on its own here; `connectBed` connects it again.
        connectBed();
        until(() -> "135".equals(text(main, R.id.tvLeftHeartValue)));
        assertTraceMoves(ecg);
    }

    /** The trace moves on between the bed's readings too, in every 50 ms. */
    private static void assertTraceMoves(View ecg) {
        // Ten times in a row, each 50 ms idle must have invalidated the trace at least once.
        for (int i = 0; i < 10; i++) {
            shadowOf(ecg).clearWasInvalidated();
            idle(50);
            assertTrue(shadowOf(ecg).wasInvalidated());
        }
    }

    @Test
    public void wifiSetupGivesTheBedTheNetworkAndClosesOnceItJoins() throws Exception {
        token = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivWifi).performClick();
        NetConfigActivity net = (NetConfigActivity) open(next());
        ((EditText) net.findViewById(R.id.et_ssid)).setText("HomeNet");
        ((EditText) net.findViewById(R.id.et_password)).setText("secret123");
        net.findViewById(R.id.btn_commit).performClick();
        // Without a bed the commit only shows the connect-device toast and the screen stays open.
        assertEquals(net.getString(R.string.connectDevice), ShadowToast.getTextOfLatestToast());
        assertFalse(net.isFinishing());

        connectBed();
        net.findViewById(R.id.btn_commit).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // With a bed, the commit shows a loading dialog while it waits for the bed to join the
        // network.
        assertTrue(loading.isShowing());
        StandInBed.get().setInRange(false); // the bed drops out before it joins: the wait ends
        until(() -> DeviceBean.getInstance().bleDevice == null);
        assertFalse(loading.isShowing());
        StandInBed.get().setInRange(true);
        until(() -> DeviceBean.getInstance().bleDevice != null);
        // Once the bed is back, a new commit completes: the screen finishes after the bed reports
        // joining, and the home page shows the connected Wi-Fi icon.
        net.findViewById(R.id.btn_commit).performClick();
        until(net::isFinishing);
        StandInBed bed = StandInBed.get();
        assertEquals("HomeNet", bed.getWifiSsid());
        assertEquals("secret123", bed.getWifiPassword());
        assertEquals(R.mipmap.img_wifi_connect, image(main, R.id.ivWifi));
    }

    @Test
    public void scanWaitsForBluetoothWithoutHoldingTheScreenAndATurnedScreenLetsGo() throws Exception {
        signIn();
        ActivityController<ScanBleActivity> scan = Robolectric.buildActivity(ScanBleActivity.class).setup();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starts with Bluetooth off; the thread turns it on a second later.
        adapter.disable(); // the user turns Bluetooth on a second later
        Thread user = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            adapter.enable();
        });
        user.start();
        long at = System.nanoTime();
        scan.windowFocusChanged(true);
        // The focus callback must return within half a second, so waiting for Bluetooth is not
        // done on the main thread.
        assertTrue("the screen waited", System.nanoTime() - at < 500_000_000L);
        user.join();
        // Once Bluetooth is on, the scan lists the default bed.
        assertEquals("SF-02", text(row(scan.get()), R.id.tv_name));

        ScanBleActivity old = scan.get();
        scan.recreate();
        // After recreation the old screen is unregistered, so it no longer receives bus events.
        assertFalse(EventBus.getDefault().isRegistered(old));
    }

    private interface Call {
        /**
         * Returns the command's result code: 0 when written, 500 when no bed is connected.
         */
        int run() throws Exception;
    }

    @Test
    public void everyBedCommandWritesItsFrameInBothProfilesAndAnswers500WithoutABed() throws Exception {
        BleControlCenter c = BleControlCenter.INSTANCE;
        Call[] calls = {
                () -> c.netConfig("ab", "12345678"),
                () -> c.setHardness(10, 20, 30, 40),
                () -> c.setLifting(1, 2, 3, 4),
                () -> c.setLifting(1, 2, 3, 4, 5),
                () -> c.setHeatingGear(3),
                () -> c.setModel("05"),
                () -> c.autoInvigorating(7, 30, 127),
                () -> c.setAutoAwaken(6, 30, 127, 2, 7, 0, 31, 3),
                () -> c.setSnoreHeight(2, 3, 300, 4, 5, 600),
                () -> c.setSofa(3, 2),
                () -> c.setBulb(1, 2, 3, 4, 5),
                () -> c.getDevicePartState(6),
                () -> c.sendLinkPart(1, 2),
                () -> c.sendCurtain(6, 3, 0)};
        // FFE0: the payload the bed decrypts from a frame whose length and CRC it checked, and the
        // frame's start (aa, id). The curtain frame's CRC is 0x0006.
        String[][] ffe0 = {{"0f041061620a113132333435363738", "aa10"}, {"0706170a141e28", "aa10"},
                {"090818010302041412", "aa10"}, {"090818010302040512", "aa10"}, {"04031603", "aa10"},
                {"04031905", "aa10"}, {"06051a071e7f", "aa10"}, {"0b0a1c061e7f0207001f03", "aa10"},
                {"0b0a1e0203012c04050258", "aa10"}, {"08073003ffffffff", "aa02"},
                {"0b0a320100020003000400", "aa05"}, {"04033400", "aa06"}, {"0504040102", "aa10"},
                {"0504250600", "aa03"}};
        // The other profile: the aa frames the bed took (XOR checked where the format has one);
        // null: the same FFE0 frame goes out.
        String[] plain = {"aa14c1016162(00){13}..,aa14c102(00){15}..,aa14c2013132333435363738(00){7}..,aa14c202(00){15}..",
                "aa08c50a141e28", "aa08c7010302041412", "aa08c7010302041412", "aa05c403", "aa0ad8050000000000",
                "aa08c8071e7f00a6", "aa08d1061e7f02bc", "aa08d302000000d9", null, null, null, null, null};

        // With no bed, every command answers 500 and nothing reaches the bed.
        for (Call call : calls) {
            assertEquals(500, call.run());
        }
        assertTrue(StandInBed.get().getReceivedFrames().isEmpty());

        String[] sent = new String[calls.length];
        connectBed();
        StandInBed bed = StandInBed.get();
        for (int i = 0; i < calls.length; i++) {
            int commands = bed.getCommands().size(), frames = bed.getReceivedFrames().size();
            assertEquals(0, calls[i].run());
            // Gives each write 300 ms to reach the bed before the counts are compared.
            idle(300);
            // Exactly one new payload per command, equal to the expected one.
            assertEquals(Collections.singletonList(ffe0[i][0]), after(bed.getCommands(), commands));
            List<String> got = after(bed.getReceivedFrames(), frames);
            assertEquals(1, got.size());
            // Exactly one new frame per command, starting with the expected bytes; it is kept for
            // the second profile.
            assertTrue(got.get(0), got.get(0).startsWith(ffe0[i][1]));
            sent[i] = got.get(0);
        }

        // Disconnects and resets so that the next connection brings a bed of the other name and
        // MAC.
        BleManager.getInstance().disconnect(DeviceBean.getInstance().bleDevice);
        StandInBed.reset();
        System.setProperty("standin.bed.name", "YZM_0001");
        System.setProperty("standin.bed.mac", "A4:C1:38:00:00:07");
        connectBed();
        bed = StandInBed.get();
        for (int i = 0; i < calls.length; i++) {
            int commands = bed.getCommands().size(), frames = bed.getReceivedFrames().size();
            assertEquals(0, calls[i].run());
            idle(300);
            if (plain[i] != null) {
                String got = String.join(",", after(bed.getCommands(), commands));
                // A pattern is matched against all new frames joined by commas, so netConfig's
                // entry expects four frames.
                assertTrue(i + ": " + got, got.matches(plain[i]));
            } else {
                // For commands without a pattern, this bed must receive byte for byte the frame
                // the first bed got.
                assertEquals(sent[i], String.join("", after(bed.getReceivedFrames(), frames)));
            }
        }
    }

    // ---- helpers ----

    /** The scan screen as the home page's ivBle opens it: shown, focused (the scan starts), bound beds loaded. */
    @SuppressWarnings("unchecked")
    private static ScanBleActivity openScan() throws Exception {
        // Building with focus starts the scan.
        ScanBleActivity scan = Robolectric.buildActivity(ScanBleActivity.class).setup().windowFocusChanged(true).get();
        Field f = ScanBleActivity.class.getDeclaredField("userDeviceList");
        f.setAccessible(true);
        List<Object> bound = (List<Object>) f.get(scan);
        // Reads the private `userDeviceList` by reflection and waits until it holds entries, that
        // is, until the bound beds have loaded; this depends on that field's name.
        until(() -> !bound.isEmpty());
        return scan;
    }

    private static View row(Activity scan) {
        RecyclerView list = scan.findViewById(R.id.rv_data_list);
        // Waits until the list lays out a row and returns the first one.
        until(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    private String devices() throws Exception {
        // Asks the account, as user 10001, for its bound devices and returns the raw response.
        return call(token, "business/device/getUserDevices", "userId", "10001");
    }

    private static int image(Activity a, int id) {
        // The resource id the image's drawable was created from, comparable with `R.mipmap` ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> after(List<String> list, int from) {
        // Copies the tail so that later appends to the bed's live list do not change or invalidate
        // the returned view.
        return new ArrayList<>(list.subList(from, list.size()));
    }
}
