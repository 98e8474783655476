package zzw.library.data;

import zzw.library.util.PreferenceUtils;

/**
 * The logged-in user, kept in preferences.
 */
public class UserManager {

    /**
     * Forgets the stored profile; the login form's account and password stay.
     */
    public void clearUser() {
        PreferenceUtils.remove("userId");
        PreferenceUtils.remove("nickName");
        PreferenceUtils.remove("headImg");
        PreferenceUtils.remove("phoneNumber");
    }
}
