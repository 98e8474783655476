/*
 * Simulates voice commands on the main screen and checks what the bed does and what reply is
 * spoken. say() sets the sentence EventManagerFactory will recognise, presses and releases the
 * voice button, and returns the reply spokenAfter captured. Before each test the user is signed
 * in, the main screen launched, a bed connected, and the wait lasts until DeviceBean mirrors the
 * bed's heights. Relative commands build on the latest reading, so each step waits for
 * readingCaughtUp before the next sentence. Further tests cover dragging the button and what
 * happens when the screen is destroyed.
 */
package com.galvolio.sleep;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.galvolio.sleep.activity.MainActivity;
import com.ixsania.sleepcloud.enums.FeedbackEnum;
import com.ixsania.sleepcloud.enums.HardnessReduceFeedbackEnum;
import com.ixsania.sleepcloud.enums.ReduceFeedbackEnum;
import com.ixsania.sleepcloud.enums.RiseFeedbackEnum;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.bed.StandInBed;
import zzw.library.bean.DeviceBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hold the voice button, say a sentence, let go; the bed follows and the reply is spoken. */
public class VoiceJobsTest extends AppTest {
    private MainActivity main;
    /**
     * The connected bed; its heights, pressures and received frames are what the tests check.
     */
    private StandInBed bed;

    @Before
    public void mainScreenWithBed() throws Exception {
        signIn();
        main = (MainActivity) StartApp.launch();
        // The bed never reports -1, so readingCaughtUp stays false until the bed's first reading
        // arrives.
        DeviceBean.getInstance().leftHeaderHeight = -1; // no reading of this bed yet
        bed = connectBed();
        until(this::readingCaughtUp);
    }

    @Test
    public void headSentencesLiftBothHeadsFromTheReadings() {
        // Heights are ordered left head, left foot, right head, right foot; "a bit higher" raises
        // both heads from 0 to 2.
        assertTrue(texts(RiseFeedbackEnum.values()).contains(say("床头高一点")));
        until(() -> Arrays.equals(new int[]{2, 0, 2, 0}, bed.getHeights()));
        until(this::readingCaughtUp);
        // A side-specific maximum moves only the left head, to 20.
        say("左边床头最高点");
        until(() -> Arrays.equals(new int[]{20, 0, 2, 0}, bed.getHeights()));
        until(this::readingCaughtUp);
        // A numbered level sets both heads to that value, not a relative step.
        assertEquals("好的，正在为您把床头高度调至12档", say("床头十二档"));
        until(() -> Arrays.equals(new int[]{12, 0, 12, 0}, bed.getHeights()));
        until(this::readingCaughtUp);
        say("床头最高"); // 12 + 20, capped at 20
        until(() -> Arrays.equals(new int[]{20, 0, 20, 0}, bed.getHeights()));
        until(this::readingCaughtUp);
        // "A bit lower" takes 2 off each head: 20 becomes 18.
        assertTrue(texts(ReduceFeedbackEnum.values()).contains(say("床头低一点")));
        until(() -> Arrays.equals(new int[]{18, 0, 18, 0}, bed.getHeights()));
        until(this::readingCaughtUp);
        say("床头二十档");
        until(() -> Arrays.equals(new int[]{20, 0, 20, 0}, bed.getHeights()));
        until(this::readingCaughtUp);
        // Lowest brings every height to 0.
        assertTrue(texts(ReduceFeedbackEnum.values()).contains(say("床头最低")));
        until(() -> Arrays.equals(new int[]{0, 0, 0, 0}, bed.getHeights()));
    }

    @Test
    public void hardnessSentencesSetTheirZone() {
        // Pressures are ordered with the left waist at index 2 and the right waist at index 3;
        // "right waist softer" takes 50 down to 45 and leaves the rest at 50.
        assertTrue(texts(HardnessReduceFeedbackEnum.values()).contains(say("右边腰部软一点")));
        until(() -> Arrays.equals(new int[]{50, 50, 50, 45}, bed.getPressures()));
        // The level is given first in digits, then in Chinese numerals (twenty-five, twenty); each
        // form must reach the same pressure value.
        assertEquals("好的，正在为您把软硬值调到30", say("左边腰部硬度调到30"));
        until(() -> bed.getPressures()[2] == 30);
        assertEquals("好的，正在为您把软硬值调到25", say("左边腰部硬度调到二十五"));
        until(() -> bed.getPressures()[2] == 25);
        assertEquals("好的，正在为您把软硬值调到20", say("左边腰部硬度调到二十"));
        until(() -> bed.getPressures()[2] == 20);
    }

