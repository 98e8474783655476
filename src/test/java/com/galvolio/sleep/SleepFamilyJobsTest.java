/*
 * Covers the home summary, the sleep report (day, week and month charts, and heart and breath
 * charts per side), the relatives list (agree, refuse, reload) and adding a member by QR code,
 * scan or keyword. Data comes from CloudServer's DEMO and FAMILY accounts and from new accounts
 * made by newUser. Helpers read screens by view id, lay out RecyclerView rows to find them by
 * nickname, read chart series through reflection on each chart's private "datas" field, and answer
 * the scanner with a faked activity result. Server loads are asynchronous, so every first check
 * waits with waitFor.
 */
package com.galvolio.sleep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvolio.sleep.activity.AddFriendsActivity;
import com.galvolio.sleep.activity.RelativesActivity;
import com.galvolio.sleep.activity.SleepReportActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.tools.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home summary, sleep report, family members, adding a member. */
public class SleepFamilyJobsTest extends AppTest {
    /**
     * User ids of the two seeded accounts; they are compared with the userId extras and the
     * familyId fields of the server's answers.
     */
    private static final long DEMO = 10001, FAMILY = 10002;

    // Last night on the demo bed (see sleep-data.json): left 22:40/23:05/06:50, right 23:15/23:48/07:20.
    private static final List<Float> LEFT_STATES = floats(1, 2, 3, 2, 3, 2, 1, 2, 3, 2, 3, 2, 1, 2, 3, 2, 3);
    /**
     * Sleep states for each side's night, as the day chart holds them; they are stored as floats
     * because chart() returns List<Float>.
     */
    private static final List<Float> RIGHT_STATES = floats(1, 2, 3, 2, 1, 2, 3, 2, 1, 2, 3, 2, 1, 2, 3, 2, 1, 2);

    @Test
    public void homeShowsTodaysReportOfTheFirstDeviceAndSwitchesSide() throws Exception {
        signIn();
        Activity main = StartApp.launch();
        // The grades arrive with the report load, so the wait is on the left grade; the right
        // grade is set by the same load.
        waitFor(() -> "98".equals(text(main, R.id.tvLeftGrade)));
        assertEquals("82", text(main, R.id.tvRightGrade));
        // Order is bed time, light, deep, then sober minutes (see homeDetails).
        assertEquals(Arrays.asList("22:40", "200分钟", "255分钟", "35分钟"), homeDetails(main));
        // Switching side uses the already loaded report, so the check follows the tap with no
        // wait.
        main.findViewById(R.id.tvRight).performClick();
        assertEquals(Arrays.asList("23:15", "312分钟", "100分钟", "73分钟"), homeDetails(main));
        main.findViewById(R.id.tvLeft).performClick();
        assertEquals("22:40", text(main, R.id.tv_toBedTime));
    }

