package zzw.library.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import zzw.library.R;

public class DialogHelper {

    /**
     * Untitled dialog showing R.layout.dialog_loading; its text view is R.id.tv_load_dialog.
     * Not shown yet.
     */
    public static Dialog getLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
