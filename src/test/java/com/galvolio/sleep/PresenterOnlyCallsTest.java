/*
 * Drives presenter calls that no screen makes, using a screen's own presenter or a presenter given
 * an anonymous view. The calls cover SMS login, a feedback picture upload, pressure and motor
 * commands, and the friend list. Results are checked against what CloudServer recorded. The calls
 * finish asynchronously, so each test first snapshots a CloudServer value or count, then waits
 * with waitFor until it changes.
 */
package com.galvolio.sleep;

import com.galvolio.sleep.activity.BindDeviceActivity;
import com.galvolio.sleep.activity.FeedbackActivity;
import com.galvolio.sleep.activity.LoginActivity;
import com.galvolio.sleep.contract.UserCenterContract;
import com.galvolio.sleep.presenter.UserCenterPresenter;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;
import zzw.library.bean.UserFriendListBean;
import zzw.library.util.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Calls no screen makes, run through their presenters with the screen that holds them (or a bare view) as view. */
public class PresenterOnlyCallsTest extends AppTest {

    @Test
    public void smsLoginSavesTheTokenAndTheProfile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Taken first so the wait below passes only once a new code is issued, not on a code left
        // from an earlier request.
        String before = CloudServer.lastCode(CloudServer.DEMO_PHONE);
        login.presenter.sendCode(CloudServer.DEMO_PHONE, "1");
        waitFor(() -> CloudServer.lastCode(CloudServer.DEMO_PHONE) != null
                && !CloudServer.lastCode(CloudServer.DEMO_PHONE).equals(before));
        // Logs in with the newest code the server issued for the demo phone.
        login.presenter.loginBySms(CloudServer.DEMO_PHONE, CloudServer.lastCode(CloudServer.DEMO_PHONE));
        // The login screen finishing marks that the login call has completed.
        waitFor(login::isFinishing);
        assertFalse(PreferenceUtils.getString("TOKEN").isEmpty());
        // 10001 is the demo account's user id, the same value as DEMO in SleepFamilyJobsTest.
        assertEquals(10001L, PreferenceUtils.getLong("userId"));
    }

    @Test
    public void feedbackPictureIsUploaded() throws Exception {
        signIn();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        File picture = File.createTempFile("feedback", ".jpg");
        // Five known bytes, so the uploaded copy can be compared byte for byte.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The current count is the index the new upload will take in CloudServer.files().
        int before = CloudServer.files().size();
        screen.presenter.fileUpload(picture.getPath());
        waitFor(() -> CloudServer.files().size() > before);
        // The recorded path's first character is dropped before it is joined to url, and the bytes
        // fetched back must equal the ones written.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, get(url + CloudServer.files().get(before).substring(1)));
    }

    @Test
    public void pressureAndMotorSettingsReachTheServer() throws Exception {
        signIn();
        BindDeviceActivity screen = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        int before = CloudServer.commands().size();
        // The four pressure values and the device id arrive as PSBLS, PSBRS, PSWLS, PSWRS and
        // deviceId, in that order, as the assertion below shows.
        screen.presenter.setPressure("10", "20", "30", "40", 1L);
        screen.presenter.setMotorStrength("1", "2", "3", "4", 1L);
        // Both commands run at once, so the wait covers the two new commands and the toast the
        // presenter shows.
        waitFor(() -> CloudServer.commands().size() == before + 2
                && "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        // Commands are keyed by path because the two calls may reach the server in either order.
        Map<String, Map<String, String>> sent = new HashMap<>();
        for (CloudServer.Command c : CloudServer.commands().subList(before, before + 2)) {
            sent.put(c.path, c.params);
        }
        Map<String, String> pressure = sent.get("setPressure");
        assertEquals("10 20 30 40 1", pressure.get("PSBLS") + " " + pressure.get("PSBRS") + " "
                + pressure.get("PSWLS") + " " + pressure.get("PSWRS") + " " + pressure.get("deviceId"));
        // Only the device id is checked for the motor command.
        assertEquals("1", sent.get("setMotorStrength").get("deviceId"));
    }

    @Test
    public void myFriendsAreTheFamilyIAgreedTo() throws Exception {
        // Two new accounts: the asker sends a family request to me.
        String asker = token(newAccount("pw"), "pw"), me = token(newAccount("pw"), "pw");
        long myId = profile(me).get("userId").getAsLong();
        call(asker, "yzm/userFamily/addFamily", "familyId", String.valueOf(myId));
        // The first entry in my pending requests is the asker's request; its id is what
        // handleAddFamily takes.
        String request = JsonParser.parseString(call(me, "yzm/userFamily/getApplyFamilyList")).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // isAgree "1" accepts the request, which should make the asker my friend.
        call(me, "yzm/userFamily/handleAddFamily", "userFamilyId", request, "isAgree", "1");
        // The presenter's calls then run with my token and id.
        signIn(me, myId);
        List<Object> friends = new ArrayList<>();
        UserCenterPresenter presenter = new UserCenterPresenter();
        // The view only collects the friends it is handed; success() needs no action here.
        presenter.setView(new UserCenterContract.UserCenterView() {
            @Override
            public void setFriends(List<? extends UserFriendListBean.UserFriend> data) {
                friends.addAll(data);
            }

            @Override
            public void success() {
            }
        });
        presenter.getMyFriends(myId);
        // Exactly one friend is expected: the asker whose request was accepted.
        waitFor(() -> friends.size() == 1);
    }
}
