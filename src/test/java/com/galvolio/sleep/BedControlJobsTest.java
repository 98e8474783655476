/*
 * Drives the bed-control screens (hardness, traction, lifting, heating, modes, wake-up,
 * re-inflation and one-key detection) through their views and checks what the StandInBed received
 * and what the screens show. Each test signs in, launches the app and connects a bed of a chosen
 * name through `launchWithBed`. It then waits with `until(this::caughtUp)` until DeviceBean
 * mirrors the bed before reading any label. The `bed` and `main` fields are reassigned by each
 * connect and launch, so the helpers always act on the latest bed and main screen.
 */
package com.galvolio.sleep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.tts.client.SpeechSynthesizer;
import com.galvolio.sleep.activity.AutoAwakenActivity;
import com.galvolio.sleep.activity.HeatActivity;
import com.galvolio.sleep.activity.InflationActivity;
import com.galvolio.sleep.activity.IntelligentDetectionActivity;
import com.galvolio.sleep.activity.TowControlActivity;
import com.galvolio.sleep.view.SegmentControl;
import com.wx.wheelview.widget.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import standin.bed.StandInBed;
import zzw.library.bean.DeviceBean;
import zzw.library.util.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bed control screens against the stand-in bed. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BedControlJobsTest extends AppTest {
    /**
     * Set by `connect`; the bed every assertion on pressures, heights, heat, mode and commands
     * reads from.
     */
    private StandInBed bed;
    /**
     * The launched main screen that `page`, `device` and `mine` search for their fragments.
     */
    private Activity main;

    @Test
    public void hardnessOnTwoZoneBedSendsRoundedValueAndBlinksZone() throws Exception {
        View screen = hardness("SF-02");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cl_3).getVisibility());
        // The test expects progress 72 to arrive as 70, and later 33 as 35, so the screen rounds
        // the slider to a step of five.
        release(screen, 72); // left head
        until(() -> Arrays.equals(new int[]{70, 50, 50, 50}, bed.getPressures()));
        // hardness2 marks the zone just sent; the 600 ms and then 500 ms idles catch it first
        // hidden and then shown again, so it blinks.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hardness2).getVisibility());
        idle(600);
        assertEquals(View.GONE, screen.findViewById(R.id.hardness2).getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hardness2).getVisibility());
        until(this::caughtUp);
        assertEquals("70", text(screen, R.id.leftHardnessValue));
        assertEquals("50", text(screen, R.id.rightHardnessValue));
        // After five more seconds every left and right marker is hidden, so the blinking stops by
        // itself.
        idle(5000);
        for (int id : new int[]{R.id.hardness0, R.id.hardness1, R.id.hardness2, R.id.hardness3}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }

        screen.findViewById(R.id.ll_Right).performClick();
        screen.findViewById(R.id.ll_Waist).performClick();
        // Only the right-waist value changes to 35; the other three come from DeviceBean's current
        // readings, hence `{70, 50, 50, 35}`.
        release(screen, 33); // right waist, the other three from the readings
        until(() -> Arrays.equals(new int[]{70, 50, 50, 35}, bed.getPressures()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hardness5).getVisibility());
        until(this::caughtUp);
        assertEquals("70", text(screen, R.id.leftHardnessValue));
        assertEquals("50", text(screen, R.id.rightHardnessValue));

        release(screen, 40); // the main screen closes while the zone still blinks
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // Passes only if the blink callbacks still pending after the destroy run through six
        // seconds without an exception.
        idle(6000);
    }

    @Test
    public void hardnessOnType03BedShowsTheChosenSideAndTraction() throws Exception {
        View screen = hardness("SF-03");
        // On SF-03 the two-zone panel cl_2 is hidden and the traction entry cl_3 is shown, the
        // reverse of SF-02.
        assertEquals(View.GONE, screen.findViewById(R.id.cl_2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_3).getVisibility());
        screen.findViewById(R.id.ll_Right).performClick();
        release(screen, 83);
        // With the right side chosen, 83 rounds to 85 and lands in the second slot, while the left
        // label then shows that 85.
        until(() -> Arrays.equals(new int[]{50, 85, 50, 50}, bed.getPressures()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hardness1).getVisibility());
        until(this::caughtUp);
        assertEquals("85", text(screen, R.id.leftHardnessValue));
        assertEquals("50", text(screen, R.id.rightHardnessValue));

        StandInBed.reset(); // the bed loses power: the link is gone, the next write fails
        release(screen, 60);
        until(() -> "指令发送失败，请检查设备蓝牙是否断开".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tractionButtonsSendTheirPatternAndShowWaistReadings() throws Exception {
        View screen = hardness("SF-03");
        screen.findViewById(R.id.cl_3).performClick();
        Activity tow = next(TowControlActivity.class);
        // Pattern `b` is what button `b` sends: only a waist slot is non-zero, 20 for start and 10
        // for end.
        int[][] patterns = {{0, 0, 20, 0}, {0, 0, 10, 0}, {0, 0, 0, 20}, {0, 0, 0, 10}};
        int[] buttons = {R.id.leftTowStart, R.id.leftTowEnd, R.id.rightTowStart, R.id.rightTowEnd};
        int[] marks = {R.id.leftTowStartStatus, R.id.leftTowEndStatus, R.id.rightTowStartStatus, R.id.rightTowEndStatus};
        for (int b = 0; b < 4; b++) {
            tow.findViewById(buttons[b]).performClick();
            int[] pattern = patterns[b];
            until(() -> Arrays.equals(pattern, bed.getPressures()));
            // Only the pressed button's status mark is visible; the other three are GONE.
            for (int m = 0; m < 4; m++) {
                assertEquals(m == b ? View.VISIBLE : View.GONE, tow.findViewById(marks[m]).getVisibility());
            }
        }
        until(this::caughtUp);
        // The last pattern `{0, 0, 0, 10}` leaves the left waist at 0 and the right waist at 10,
        // which the two labels show.
        assertEquals("0", text(tow, R.id.leftHardnessValue));
        assertEquals("10", text(tow, R.id.rightHardnessValue));
        // Destroyed without finish (the phone turned), the screen no longer takes the bed's events.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tow);
        assertFalse(EventBus.getDefault().isRegistered(tow));
    }

    @Test
    public void liftingSendsTheChosenCornerWithTheOtherHeights() throws Exception {
        launchWithBed("SF-02");
        device().findViewById(R.id.btn_lifting).performClick();
        View screen = page("0");
        screen.findViewById(R.id.tvFoot).performClick();
        release(screen, 12);
        // tvFoot selects the left foot slot, index 1 of the heights.
        until(() -> Arrays.equals(new int[]{0, 12, 0, 0}, bed.getHeights()));
        until(this::caughtUp);
        // The left label lists the left head and foot heights, 0 and 12.
        assertEquals("床头 0  床尾 12", text(screen, R.id.leftHeightValue));
        screen.findViewById(R.id.tvRight).performClick();
        screen.findViewById(R.id.tvHead).performClick();
        // Selecting the right head moves the slider to that corner's current height, 0, instead of
        // keeping the 12 just sent.
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekBar)).getProgress());
        release(screen, 20);
        until(() -> Arrays.equals(new int[]{0, 12, 20, 0}, bed.getHeights()));
        // The second send carries the chosen corner's 20 together with the 12 already held for the
        // left foot.
        assertArrayEquals(new int[]{0x14, 0x12}, bed.getMultiples());
        until(this::caughtUp);
        assertEquals("床头 20  床尾 0", text(screen, R.id.rightHeightValue));

        main.recreate(); // e.g. turned: the device page's lifting and hardness go with it
        // Passes if rebuilding the main screen with its lifting and hardness pages raises nothing
        // within 100 ms.
        idle(100);
    }

    @Test
    public void heatingLevelsAndPlusMinusStartFromTheShownLevel() throws Exception {
        launchWithBed("SF-02");
        View mine = mine();
        mine.findViewById(R.id.cl_hotSetting).performClick();
        Activity heat = next(HeatActivity.class);
        heat.findViewById(R.id.level_3).performClick();
        until(() -> bed.getHeat() == 3);
        // Levels are checked by drawing each bar, so a selected level colours that many bars from
        // the first.
        assertBars(heat, 3);
        heat.finish();
        until(this::caughtUp);

        mine.findViewById(R.id.cl_hotSetting).performClick();
        heat = next(HeatActivity.class);
        // Reopened, the screen starts from level 3 as DeviceBean reports it; plus then gives 4,
        // not 1.
        assertBars(heat, 3);
        heat.findViewById(R.id.btn_add).performClick();
        until(() -> bed.getHeat() == 4);
        assertBars(heat, 4);
        heat.findViewById(R.id.btn_reduce).performClick();
        heat.findViewById(R.id.btn_reduce).performClick();
        // Four commands in all: level 3, plus, and two minus. So each tap sends, and the second
        // minus starts from the level the first one left.
        until(() -> bed.getHeat() == 2 && bed.getCommands().size() == 4);
        assertBars(heat, 2);
    }

    @Test
    public void modeSwitchesSendTheCombinedCodeAndComeBackAfterRestart() throws Exception {
        launchWithBed("SF-02");
        View mine = mine();
        mine.findViewById(R.id.cl_private).performClick();
        // Each switch adds its own bit: privacy 0x02, snore 0x01 (0x03), child 0x04 (0x07),
        // pregnant 0x08 (0x0f).
        until(() -> bed.getMode() == 0x02);
        mine.findViewById(R.id.checkSnore).performClick();
        until(() -> bed.getMode() == 0x03);
        // Turning on snore also sends the snore settings, and each group of three appears twice in
        // the bed's record.
        assertArrayEquals(new int[]{5, 6, 30, 5, 6, 30}, bed.getSnore());
        mine.findViewById(R.id.cl_child).performClick();
        until(() -> bed.getMode() == 0x07);
        mine.findViewById(R.id.checkPregnant).performClick();
        until(() -> bed.getMode() == 0x0f);
        int sent = bed.getCommands().size();

        main = StartApp.launch();
        mine = mine();
        for (int id : new int[]{R.id.checkPrivacy, R.id.checkChild, R.id.checkPregnant, R.id.checkSnore}) {
            assertTrue(((android.widget.CheckBox) mine.findViewById(id)).isChecked());
        }
        idle(1000);
        // Restoring the four checkboxes after a restart sends no command, so the count stays at
        // `sent`.
        assertEquals(sent, bed.getCommands().size());
        mine.findViewById(R.id.checkPrivacy).performClick(); // privacy off; snore, child and pregnant on
        // Clearing privacy from 0x0f removes 0x02, giving 0x0d.
        until(() -> bed.getMode() == 0x0d);
    }

    @Test
    public void wakeUpSendsTimeWeekdaysAndSwitchAndKeepsThem() throws Exception {
        launchWithBed("SF-02");
        mine().findViewById(R.id.cl_autoAwake).performClick();
        setTimer(next(AutoAwakenActivity.class));
        // Hour 7, minute 30, day mask 0x3e (bits 1 to 5, the five chosen days) and 20, sent twice
        // in one command.
        until(() -> Arrays.equals(new int[]{7, 30, 0x3e, 20, 7, 30, 0x3e, 20}, bed.getAwaken()));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // A freshly built screen must show the same time, days and switch, so they are read from
        // storage and not from the first screen.
        Activity again = Robolectric.buildActivity(AutoAwakenActivity.class).setup().get();
        assertTimer(again);
        tapSegment(again, 1);
        // Switching off keeps the time but sends a day mask of 0, and stores the switch as false.
        until(() -> Arrays.equals(new int[]{7, 30, 0, 20, 7, 30, 0, 20}, bed.getAwaken()));
        assertFalse(PreferenceUtils.getBoolean("KEY_AWAKEN_SWITCH", true));
    }

    @Test
    public void reinflationSendsTimeAndWeekdaysAndKeepsThem() throws Exception {
        launchWithBed("SF-02");
        mine().findViewById(R.id.cl_autoCheerUp).performClick();
        setTimer(next(InflationActivity.class));
        // Re-inflation sends only hour, minute and day mask: 7, 30, 0x3e.
        until(() -> Arrays.equals(new int[]{7, 30, 0x3e}, bed.getReinflation()));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        Activity again = Robolectric.buildActivity(InflationActivity.class).setup().get();
        assertTimer(again);
        tapSegment(again, 1);
        until(() -> Arrays.equals(new int[]{7, 30, 0}, bed.getReinflation()));
    }

    @Test
    public void detectionChecksInputsDrivesTheBedAndSpeaksTheResult() throws Exception {
        // No bed is connected, so the first start is refused for lack of a device.
        launchWithBed(null);
        mine().findViewById(R.id.cl_oneKey).performClick();
        Activity detect = next(IntelligentDetectionActivity.class);
        TextView start = detect.findViewById(R.id.btn_start);
        until(() -> lastSpoken(1).contains("欢迎体验床垫软硬智能检测"));
        assertEquals("未检测到连接设备，请先检查是否连接检测设备", spokenAfter(start::performClick));
        connect("SF-02");
        assertEquals("请输入年龄", spokenAfter(start::performClick));
        ((EditText) detect.findViewById(R.id.et_age)).setText("30");
        assertEquals("请输入体重", spokenAfter(start::performClick));
        ((EditText) detect.findViewById(R.id.et_weight)).setText("65");
        assertEquals("请输入升高", spokenAfter(start::performClick));
        // Every refusal up to this point comes before any command, so the bed has received no
        // frame.
        assertEquals(0, bed.getReceivedFrames().size());

        ((EditText) detect.findViewById(R.id.et_high)).setText("170");
        detect.findViewById(R.id.r2).performClick(); // sex 1, 60..69 kg, 19..50 years: 85
        assertEquals("开始检测，请先保持平躺姿势", spokenAfter(start::performClick));
        // While a detection runs, the start button becomes a stop button.
        assertEquals("停止检测", start.getText().toString());
        until(() -> SpeechSynthesizer.spoken().contains("检测结束，您最适合的软硬度为85"));
        // Only the left value is checked; the others stay at 50 from the bed's readings.
        assertEquals(85, bed.getPressures()[0]); // 85, 50, 50, 50: a frame whose CRC is 0x0037
        assertEquals(Arrays.asList("当前床垫软硬度为100,请保持侧卧姿势躺好", "当前床垫软硬度为20，请保持平躺姿势躺好",
                "当前床垫软硬度为100，请保持平躺姿势躺好", "检测结束，您最适合的软硬度为85"), lastSpoken(4));
        until(() -> "开始检测".equals(start.getText().toString()));
        // When a detection finishes, the button returns to start and the age field is cleared, so
        // the inputs must be typed again.
        assertEquals("", ((EditText) detect.findViewById(R.id.et_age)).getText().toString());

        ((EditText) detect.findViewById(R.id.et_age)).setText("30");
        ((EditText) detect.findViewById(R.id.et_weight)).setText("65");
        ((EditText) detect.findViewById(R.id.et_high)).setText("170");
        // The second run starts from the 85 left by the first.
        spokenAfter(start::performClick); // from 85 first to 20, then to 100
        until(() -> bed.getPressures()[0] == 100 && lastSpoken(1).contains("当前床垫软硬度为20，请保持侧卧姿势躺好"));
        assertEquals("检测停止", spokenAfter(start::performClick));
        int frames = bed.getReceivedFrames().size();
        idle(20000);
        // After a stop, twenty idle seconds bring no further frames, so the detection steps no
        // longer run.
        assertEquals(frames, bed.getReceivedFrames().size());
        assertEquals("开始检测", start.getText().toString());

        // Leaving the screen during a detection ends it: the bed gets no more commands.
        ((EditText) detect.findViewById(R.id.et_age)).setText("30");
        ((EditText) detect.findViewById(R.id.et_weight)).setText("65");
        ((EditText) detect.findViewById(R.id.et_high)).setText("170");
        spokenAfter(start::performClick);
        detect.findViewById(R.id.iv_back).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detect);
        // Frames already under way arrive within this second and are counted before the longer
        // wait.
        idle(1000); // the commands sent before it left reach the bed
        frames = bed.getReceivedFrames().size();
        idle(30000);
        assertEquals(frames, bed.getReceivedFrames().size());
    }

    // --- helpers ---

    private void launchWithBed(String name) throws Exception {
        // Signs in before launching so that the app opens on its main screen; a null name leaves
        // it with no bed.
        signIn();
        main = StartApp.launch();
        if (name != null) {
            connect(name);
        }
    }

    /**
     * Opens the device tab; its fragment carries the tag "two".
     */
    private View device() {
        main.findViewById(R.id.ll_device).performClick();
        return page("two");
    }

    /** Device tab, btn_hardness: the hardness screen of a bed of this name. */
    private View hardness(String name) throws Exception {
        // The hardness page is the device page's child fragment tagged "1".
        launchWithBed(name);
        device().findViewById(R.id.btn_hardness).performClick();
        return page("1");
    }

    /**
     * The "mine" tab is the fragment tagged "three".
     */
    private View mine() {
        main.findViewById(R.id.ll_mine).performClick();
        return page("three");
    }

    /** Connects the bed as a tap in the scan list does and waits for its readings. */
    private void connect(String name) {
        // The bed's name must be set before `StandInBed.reset()` and `get()`, so that the new bed
        // takes it.
        System.setProperty("standin.bed.name", name);
        StandInBed.reset();
        bed = StandInBed.get();
        DeviceBean d = DeviceBean.getInstance();
        // Puts -1 into the fields that `caughtUp` compares, so that values left from an earlier
        // bed cannot match until the new bed has reported.
        d.leftPressure = d.leftNowPressure = d.leftHeaderHeight = d.heat = -1;
        connectBed();
        until(this::caughtUp);
    }

    /** DeviceBean holds what the bed reports now. */
    private boolean caughtUp() {
        DeviceBean d = DeviceBean.getInstance();
        // True only when the bed is connected and the heat, the four set pressures, the four
        // current pressures and the four heights in DeviceBean all equal the bed's own.
        return bed.isConnected() && d.heat == bed.getHeat()
                && Arrays.equals(bed.getPressures(), new int[]{d.leftPressure, d.rightPressure, d.leftWaistPressure, d.rightWaistPressure})
                && Arrays.equals(bed.getNowPressures(), new int[]{d.leftNowPressure, d.rightNowPressure, d.leftWaistNowPressure, d.rightWaistNowPressure})
                && Arrays.equals(bed.getHeights(), new int[]{d.leftHeaderHeight, d.leftBottomHeight, d.rightHeaderHeight, d.rightBottomHeight});
    }

    /** A main page by its tag, or a page of the device page ("0" lifting, "1" hardness). */
    private View page(String tag) {
        // Lets pending fragment transactions commit before the lookup.
        idle(100);
        FragmentManager pages = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment page = pages.findFragmentByTag(tag);
        // Looks first among the main screen's fragments, then among the children of the "two"
        // fragment; if the tag is in neither, this throws.
        return (page != null ? page : pages.findFragmentByTag("two").getChildFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static Activity next(Class<? extends Activity> cls) {
        // Takes the next started intent and checks it targets `cls` before opening it, so an
        // unexpected screen fails here.
        Intent intent = next();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Moves the slider and lets go of it. */
    private static void release(View screen, int progress) {
        SeekBar bar = screen.findViewById(R.id.seekBar);
        bar.setProgress(progress);
        // `setProgress` alone does not end a drag, so the stop-tracking callback is invoked by
        // hand; the screens send their command there.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Runs the tasks that the callback posted.
        idle(0);
    }

    /** The first `level` bars are coloured, the others transparent. */
    private static void assertBars(Activity heat, int level) {
        int[] bars = {R.id.level_1, R.id.level_2, R.id.level_3, R.id.level_4, R.id.level_5};
        for (int i = 0; i < 5; i++) {
            Canvas canvas = new Canvas();
            heat.findViewById(bars[i]).draw(canvas);
            // Reads the colour of the last rounded rectangle each bar drew; a transparent paint
            // counts as off.
            int color = shadowOf(canvas).getLastDrawnRoundRect().paint.getColor();
            assertEquals("bar " + (i + 1), i < level, color != Color.TRANSPARENT);
        }
    }

    /** Hour wheel 09 to 07, minute 00 to 30, Tuesday to Saturday, switch on, ok. */
    private static void setTimer(Activity screen) {
        // -2 rows moves the hour wheel back from 09 to 07; 30 rows moves the minutes from 00 to
        // 30.
        turn(screen.findViewById(R.id.wv_hour), -2);
        turn(screen.findViewById(R.id.wv_minute), 30);
        screen.findViewById(R.id.ll_weeks).performClick();
        idle(100);
        // The week picker is a popup window, so it is found as the last view the window manager
        // added, not inside the activity.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        View pop = windows.get(windows.size() - 1);
        RecyclerView days = pop.findViewById(R.id.rv_weeks);
        // Toggles list positions 0 and 5; together with the picker's starting selection this gives
        // Tuesday to Saturday.
        for (int day : new int[]{0, 5}) {
            days.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.cb_week).performClick();
        }
        pop.findViewById(R.id.ok).performClick();
        // Segment 0 is the on side of the switch.
        tapSegment(screen, 0);
        screen.findViewById(R.id.ok).performClick();
        idle(0);
    }

    private static void assertTimer(Activity screen) {
        assertEquals(7, ((WheelView<?>) screen.findViewById(R.id.wv_hour)).getCurrentPosition());
        assertEquals(30, ((WheelView<?>) screen.findViewById(R.id.wv_minute)).getCurrentPosition());
        assertEquals("周二 周三 周四 周五 周六", text(screen, R.id.tv_weeks).trim());
        assertEquals(0, ((SegmentControl) screen.findViewById(R.id.sc_on_off)).getSelectedIndex());
    }

    /** Drags the wheel so that it moves `rows` rows on (down the list for a positive count). */
    private static void turn(View wheel, int rows) {
        int row = ((ViewGroup) wheel).getChildAt(0).getHeight();
        float y = wheel.getHeight() / 2f;
        touch(wheel, MotionEvent.ACTION_DOWN, 10, y);
        // Moving the finger up by `rows` row heights scrolls the list down, so a negative count
        // moves it back.
        touch(wheel, MotionEvent.ACTION_MOVE, 10, y - rows * row);
        touch(wheel, MotionEvent.ACTION_UP, 10, y - rows * row);
    }

    private static void tapSegment(Activity screen, int index) {
        View segment = screen.findViewById(R.id.sc_on_off);
        // Taps the middle of the left half for index 0 and the middle of the right half otherwise,
        // 5 px from the top.
        float x = segment.getWidth() * (index == 0 ? 0.25f : 0.75f);
        touch(segment, MotionEvent.ACTION_DOWN, x, 5);
        touch(segment, MotionEvent.ACTION_UP, x, 5);
        idle(0);
    }

    private static List<String> lastSpoken(int count) {
        List<String> spoken = SpeechSynthesizer.spoken();
        // Clamps the start to 0, so it returns every phrase when fewer than `count` have been
        // spoken.
        return spoken.subList(Math.max(0, spoken.size() - count), spoken.size());
    }
}
