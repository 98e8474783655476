package zzw.library.http.configuration;

import android.text.TextUtils;

import zzw.library.util.L;

/**
 * Shows an ApiException to the user.
 */
public class CodeErrorShowException {

    /**
     * Toasts msg, or the code when there is no message.
     */
    public static void show(int code, String msg) {
        L.t(TextUtils.isEmpty(msg) ? "错误码：" + code : msg);
    }
}
