/*
 * Drives the account screens under Robolectric against the cloud server that AppTest starts. Each
 * test builds an activity, types into its fields and clicks. It then uses waitFor to run the main
 * looper until a toast, a finishing activity or a saved preference shows the server's answer
 * arrived. Started intents are read with next() and opened with open(), so multi-screen flows are
 * followed one hop at a time. Tests that change passwords or profiles use fresh accounts from
 * newAccount or freshPhone, while the demo account has user id 10001.
 */
package com.galvolio.sleep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvolio.sleep.activity.AboutActivity;
import com.galvolio.sleep.activity.AgreementActivity;
import com.galvolio.sleep.activity.BasicSettingActivity;
import com.galvolio.sleep.activity.FeedbackActivity;
import com.galvolio.sleep.activity.LoginActivity;
import com.galvolio.sleep.activity.MainActivity;
import com.galvolio.sleep.activity.PersonalInfoActivity;
import com.galvolio.sleep.activity.RegisterActivity;
import com.galvolio.sleep.activity.SecuritySettingActivity;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import zzw.library.util.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account, login, settings, profile, password, feedback and about screens. */
public class AccountJobsTest extends AppTest {
    /**
     * assertPage compares these with the last URL loaded into the agreement page's web view.
     */
    private static final String USER_AGREEMENT = "http://www.app-host.example/userProtocol.html";
    private static final String PRIVACY = "http://www.app-host.example/privacy.html";

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        // setup() creates, starts and resumes the activity, so its views exist before typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, CloudServer.DEMO_PHONE);
        type(login, R.id.et_password, CloudServer.DEMO_PASSWORD);
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        // Login goes to the server asynchronously, and waitFor runs the looper until the screen
        // finishes itself on success.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // The saved token fetches the server's profile, which the saved user id, nickname and
        // avatar must mirror. The avatar is stored under headImg.
        JsonObject profile = profile(PreferenceUtils.getString("TOKEN"));
        assertEquals(10001L, PreferenceUtils.getLong("userId"));
        assertEquals(profile.get("userId").getAsLong(), PreferenceUtils.getLong("userId"));
        assertEquals(profile.get("nickName").getAsString(), PreferenceUtils.getString("nickName"));
        assertEquals(profile.get("avatar").getAsString(), PreferenceUtils.getString("headImg"));
        assertEquals("", PreferenceUtils.getString("password")); // the password is not kept
    }

    @Test
    public void loginRefusesEmptyFieldsUntickedAgreementAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in this order: empty account, then empty password, then the unticked
        // agreement. Each is refused with a toast from the screen itself. A wrong password only
        // fails once the server answers.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.account_tip), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, CloudServer.DEMO_PHONE);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.password_tip), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.agreement_tip), ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The server's refusal arrives as a toast, no token is saved, and no next screen starts.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PreferenceUtils.getString("TOKEN"));
        assertFalse(login.isFinishing());
        assertNull(next());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // open builds the started intent, so any extras it carries reach the registration screen.
        Activity register = open(next());
        String phone = freshPhone();
        type(register, R.id.et_account, phone);
        TextView send = register.findViewById(R.id.sendCode);
        send.performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Right after sending, the button shows a countdown starting at 59 and is disabled. Idling
        // 60 seconds of looper time runs the countdown out and restores both the label and the
        // button.
        assertEquals("59", send.getText().toString());
        assertFalse(send.isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(register.getString(R.string.sendCode), send.getText().toString());
        assertTrue(send.isEnabled());
        // lastCode reads the code the server issued for this phone, so the test can type it as a
        // user would.
        confirm(register, R.id.btn_confirm, CloudServer.lastCode(phone), "pw-" + phone);
        waitFor(register::isFinishing);
        // Success is checked at the server: the new password must yield a token.
        assertNotNull(token(phone, "pw-" + phone));
    }

    @Test
    public void registerRefusesWrongCodeAndUnequalPasswords() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = freshPhone();
        type(register, R.id.et_account, phone);
        // The code is requested straight from the server with type 2, as newAccount does, so no
        // button countdown runs.
        call(null, "yzm/code/sendSms", "phone", phone, "type", "2");
        // wrong() changes only the sixth digit, so the code keeps its shape but differs from the
        // issued one.
        confirm(register, R.id.btn_confirm, wrong(CloudServer.lastCode(phone)), "x");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Now the code is right, but et_password still holds "x" from confirm while the
        // confirmation is "y". The screen refuses this locally and stays open.
        type(register, R.id.et_code, CloudServer.lastCode(phone));
        type(register, R.id.et_passwordConfirm, "y");
        register.findViewById(R.id.btn_confirm).performClick();
        assertEquals(register.getString(R.string.passwordNotFit), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void recoverPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = newAccount("old-pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgetPwd).performClick();
        // The recovery screen is identified by its findPassword title.
        Activity recover = open(next());
        assertEquals(recover.getString(R.string.findPassword), text(recover, R.id.tv_title));
        type(recover, R.id.et_account, phone);
        recover.findViewById(R.id.sendCode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        confirm(recover, R.id.btn_confirm, CloudServer.lastCode(phone), "new-pw");
        waitFor(recover::isFinishing);
        // After the reset the old password gets no token. The login screen still open from the
        // start then signs in with the new password.
        assertNull(token(phone, "old-pw"));

        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, "new-pw");
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void recoveryRefusesUnknownAccountAndCodeNotSent() throws Exception {
        // Recovery is the register activity opened with the extra type 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", 1);
        Activity recover = open(intent);
        type(recover, R.id.et_account, freshPhone());
        recover.findViewById(R.id.sendCode).performClick();
        // A fresh phone has no account, so the server refuses to send a code and the screen toasts
        // its answer.
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        String phone = newAccount("old-pw");
        type(recover, R.id.et_account, phone);
        // No recovery code was requested for this phone, so the typed code is refused and the old
        // password still gets a token.
        confirm(recover, R.id.btn_confirm, "123456", "new-pw");
        waitFor(() -> "验证码已失效，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recover.isFinishing());
        assertNotNull(token(phone, "old-pw"));
    }

    @Test
    public void agreementAndPrivacyPagesFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each link starts the agreement activity; assertPage opens it and checks the title and
        // the loaded URL.
        login.findViewById(R.id.tv_agreement).performClick();
        assertPage(next(), login.getString(R.string.agreement), USER_AGREEMENT);
        login.findViewById(R.id.tv_privacy).performClick();
        assertPage(next(), login.getString(R.string.privacyPolicy), PRIVACY);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOutClosesMain() throws Exception {
        signIn();
        // settings() returns the main screen at index 0 and the basic settings screen at index 1.
        Activity[] screens = settings();
        Activity basic = screens[1];
        int[] rows = {R.id.rl_personInfo, R.id.rl_security, R.id.rl_feedback, R.id.rl_about};
        Class<?>[] opens = {PersonalInfoActivity.class, SecuritySettingActivity.class, FeedbackActivity.class, AboutActivity.class};
        // rows[i] and opens[i] pair up by index, and each click must start that activity.
        for (int i = 0; i < rows.length; i++) {
            basic.findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), next().getComponent().getClassName());
        }
        // Logging out starts login and finishes both screens behind it. A fresh launch then lands
        // on login, so the app no longer treats the user as signed in.
        basic.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(screens[0].isFinishing());
        assertTrue(basic.isFinishing());
        assertTrue(StartApp.launch() instanceof LoginActivity);
    }

    @Test
    public void personalInfoSavesNicknameAndUploadsPickedAvatar() throws Exception {
        // A fresh account keeps the nickname and avatar changes away from the demo account that
        // other tests read.
        String phone = newAccount("pw");
        String token = token(phone, "pw");
        signIn(token, profile(token).get("userId").getAsLong());
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        type(info, R.id.et_nickName, "新昵称");
        info.findViewById(R.id.btn_commit).performClick();
        // Waiting on the saved nickname lets the server's reply arrive, and the server's profile
        // must then carry the new name too.
        waitFor(() -> "新昵称".equals(PreferenceUtils.getString("nickName")));
        assertEquals(info.getString(R.string.commonTip), ShadowToast.getTextOfLatestToast());
        assertEquals("新昵称", profile(token).get("nickName").getAsString());

        info.findViewById(R.id.iv_head).performClick();
        // Tapping the avatar starts a picker for a result. The test answers that request itself
        // instead of running the picker.
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        // An 8 × 8 JPEG is written, then copied to a second file that the result marks as the
        // compressed copy. The upload is later compared with that copy's bytes.
        File picked = new File(info.getCacheDir(), "IMG_0001.jpg"), compressed = new File(info.getCacheDir(), "CMP_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Files.write(compressed.toPath(), Files.readAllBytes(picked.toPath()));
        assertTrue(compressed.length() > 0);
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        media.setRealPath(picked.getPath());
        media.setCompressPath(compressed.getPath());
        media.setCompressed(true);
        media.setMimeType("image/jpeg");
        // putIntentResult packs the media list the way the picker returns it, and receiveResult
        // delivers it to the activity's result callback.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new java.util.ArrayList<>(Collections.singletonList(media))));
        waitFor(() -> !PreferenceUtils.getString("headImg").isEmpty());
        String headImg = PreferenceUtils.getString("headImg");
        assertEquals(headImg, profile(token).get("avatar").getAsString());
        // headImg is a path on the server and is appended to url minus its last character.
        // Fetching it must return the uploaded bytes.
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), get(url.substring(0, url.length() - 1) + headImg));
    }

    @Test
    public void changePasswordBySmsReturnsToLogin() throws Exception {
        String phone = newAccount("old-pw");
        // No phone is typed on the security screen, so the code is sent to the phone saved under
        // account.
        PreferenceUtils.putString("TOKEN", token(phone, "old-pw"));
        PreferenceUtils.putString("account", phone);
        Activity[] screens = settings();
        screens[1].findViewById(R.id.rl_security).performClick();
        Activity security = open(next());
        TextView send = security.findViewById(R.id.sendCode);
        send.performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("59", send.getText().toString());
        assertFalse(send.isEnabled());
        confirm(security, R.id.btn_commit, CloudServer.lastCode(phone), "new-pw");
        waitFor(security::isFinishing);
        // A successful change toasts changePwdTip, finishes the security screen, starts login and
        // closes main and settings. After that the server accepts only the new password.
        assertEquals(security.getString(R.string.changePwdTip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(screens[0].isFinishing());
        assertTrue(screens[1].isFinishing());
        assertNull(token(phone, "old-pw"));
        assertNotNull(token(phone, "new-pw"));
        assertTrue(StartApp.launch() instanceof LoginActivity);
    }

    @Test
    public void feedbackIsSentAndEmptyTextToasts() throws Exception {
        signIn();
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty question is refused locally, before any request.
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals(feedback.getString(R.string.questionTip), ShadowToast.getTextOfLatestToast());
        // nanoTime makes the text unique, so the last feedback the server recorded can be matched
        // to this run.
        String text = "床垫左侧偏硬 " + System.nanoTime();
        type(feedback, R.id.et_question, text);
        feedback.findViewById(R.id.btn_commit).performClick();
        waitFor(feedback::isFinishing);
        List<Map<String, Object>> sent = CloudServer.feedbacks();
        Map<String, Object> last = sent.get(sent.size() - 1);
        assertEquals(text, last.get("content"));
        // The feedback carries the demo account's user id.
        assertEquals(10001L, last.get("userId"));
    }

    @Test
    public void aboutShowsVersionAndRowsOpenAgreementAndPolicy() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本1.0.3", text(about, R.id.tv_version));
        int[] rows = {R.id.rl_1, R.id.rl_2}; // type 0: the user agreement, 1: the privacy policy
        for (int type = 0; type < rows.length; type++) {
            about.findViewById(rows[type]).performClick();
            Intent page = next();
            assertEquals(AgreementActivity.class.getName(), page.getComponent().getClassName());
            // The loop index doubles as the expected type extra.
            assertEquals(type, page.getIntExtra("type", -1));
        }
    }

    @Test
    public void tokenTheServerDidNotIssueLeadsToANewLogin() {
        // A token is saved, so the launcher still opens main. The server then rejects it: the
        // token is cleared and login starts as a new, cleared task.
        PreferenceUtils.putString("TOKEN", "not-issued");
        assertTrue(StartApp.launch() instanceof MainActivity);
        waitFor(() -> PreferenceUtils.getString("TOKEN").isEmpty());
        Intent next = next();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    // ---- helpers ----

    /** MainActivity from the launcher, then Mine cl_userInfo → BasicSettingActivity. */
    private static Activity[] settings() {
        Activity main = StartApp.launch();
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.ll_mine).performClick();
        // Idling lets the Mine tab's content attach before cl_userInfo is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.cl_userInfo).performClick();
        return new Activity[]{main, open(next())};
    }

    private static void assertPage(Intent intent, String title, String pageUrl) {
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = open(intent);
        assertEquals(title, text(page, R.id.tv_title));
        // The page's shadow WebView reports the last URL it loaded.
        assertEquals(pageUrl, shadowOf((WebView) page.findViewById(R.id.web_html)).getLastLoadedUrl());
    }

    /** Fills code and both password fields, then taps the confirm button. */
    private static void confirm(Activity a, int button, String code, String password) {
        type(a, R.id.et_code, code);
        type(a, R.id.et_password, password);
        // Both password fields get the same value, so only the code can make the request fail.
        type(a, R.id.et_passwordConfirm, password);
        a.findViewById(button).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String wrong(String code) {
        // Keeps the first five characters and adds one to the sixth digit modulo 10. For example,
        // 483920 becomes 483921 and 483929 becomes 483920. The code needs at least six digits, and
        // anything after the sixth is dropped.
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }
}
