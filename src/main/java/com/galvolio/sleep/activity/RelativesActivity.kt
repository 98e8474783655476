/*
 * Shows one list of family entries for the stored user, built in two steps into `data`, the list
 * that FriendsAdapter draws. Each resume or pull-to-refresh runs refresh, which calls getMyFamily
 * on a worker thread. getMyFamily clears the list, cancels earlier presenter work and requests the
 * apply list. setMyApplyFamily appends that reply and only then requests the family list, whose
 * reply setMyFamily appends after it. Row buttons call handleAddFamily with "1" or "0" and the
 * row's id, and the presenter's success callback reloads the whole list.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvolio.sleep.R
import com.galvolio.sleep.adapter.FriendsAdapter
import com.galvolio.sleep.contract.FamilyCommunityContract
import com.galvolio.sleep.presenter.FamilyCommunityPresenter
import kotlinx.android.synthetic.main.activity_relatives.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil

class RelativesActivity : BaseMvpActivity<FamilyCommunityPresenter>(), FamilyCommunityContract.FamilyView {
    /**
     * The adapter is built over this same list object, so rows change only by mutating it and then
     * notifying the adapter. Assigning a new list here would leave the adapter drawing the old
     * one.
     */
    private var data = ArrayList<UseFamilyBean>()
    private val mAdapter = FriendsAdapter(data)
    /**
     * Read once, when the activity object is created; a later change to the stored value is not
     * seen by this screen.
     */
    private val userId: Long = PreferenceUtils.getLong("userId")
    override fun getLayoutId(): Int {
        return R.layout.activity_relatives
    }

    override fun initView() {

        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener {
            finish()
        }
        tv_add.setOnClickListener {
            val intent = Intent(this, AddFriendsActivity::class.java)
            startActivity(intent)
        }
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.tv_agree) {
                val tv_agree = view as TextView
                // A tap sends the request only while the button shows exactly the text compared
                // here; with any other text the tap does nothing.
                if (tv_agree.text == "同意") {
                    presenter.handleAddFamily("1", data[i].id)
                }
            }
            if (view.id == R.id.tv_data) {
                val intent = Intent(this, SleepReportActivity::class.java)
                // Passes the row's familyId, not its id, so the report opens for the other member.
                intent.putExtra("userId", data[i].familyId)
                startActivity(intent)
            }
            if (view.id == R.id.tv_reuse) {
                presenter.handleAddFamily("0", data[i].id)
            }
        }
    }

    override fun initData() {
        swipe_refresh_layout.setColorSchemeResources(R.color.color0054FF)
        swipe_refresh_layout.setOnRefreshListener { refresh() }
        // The spinner is shown at start and is turned off by refresh about one second later.
        swipe_refresh_layout.isRefreshing = true
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    fun getMyFamily() {
        // Cleared on the main thread, which runs it before the two list callbacks append to it,
        // and the adapter is told. Drops the replies of a load still running, so they can't append
        // after this clear.
        runOnUiThread { data.clear(); mAdapter.notifyDataSetChanged() }
        presenter.unSubscription()
        presenter.getApplyFamilyList(userId)
    }
    override fun setUserInfo(data: List<UserInfoBean>) {

    }

    override fun setMyFamily(data: List<UseFamilyBean>) {
        // An empty reply leaves both the list and the empty-state text unchanged.
        if (data.isEmpty()) return

        data.forEach {
            if (it.status == "2") {

            }
        }
        // Appended after the rows from setMyApplyFamily, because this reply is only requested once
        // that one has arrived.
        this.data.addAll(data)
        if (this.data.size > 0) {
            tv_emptyData.visibility = View.GONE
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun setMyApplyFamily(data: List<UseFamilyBean>) {
        if (data.isNotEmpty()) {
            this.data.addAll(data)
            mAdapter.notifyDataSetChanged()
        }
        // Requested from inside the apply-list callback, which fixes the order of the two lists.
        presenter.getFamilyList(userId)
    }

    private fun refresh() {
        // The one-second sleep sets how long the spinner stays, and it is not tied to when the
        // replies arrive. An interrupted sleep still reaches the spinner reset below.
        Thread(
                Runnable {
                    try {
                        getMyFamily()
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    runOnUiThread {
                        swipe_refresh_layout.isRefreshing = false
                    }
                }
        ).start()
    }

    /**
     * After handleAddFamily succeeds, the whole list is cleared and loaded again, so the changed
     * row shows its new state.
     */
    override fun success() {
        getMyFamily()
    }
}
