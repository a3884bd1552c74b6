/*
 * Bottom dialog that shows a fixed set of colour codes in a grid. Tapping a colour passes its
 * index and code to the caller's listener, then closes the dialog. The init block touches
 * dialogRecyclerView, so the base dialog must already have set the content layout by then.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.view.Gravity
import androidx.recyclerview.widget.PagerSnapHelper
import com.jaldedex.uimodule.dialog.BaseDialog
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.ui.adapter.ColorsListAdapter
import com.prinolor.android.teamie.utils.RecyclerViewUtils
import kotlinx.android.synthetic.main.dialog_colors.*

class ColorsDialog(
    context: Context,
    selectedColor: String,
    onItemClick: OnItemClickListener<String>) : BaseDialog(context) {

    // This value is handed to the adapter only once, when the list is built. Setting it later does
    // not reach the adapter through this class.
    var selectedColor: String? = selectedColor

    var onItemClickListener: OnItemClickListener<String> = onItemClick

    // Each entry is six hex digits with no '#' prefix.
    val colorList = listOf(
        "DADEF5", "F8DBED", "B9EDEF", "7ACEF8",
        "DAF6A5", "C9F5C0", "FDE1E1", "E99952",
        "F8C37D", "F5F3AF", "B9DD83", "C3EBD9",
        "EBDBF5", "DDB6B6", "C6E3A9", "F1F1F1",
        "91E1B1", "CFB4D5")

    init {
        setWrapWidth(false)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        dialogRecyclerView.setHasFixedSize(true)
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(dialogRecyclerView)
        // With six columns, the eighteen colours fill exactly three rows.
        dialogRecyclerView.layoutManager = RecyclerViewUtils.getGridLayoutManager(mContext, 6)
        dialogRecyclerView.adapter = ColorsListAdapter(mContext, colorList, selectedColor, object : OnItemClickListener<String> {
            // The caller's listener runs first and the dialog is dismissed afterwards, so the
            // listener still sees it open.
            override fun onItemClick(itemIndex: Int, item: String) {
                onItemClickListener.onItemClick(itemIndex, item)
                dismiss()
            }

        })
    }

    // Height wraps its content, width is the full proportion 1.0, and the dialog sits at the
    // bottom of the screen.
    override fun heightIsWrapContent(): Boolean {
        return true
    }

    override fun getHeightProportion(): Float {
        return 0.6f
    }

    override fun getWidthProportion(): Float {
        return 1.0f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getCancelable(): Boolean {
        return true
    }

    override fun getDialogContentLayoutId(): Int {
        return R.layout.dialog_colors
    }
}
