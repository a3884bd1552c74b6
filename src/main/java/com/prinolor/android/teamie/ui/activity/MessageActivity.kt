/*
 * Lists the current user's group invitations and lets the user act on each one. loadInviteMessage
 * fetches the invitations through NetworkManager and installs a new MessageListAdapter on success.
 * A row click calls optInvitation, which on success asks DataSyncManager to fetch, shows a toast
 * and reloads the list through onRefresh. The refreshing flag is shared by initData and the load
 * callbacks. Each callback ends either the swipe spinner or the load state view, depending on how
 * the load started.
 */
package com.prinolor.android.teamie.ui.activity

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.results.GroupInviteData
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.ui.adapter.MessageListAdapter
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.LoadStateView
import com.prinolor.android.teamie.utils.DataSyncManager
import kotlinx.android.synthetic.main.activity_messages.*

class MessageActivity : TeamieBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener {

    // True from the start of a load until either callback finishes. Only initData checks it, so a
    // swipe or onRefresh can start a second request that overlaps the first.
    var refreshing = false
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.messages)
        findViewById<TextView>(R.id.toolbar_txtRightBtn).visibility = View.GONE

        listSwipeRefreshLayout.setOnRefreshListener(this)
    }

    override fun initData() {
        // Skips a new request while an earlier one is still in flight.
        if (refreshing)
            return

        loadInviteMessage()

    }

    private fun loadInviteMessage() {
        refreshing = true
        NetworkManager.getInvitationByUid(object : HttpRequestCallBackKT<GroupInviteData> {
            override fun onFail(e: APiExceptionKT) {
                // A load started by a swipe ends the spinner. Any other load, such as the first
                // one or the reload after an action, hides the load state view instead.
                if (listSwipeRefreshLayout.isRefreshing) {
                    listSwipeRefreshLayout.isRefreshing = false
                } else {
                    hideLoadStateView()
                }
                refreshing = false
                showErrorToast(e.msg)
            }

            override fun onSuccess(result: GroupInviteData?) {
                if (listSwipeRefreshLayout.isRefreshing) {
                    listSwipeRefreshLayout.isRefreshing = false
                } else {
                    hideLoadStateView()
                }
                // A null result leaves the previous adapter and list unchanged.
                if (result != null) {
                    listRecyclerView.adapter = MessageListAdapter(mContext, result,
                        object : OnItemClickListener<Int> {
                            override fun onItemClick(itemIndex: Int, item: Int) {
                                // The adapter's index argument is passed on as the invitation id,
                                // and its item as the operation type.
                                optInvitation(itemIndex, item)
                            }
                        })
                }

                refreshing = false

            }

        })

    }

    fun optInvitation(invitationId: Int, type: Int) {
        showOperationLoading()
        NetworkManager.optInvitation(invitationId, type, object : HttpRequestCallBackKT<String> {
            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                showErrorToast(e.msg)
            }

            override fun onSuccess(result: String?) {
                hideLoading()
                // The sync fetch is requested before the reload, so other data is refreshed as
                // well as this list.
                DataSyncManager.fetchIfCould()
                showSuccessToast(getString(R.string.successful))
                // onRefresh does not turn the spinner on, so this reload's callback takes the
                // hideLoadStateView branch.
                onRefresh()
            }

        })

    }

    override fun getLoadStateView(): LoadStateView {
        return loadStateView
    }

    // Also called directly after an invitation action, which bypasses the refreshing guard in
    // initData.
    override fun onRefresh() {
        loadInviteMessage()
    }

    override fun addToolBar(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_messages
    }
}
