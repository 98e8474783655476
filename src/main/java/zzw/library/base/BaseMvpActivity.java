/*
 * Base for screens driven by a presenter of type P. onCreate sets the layout, injects ARouter
 * fields, builds the loading dialog and then calls init, initData and initView in that order, so
 * both subclass hooks can use the presenter and injected extras. init gets the presenter from
 * TUtil.getT and gives it this activity as its view. onDestroy dismisses the dialog, removes the
 * activity from ActivityManager, where onCreate added it, and calls the presenter's
 * unSubscription.
 */
package zzw.library.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import zzw.library.R;
import zzw.library.util.ActivityManager;
import zzw.library.util.L;
import zzw.library.util.TUtil;
import zzw.library.view.dialog.DialogHelper;

public abstract class BaseMvpActivity<P extends BaseMvpPresenter> extends AppCompatActivity {

    public P presenter;
    protected Dialog mLoadingDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不指定屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before initView runs below and looks up the subclass views.
        setContentView(getLayoutId());
        ARouter.getInstance().inject(this);
        //加载对话框
        mLoadingDialog = DialogHelper.getLoadingDialog(this);
        //初始化Presenter
        init();
        //获取Intent传来的数据
        initData();
        //初始化视图
        initView();
        getSupportActionBar().hide();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActivityManager.getInstance().addActivity(this);
    }

    //设置当前界面的布局，参照XML
    public abstract int getLayoutId();


    /**
     * 获取Intent传来的数据
     */
    protected abstract void initData();


    protected abstract void initView();

    /**
     * A subclass that overrides this must still set presenter, since onDestroy calls
     * unSubscription on it.
     */
    public void init() {
        presenter = TUtil.getT(this, 0);
        presenter.setView(this);
    }

    //Toast
    public void l(String s) {
        L.t(s);
    }

    /**
     * The dialog layout must contain tv_load_dialog for the text to be set.
     */
    protected void showLoadingDialog(String content) {
        if (mLoadingDialog != null) {
            TextView tv_content = mLoadingDialog.findViewById(R.id.tv_load_dialog);
            tv_content.setText(content);
            mLoadingDialog.show();
        }
    }

    /**
     * The int is a string resource ID, resolved by TextView.setText.
     */
    protected void showLoadingDialog(int content) {
        if (mLoadingDialog != null) {
            TextView tv_content = mLoadingDialog.findViewById(R.id.tv_load_dialog);
            tv_content.setText(content);
            mLoadingDialog.show();
        }
    }

    protected void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Does nothing when no view in the given activity has focus, since the window token comes from
     * the focused view.
     */
    public void hideSoftKeyboard(Activity context) {
        //隐藏键盘
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window is not left attached to a finished activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        ActivityManager.getInstance().removeActivity(this);
        presenter.unSubscription();

    }

}
