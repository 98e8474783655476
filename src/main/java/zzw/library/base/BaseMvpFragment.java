/*
 * Base for fragments driven by a presenter of type P. Once the view exists, init builds a
 * ProgressDialog on the host activity and a presenter from TUtil.getT bound to this fragment, then
 * initData and initView run. The presenter's unSubscription is called when the view is destroyed
 * and again on detach.
 */
package zzw.library.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import zzw.library.util.TUtil;

public abstract class BaseMvpFragment<P extends BaseMvpPresenter> extends Fragment {

    public P presenter;
    public ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);

    }

    //设置当前界面的布局，参照XML
    public abstract int getLayoutId();

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs first so initData and initView can use the presenter.
        init();
        initData();
        initView();
    }

    public void init() {
        progressDialog = new ProgressDialog(getActivity());
        //获取到p层对象
        presenter = TUtil.getT(this, 0);
        presenter.setView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated makes a new presenter, so this one's requests end with the view.
        if (presenter != null) {
            presenter.unSubscription();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.unSubscription();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