    @Test
    public void homeShowsTheGradeOfASideWithoutARecordAs00() throws Exception {
        // FAMILY's right side has no record, so its grade shows as "00".
        signIn(token(CloudServer.FAMILY_PHONE, CloudServer.FAMILY_PASSWORD), FAMILY);
        Activity main = StartApp.launch();
        waitFor(() -> "52".equals(text(main, R.id.tvLeftGrade)));
        assertEquals("00", text(main, R.id.tvRightGrade));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void sleepReportShowsDayWeekMonthAndHeartChartsPerSide() throws Exception {
        signIn();
        Activity main = StartApp.launch();
        main.findViewById(R.id.btn_sleepReport).performClick();
        // The report is opened for the signed-in demo user.
        Intent intent = next(SleepReportActivity.class);
        assertEquals(DEMO, intent.getLongExtra("userId", 0));
        SleepReportActivity report = Robolectric.buildActivity(SleepReportActivity.class, intent).setup().get();
        // Waits until both the day chart and the heart chart hold the left side's data.
        waitFor(() -> LEFT_STATES.equals(chart(report)) && heartMatchesAverage(report));
        // The heart grid's top line stands for 150 and the breath grid's for 30.
        assertOnScale(report.findViewById(R.id.heartData), 150);
        assertOnScale(report.findViewById(R.id.breathData), 30);
        assertEquals(Arrays.asList("98", report.getString(R.string.excellent), "22:40~06:50", "7", "35", "25",
                "0小时35分", "3小时20分", "4小时15分"), reportTexts(report));

        // The right side is shown after this tap.
        report.findViewById(R.id.tvRight).performClick();
        assertEquals(Arrays.asList("82", report.getString(R.string.excellent), "23:15~07:20", "6", "52", "33",
                "1小时13分", "5小时12分", "1小时40分"), reportTexts(report));
        waitFor(() -> RIGHT_STATES.equals(chart(report)) && heartMatchesAverage(report));

        // The week series has 7 points, Monday at index 0; on a Wednesday, getValue() is 3, so
        // today is index 2. Right is still selected, so today's value is 312 light plus 100 deep
        // minutes, which is 412.
        LocalDate today = LocalDate.now();
        report.findViewById(R.id.btn_weekReport).performClick();
        waitFor(() -> chart(report).size() == 7);
        assertSeries(chart(report), today.getDayOfWeek().getValue() - 1, 412f);

        // The month series has one point per day, and today is at day minus one.
        report.findViewById(R.id.btn_monthReport).performClick();
        waitFor(() -> chart(report).size() == today.lengthOfMonth());
        assertSeries(chart(report), today.getDayOfMonth() - 1, 412f);
        report.findViewById(R.id.tvLeft).performClick();
        // On the left side, today's value becomes 200 light plus 255 deep minutes, which is 455.
        waitFor(() -> chart(report).get(today.getDayOfMonth() - 1) == 455f);
        assertSeries(chart(report), today.getDayOfMonth() - 1, 455f);
    }

    @Test
    public void familyMembersAgreeRefuseAndOpenAMembersReport() throws Exception {
        // A new user asks to join DEMO's family, so DEMO's list gets a second pending row.
        String[] asker = newUser();
        call(asker[0], "yzm/userFamily/addFamily", "familyId", String.valueOf(DEMO));
        String demo = signIn();
        RelativesActivity relatives = Robolectric.buildActivity(RelativesActivity.class).setup().get();
        RecyclerView list = relatives.findViewById(R.id.rv_data_list);
        waitFor(() -> row(list, CloudServer.FAMILY_NICKNAME) != null && row(list, asker[2]) != null);
        // Before it is agreed, FAMILY's row hides its report button (tv_data).
        View family = row(list, CloudServer.FAMILY_NICKNAME);
        assertEquals(View.GONE, family.findViewById(R.id.tv_data).getVisibility());

        family.findViewById(R.id.tv_agree).performClick();
        waitFor(() -> {
            View agreed = row(list, CloudServer.FAMILY_NICKNAME);
            return agreed != null && "已同意".equals(text(agreed, R.id.tv_agree));
        });
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        // After agreeing, FAMILY still appears in exactly one row, with no duplicate.
        assertEquals(1, names(list).stream().filter(CloudServer.FAMILY_NICKNAME::equals).count());
        // On the server, DEMO now has exactly one family link, to FAMILY, with status "2".
        assertLink(json(demo, "yzm/userFamily/getMyFamilyList"), FAMILY);

        // tv_reuse refuses the asker; that row must disappear while FAMILY's row stays.
        row(list, asker[2]).findViewById(R.id.tv_reuse).performClick();
        waitFor(() -> row(list, asker[2]) == null && row(list, CloudServer.FAMILY_NICKNAME) != null
                && "已拒绝".equals(ShadowToast.getTextOfLatestToast()));

        // The now-visible report button opens the member's report with FAMILY's id.
        row(list, CloudServer.FAMILY_NICKNAME).findViewById(R.id.tv_data).performClick();
        Intent intent = next(SleepReportActivity.class);
        assertEquals(FAMILY, intent.getLongExtra("userId", 0));
        SleepReportActivity report = Robolectric.buildActivity(SleepReportActivity.class, intent).setup().get();
        waitFor(() -> "52".equals(text(report, R.id.tvGrade)));
        assertEquals(Arrays.asList("52", report.getString(R.string.pass), "21:50~05:40", "5", "55", "30",
                "1小时55分", "4小时25分", "1小时30分"), reportTexts(report));
        report.findViewById(R.id.tvRight).performClick();
        // The empty right side shows "00", the no-grade label, "~" for its time and zeros; only
        // the first five fields are compared.
        assertEquals(Arrays.asList("00", report.getString(R.string.noGrade), "~", "0", "0"), reportTexts(report).subList(0, 5));
    }

    @Test
    public void aRowTappedWhileTheListReloadsIsStillThere() throws Exception {
        // Keeps a reference to the refuse button from the list as first loaded, then reloads the
        // list by pausing and resuming. The old button must still send the refusal.
        String[] asker = newUser();
        call(asker[0], "yzm/userFamily/addFamily", "familyId", String.valueOf(DEMO));
        signIn();
        ActivityController<RelativesActivity> relatives = Robolectric.buildActivity(RelativesActivity.class).setup();
        RecyclerView list = relatives.get().findViewById(R.id.rv_data_list);
        waitFor(() -> row(list, asker[2]) != null);
        View refuse = row(list, asker[2]).findViewById(R.id.tv_reuse);
        relatives.pause().resume(); // back on the screen, the list reloads
        // Gives the reload time to run before the old button is tapped.
        Thread.sleep(300);
        refuse.performClick();
        waitFor(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myRequestOnceAgreedShowsAsAgreed() throws Exception {
        String[] me = newUser(), other = newUser();
        call(me[0], "yzm/userFamily/addFamily", "familyId", other[1]);
        signIn(me[0], Long.parseLong(me[1]));
        ActivityController<RelativesActivity> relatives = Robolectric.buildActivity(RelativesActivity.class).setup();
        RecyclerView list = relatives.get().findViewById(R.id.rv_data_list);
        waitFor(() -> row(list, other[2]) != null && row(list, other[2]).findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE);

        // The other user reads the pending request's id; num() converts it because Gson turns JSON
        // numbers into doubles.
        Object id = data(json(other[0], "yzm/userFamily/getApplyFamilyList")).get(0).get("id");
        call(other[0], "yzm/userFamily/handleAddFamily", "isAgree", "1", "userFamilyId", String.valueOf(num(id)));
        relatives.pause().resume(); // the list reloads, its row now agreed
        waitFor(() -> row(list, other[2]) != null && "已同意".equals(text(row(list, other[2]), R.id.tv_agree)));
        // Once agreed, the row shows the agreed label and no longer offers cancel.
        assertEquals(View.VISIBLE, row(list, other[2]).findViewById(R.id.tv_agree).getVisibility());
        assertEquals(View.GONE, row(list, other[2]).findViewById(R.id.tv_cancel).getVisibility());
    }

    @Test
    public void addMemberShowsMyQrSearchesByKeywordAndScanAndSendsTheRequest() throws Exception {
        String[] other = newUser();
        signIn();
        RelativesActivity relatives = Robolectric.buildActivity(RelativesActivity.class).setup().get();
        relatives.findViewById(R.id.tv_add).performClick();
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class, next(AddFriendsActivity.class)).setup().get();
        // The add screen shows the demo user's id, and its QR image decodes to that same id.
        assertEquals("ID:10001", text(add, R.id.tv_id));
        assertEquals("10001", decode(((BitmapDrawable) ((ImageView) add.findViewById(R.id.iv_qrCode)).getDrawable()).getBitmap()));

        add.findViewById(R.id.btn_search).performClick();
        // Searching with an empty keyword only shows a prompt toast.
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        RecyclerView list = add.findViewById(R.id.rv_data_list);
        // A cancelled scan shows scanTip2.
        scan(add, null);
        assertEquals(add.getString(R.string.scanTip2), ShadowToast.getTextOfLatestToast());
        scan(add, "not-a-user-id");
        // Scanned text that is not a user id leaves the result list hidden.
        assertEquals(View.GONE, list.getVisibility());
        scan(add, other[1]);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Scanning the other user's id lists exactly that user.
        assertEquals(Collections.singletonList(other[2]), names(list));

        row(list, other[2]).findViewById(R.id.tv_apply).performClick();
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals("申请已发送，请等待对方同意", ShadowToast.getTextOfLatestToast());
        // After a request is sent, the list hides again and the QR code stays visible.
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_qrCode).getVisibility());
        List<Map<?, ?>> seen = data(json(other[0], "yzm/userFamily/getApplyFamilyList"));
        assertEquals(1, seen.size());
        // The other user sees one pending request with userId DEMO, familyId equal to their own
        // id, status "1" and the demo nickname.
        assertEquals(Arrays.asList(DEMO, Long.valueOf(other[1]), "1", CloudServer.DEMO_NICKNAME),
                Arrays.asList(num(seen.get(0).get("userId")), num(seen.get(0).get("familyId")), seen.get(0).get("status"), seen.get(0).get("nickName")));

        // A keyword search finds the user again; a second request is refused by the server.
        ((EditText) add.findViewById(R.id.et_find)).setText(other[2]);
        // Search now uses the other user's nickname as the keyword.
        add.findViewById(R.id.btn_search).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList(other[2]), names(list));
        row(list, other[2]).findViewById(R.id.tv_apply).performClick();
        waitFor(() -> "已发送申请，请等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
        // A repeated request gets a different toast, and the list stays shown.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    // ---- helpers ----

    /** Registers a new account; answers its token, user id and nickname. */
    private static String[] newUser() throws Exception {
        // The array holds, in order, the token, the user id and the nickname.
        String token = token(newAccount("pw1234"), "pw1234");
        JsonObject me = profile(token);
        return new String[]{token, me.get("userId").getAsString(), me.get("nickName").getAsString()};
    }

    private static Map<?, ?> json(String token, String path) throws Exception {
        // Parses the whole answer into a Map, so JSON numbers arrive as doubles.
        return new Gson().fromJson(call(token, path), Map.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<?, ?>> data(Map<?, ?> answer) {
        return (List<Map<?, ?>>) answer.get("data");
    }

    private static long num(Object o) {
        // Accepts any Number, so the doubles from Gson compare as longs.
        return ((Number) o).longValue();
    }

    /**
     * Expects exactly one family row, linked to member, with status "2".
     */
    private static void assertLink(Map<?, ?> answer, long member) {
        List<Map<?, ?>> rows = data(answer);
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList(member, "2"), Arrays.asList(num(rows.get(0).get("familyId")), rows.get(0).get("status")));
    }

    private static Intent next(Class<?> cls) {
        // Consumes the started intents in order, skipping those for other classes. It throws when
        // none targets cls.
        for (Intent i; (i = next()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Answers the scanner the screen starts, as zxing's capture screen does (null: cancelled). */
    private static void scan(Activity activity, String contents) {
        activity.findViewById(R.id.rl_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent("com.google.zxing.client.android.SCAN");
        if (contents != null) result.putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(started.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Copies the bitmap's ARGB pixels into a zxing luminance source, binarises it and decodes
        // it as a QR code; zxing throws when no code is found.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static List<String> homeDetails(Activity main) {
        return Arrays.asList(text(main, R.id.tv_toBedTime), text(main, R.id.tv_lightSleep), text(main, R.id.tv_deepSleep), text(main, R.id.tv_sober));
    }

    private static List<String> reportTexts(Activity a) {
        // The nine report fields, in the order the report assertions list them.
        List<String> l = new ArrayList<>();
        for (int id : new int[]{R.id.tvGrade, R.id.tv_evaluate, R.id.tv_time, R.id.tv_hour, R.id.tv_min,
                R.id.tvFallASleepTimeValue, R.id.tvSober, R.id.tvLightSleep, R.id.tvDeepSleep}) {
            l.add(text(a, id));
        }
        return l;
    }

    /** The rows the list shows, laid out; by nickname. */
    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(text(list.getChildAt(i), R.id.tv_nickname));
        return l;
    }

    private static View row(RecyclerView list, String nickName) {
        // Because names() has just laid the list out, a nickname's index is also its child index;
        // null means no such row is shown.
        int i = names(list).indexOf(nickName);
        return i < 0 ? null : list.getChildAt(i);
    }

    @SuppressWarnings("unchecked")
    private static List<Float> chart(Activity a) {
        return (List<Float>) field(a.findViewById(R.id.lineChart), "datas");
    }

    /** The heart chart holds the night's periods, whose mean is the report's average heart rate. */
    @SuppressWarnings("unchecked")
    private static boolean heartMatchesAverage(Activity a) {
        List<Integer> heart = (List<Integer>) field(a.findViewById(R.id.heartData), "datas");
        return heart.size() == 49 && String.valueOf(Math.round(heart.stream().mapToInt(x -> x).sum() / 49f))
                .equals(text(a, R.id.tvAverageHeartRateValue));
    }

    /** Each point of the chart lies at its value on the grid's scale, whose top line is max. */
    @SuppressWarnings("unchecked")
    private static void assertOnScale(View chart, int max) {
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        List<Integer> values = (List<Integer>) field(chart, "datas");
        List<ShadowPath.Point> points = shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints();
        float top = ScreenUtils.dip2px(chart.getContext(), 10), bh = chart.getHeight() - 2 * top;
        for (int i = 0; i < values.size(); i++) {
            assertEquals(top + bh - values.get(i) * bh / max, points.get(i).getY(), 0.01f);
        }
    }

    /** The day's light plus deep minutes at index today; none after it. */
    private static void assertSeries(List<Float> series, int today, float minutes) {
        // Exact match: today's value must equal the expected minutes, and every later point must
        // be zero.
        assertEquals(minutes, series.get(today), 0f);
        for (int i = today + 1; i < series.size(); i++) assertEquals(0f, series.get(i), 0f);
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, not its superclasses;
            // any reflection failure becomes an IllegalStateException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Float> floats(int... values) {
        List<Float> l = new ArrayList<>();
        for (int v : values) l.add((float) v);
        return l;
    }
}
