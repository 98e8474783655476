package com.galvolio.sleep;

import com.galvolio.sleep.activity.BindDeviceActivity;
import com.galvolio.sleep.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.cloud.CloudServer;
import zzw.library.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Calls no screen makes, run through their presenters with the screen that holds them as view. */
public class PresenterOnlyCallsTest extends AppTest {

    @Test
    public void smsLoginSavesTheTokenAndTheProfile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String before = CloudServer.lastCode(CloudServer.DEMO_PHONE);
        login.presenter.sendCode(CloudServer.DEMO_PHONE, "1");
        waitFor(() -> CloudServer.lastCode(CloudServer.DEMO_PHONE) != null
                && !CloudServer.lastCode(CloudServer.DEMO_PHONE).equals(before));
        login.presenter.loginBySms(CloudServer.DEMO_PHONE, CloudServer.lastCode(CloudServer.DEMO_PHONE));
        waitFor(login::isFinishing);
        assertFalse(PreferenceUtils.getString("TOKEN").isEmpty());
        assertEquals(10001L, PreferenceUtils.getLong("userId"));
    }

    @Test
    public void pressureAndMotorSettingsReachTheServer() throws Exception {
        PreferenceUtils.putString("TOKEN", token());
        BindDeviceActivity screen = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        int before = CloudServer.commands().size();
        screen.presenter.setPressure("10", "20", "30", "40", 1L);
        screen.presenter.setMotorStrength("1", "2", "3", "4", 1L);
        waitFor(() -> CloudServer.commands().size() == before + 2
                && "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Map<String, String>> sent = new HashMap<>();
        for (CloudServer.Command c : CloudServer.commands().subList(before, before + 2)) {
            sent.put(c.path, c.params);
        }
        Map<String, String> pressure = sent.get("setPressure");
        assertEquals("10 20 30 40 1", pressure.get("PSBLS") + " " + pressure.get("PSBRS") + " "
                + pressure.get("PSWLS") + " " + pressure.get("PSWRS") + " " + pressure.get("deviceId"));
        assertEquals("1", sent.get("setMotorStrength").get("deviceId"));
    }
}