    @Test
    public void unmatchedSentenceGetsDefaultReplyAndNothingIsSent() {
        // An unmatched sentence gets one of the default replies; two seconds later the bed has
        // still received no frame.
        assertTrue(texts(FeedbackEnum.values()).contains(say("今天天气怎么样")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, bed.getReceivedFrames().size());
    }

    @Test
    public void draggedVoiceButtonFollowsTheFinger() {
        View button = main.findViewById(R.id.voiceStart);
        int left = button.getLeft(), top = button.getTop();
        float[] c = centre(button);
        float x = c[0], y = c[1];
        View window = main.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        assertEquals(left + 40, button.getLeft());
        assertEquals(top + 30, button.getTop());
        touch(window, MotionEvent.ACTION_MOVE, x + 60, y + 50);
        touch(window, MotionEvent.ACTION_UP, x + 60, y + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(left + 60, button.getLeft());
        assertEquals(top + 50, button.getTop());
    }

    @Test
    public void aNewMainScreenStillSpeaksAfterTheOldOneIsClosed() {
        SpeechSynthesizer engine = SpeechSynthesizer.getInstance();
        // The home page fragment, tagged "one", is the one registered for the bed's readings.
        Object home = main.getSupportFragmentManager().findFragmentByTag("one");
        // Logging out closes the main screen; it is destroyed (the call ActivityController.destroy() makes).
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        until(() -> SpeechSynthesizer.getInstance() != engine); // a new engine once the old one is released
        assertFalse(EventBus.getDefault().isRegistered(home)); // the bed's readings no longer reach the old home page
        // A fresh launch must build a working speech engine again.
        main = (MainActivity) StartApp.launch();
        assertTrue(texts(RiseFeedbackEnum.values()).contains(say("床头高一点")));
    }

    @Test
    public void aSentenceEndingAsTheScreenClosesMovesNothing() {
        // The sentence ends only as the screen is destroyed; after two seconds the bed has
        // received no frame.
        EventManagerFactory.setSentence("床头高一点");
        float[] c = centre(main.findViewById(R.id.voiceStart));
        View window = main.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(window, MotionEvent.ACTION_UP, c[0], c[1]);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        idle(2000);
        assertEquals(0, bed.getReceivedFrames().size());
    }

    /** Press and release the voice button while the user says the words; returns the spoken reply. */
    private String say(String words) {
        // The recognised sentence must be set before the press, so the release yields these words.
        EventManagerFactory.setSentence(words);
        float[] c = centre(main.findViewById(R.id.voiceStart));
        View window = main.getWindow().getDecorView();
        return spokenAfter(() -> {
            touch(window, MotionEvent.ACTION_DOWN, c[0], c[1]);
            touch(window, MotionEvent.ACTION_UP, c[0], c[1]);
        });
    }

    private boolean readingCaughtUp() {
        // True when DeviceBean's four stored heights equal the bed's heights in the same order.
        DeviceBean d = DeviceBean.getInstance();
        return Arrays.equals(bed.getHeights(), new int[]{d.leftHeaderHeight, d.leftBottomHeight,
                d.rightHeaderHeight, d.rightBottomHeight});
    }

    /** The view's centre in window coordinates, where a finger touches it. */
    private static float[] centre(View view) {
        // Location in the window plus half the size, because touches are sent to the decor view in
        // window coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /**
     * The expected replies are the toString() forms of the given enum constants.
     */
    private static List<String> texts(Object[] replies) {
        List<String> list = new ArrayList<>();
        for (Object reply : replies) {
            list.add(reply.toString());
        }
        return list;
    }
}
