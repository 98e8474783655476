package zzw.library.util;

import android.util.Log;

/**
 * Log and toast shortcuts.
 */
public class L {

    private static final String TAG = "zzw";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * Toast; safe from any thread.
     */
    public static void t(String msg) {
        ToastUtil.showMessage(msg);
    }
}
