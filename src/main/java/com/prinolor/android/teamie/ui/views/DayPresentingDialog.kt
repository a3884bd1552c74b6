/*
 * Dialog that pages through day cards built from MonthData, scrolling horizontally one card at a
 * time. Callers must call initRecyclerView, then setEventListData, which creates the adapter.
 * refreshEventData and reload both cast the current adapter, so they throw if no
 * DayPresentingCardAdapter is set yet.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.PagerSnapHelper
import com.blankj.utilcode.util.LogUtils
import com.jaldedex.uimodule.dialog.BaseDialog
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.MonthData
import com.prinolor.android.teamie.ui.adapter.DayPresentingCardAdapter
import com.prinolor.android.teamie.utils.RecyclerViewUtils
import kotlinx.android.synthetic.main.dialog_day_presenting.*

class DayPresentingDialog(context: Context): BaseDialog(context) {

    init {
        setWrapWidth(false)
    }

    // Not called from init. Each call adds another spacing decoration, so it should run once.
    fun initRecyclerView() {
        dialogRecyclerView.setHasFixedSize(true)
        val pageSnapHelper = PagerSnapHelper()
        pageSnapHelper.attachToRecyclerView(dialogRecyclerView)
        dialogRecyclerView.layoutManager = RecyclerViewUtils.getLinearLayoutManager(mContext, LinearLayout.HORIZONTAL)
        val spaceWidth = context.resources.getDimensionPixelSize(R.dimen.event_list_dialog_marging_h)
        dialogRecyclerView.addItemDecoration(EventListDialogSpacesItemDecoration(spaceWidth))
    }

    // A new adapter replaces the old one on each call. A negative position such as -1 skips
    // scrolling, so the list stays at its first card.
    fun setEventListData(dataList: List<MonthData>?, position: Int) {
        dialogRecyclerView.adapter = DayPresentingCardAdapter(mContext, dataList)
        if (position >= 0) {
            RecyclerViewUtils.scrollToPosition(dialogRecyclerView, position)
        }
    }

    // Passes the new list to the existing adapter instead of building a new one.
    fun refreshEventData(dataList: List<MonthData>?) {
        (dialogRecyclerView.adapter as DayPresentingCardAdapter).setEventDataList(dataList)
    }

    fun reload() {
        LogUtils.d("刷新弹窗数据")
        (dialogRecyclerView.adapter as DayPresentingCardAdapter).reload()
    }

    // Height is a fixed 0.75 proportion rather than wrapping, so the card pager keeps the same
    // size whatever the content.
    override fun heightIsWrapContent(): Boolean {
        return false
    }

    override fun getHeightProportion(): Float {
        return 0.75f
    }

    override fun getWidthProportion(): Float {
        return 1.0f
    }

    override fun getCancelable(): Boolean {
        return true
    }

    override fun getDialogContentLayoutId(): Int {
        return R.layout.dialog_day_presenting
    }
}
