/*
 * Shows one of two child screens, lifting or hardness, in a single container, and two buttons
 * switch between them. initData fills the fragment and tag lists, and initView adds the first
 * child and wires the buttons. A switch hides the current child and shows or adds the target,
 * tracked by index.
 */
package com.galvolio.sleep.fragment

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galvolio.sleep.R
import com.galvolio.sleep.presenter.DevicePresenter
import zzw.library.base.BaseMvpFragment

class DeviceControlFragment : BaseMvpFragment<DevicePresenter>() {

    /**
     * Position of the child now shown. It starts at 0 to match the child that initView adds.
     */
    private var index: Int = 0
    private val mFragment = mutableListOf<Fragment>()
    /**
     * Tags are the keys used to find each child again in childFragmentManager. Their positions
     * must match mFragment.
     */
    private var fragmentTag = mutableListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_control
    }

    override fun initView() {
        // Only the first child is added up front. The second is added on its first switch. Both
        // live in this fragment's own manager, so they go with it.
        childFragmentManager.beginTransaction().apply {
            // Reads position 0 of both lists, so initData must have run before initView or this
            // throws.
            add(R.id.fl_content, mFragment[0], fragmentTag[0])
            commit()
        }
        view!!.findViewById<Button>(R.id.btn_lifting).setOnClickListener {
            view!!.findViewById<Button>(R.id.btn_lifting).setBackgroundResource(R.drawable.shape_frame_0054ff_14)
            view!!.findViewById<Button>(R.id.btn_hardness).setBackgroundResource(R.drawable.shape_frame_e5f0ff_14)
            view!!.findViewById<TextView>(R.id.tv_title).text = getString(R.string.lifting)
            switch(0)
        }
        view!!.findViewById<Button>(R.id.btn_hardness).setOnClickListener {
            view!!.findViewById<Button>(R.id.btn_hardness).setBackgroundResource(R.drawable.shape_frame_0054ff_14)
            view!!.findViewById<Button>(R.id.btn_lifting).setBackgroundResource(R.drawable.shape_frame_e5f0ff_14)
            view!!.findViewById<TextView>(R.id.tv_title).text = getString(R.string.hardness)
            switch(1)
        }
    }

    override fun initData() {
        mFragment.add(LiftingFragment())
        mFragment.add(HardnessFragment())
        fragmentTag.add("0")
        fragmentTag.add("1")
    }

    private fun switch(index: Int) {
        // Compares against the field, which the parameter shadows. Tapping the tab already shown
        // restyles it and stops here.
        if (this.index == index) return
        switchFragment(this.index, index)
    }

    private fun switchFragment(from: Int, to: Int) {
        val transaction = childFragmentManager.beginTransaction()
        var fragment = childFragmentManager.findFragmentByTag(fragmentTag[from])
        if (fragment != null) {
            transaction.hide(fragment)
        }
        // Example: with index 0, tapping hardness hides tag "0", finds no tag "1" and adds
        // mFragment[1]. Later switches find each child by tag and only show it, so no child is
        // added twice.
        fragment = childFragmentManager.findFragmentByTag(fragmentTag[to])
        if (fragment != null) transaction.show(fragment) else transaction.add(
            R.id.fl_content,
            mFragment[to],
            fragmentTag[to]
        )
        transaction.commit()
        this.index = to
    }
}
