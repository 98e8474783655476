/*
 * Builds JSON request bodies and checks response wrappers from HTTP calls. check and checkListnull
 * inspect only RowsWrapper and RowsWrapperList. Any code other than 200 makes them return false
 * after passing the wrapper to tologin. A 401 code removes the stored "TOKEN" preference, clears
 * the app user and restarts at LoginActivity in a fresh task. Null or any other type matches
 * neither instanceof test, so it returns true.
 */
package com.galvolio.sleep.utils;

import android.content.Intent;

import com.galvolio.sleep.activity.LoginActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import zzw.library.App;
import zzw.library.http.api.RowsWrapper;
import zzw.library.http.api.RowsWrapperList;
import zzw.library.util.L;
import zzw.library.util.PreferenceUtils;
import zzw.library.util.Utils;

public class NetUtil<T> {
    /**
     * The media type names UTF-8, and OkHttp encodes the JSON string with that charset before
     * sending it as the body.
     */
    public static RequestBody createBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Returns false only for a wrapper whose code is not 200. For example, a RowsWrapper with code
     * 500 returns false, and its message goes to L.t.
     */
    public static boolean check(Object o) {
        if (o instanceof RowsWrapper) {
            if (null == o) {
                return false;
            }
            if (((RowsWrapper) o).getCode() != 200) {
                tologin(o);
                return false;
            }
        } else if (o instanceof RowsWrapperList) {
            if (null == o) {
                return false;
            }
            if (((RowsWrapperList) o).getCode() != 200) {
                tologin(o);
                return false;
            }

            refreshToken(o);
        }

        return true;
    }

    /**
     * Matches check for both wrapper types, except that refreshToken also runs on a RowsWrapper
     * that passes.
     */
    public static boolean checkListnull(Object o) {
        if (o instanceof RowsWrapper) {
            if (null == o) {
                return false;
            }
            if (((RowsWrapper) o).getCode() != 200) {
                tologin(o);
                return false;
            }
            refreshToken(o);
        } else if (o instanceof RowsWrapperList) {
            if (null == o) {
                return false;
            }
            if (((RowsWrapperList) o).getCode() != 200) {
                tologin(o);
                return false;
            }
            refreshToken(o);
        }
        return true;
    }

    private static void tologin(Object o) {
        if (o instanceof RowsWrapper) {
            RowsWrapper wrapper = (RowsWrapper) o;
            if (wrapper.getCode() == 401) {
                PreferenceUtils.remove("TOKEN");
                Intent goLogin = new Intent(Utils.getContext(), LoginActivity.class);
                // NEW_TASK lets startActivity run from a context that may not be an Activity.
                // CLEAR_TASK drops the current task's activities so Back cannot return to screens
                // of the ended session.
                goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.getContext().startActivity(goLogin);
                App.app().getUser().clearUser();
                L.t("请重新登录");
            } else {
                L.t(wrapper.getMsg());
            }
        } else if (o instanceof RowsWrapperList) {
            RowsWrapperList rowsWrapper = (RowsWrapperList) o;
            if (rowsWrapper.getCode() == 401) {
                PreferenceUtils.remove("TOKEN");
                Intent goLogin = new Intent(Utils.getContext(), LoginActivity.class);
                goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.getContext().startActivity(goLogin);
                App.app().getUser().clearUser();
                L.t("请重新登录");
            }
        }
    }

    private static void refreshToken(Object o) {
        if (o instanceof RowsWrapper) {

        } else if (o instanceof RowsWrapperList) {

        }
    }
}
