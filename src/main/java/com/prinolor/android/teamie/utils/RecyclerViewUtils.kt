/*
 * Small helpers that build RecyclerView layout managers and scroll a RecyclerView to an adapter
 * position.
 */
package com.prinolor.android.teamie.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtils {
    /**
     * 获取LinearLayoutManager
     *
     * @param orientation 设置LinearLayoutManager 水平  OR 垂直方向
     */
    fun getLinearLayoutManager(
        mContext: Context,
        orientation: Int
    ): LinearLayoutManager {
        //获取LinearLayoutManager
        val layoutManager = LinearLayoutManager(mContext)
        //设置LinearLayoutManager 水平  OR 垂直方向
        layoutManager.orientation = orientation
        // Returned without a RecyclerView attached; the caller must set it as that view's layout
        // manager.
        return layoutManager
    }

    /**
     * 获取GridLayoutManager
     *
     * @param spanCount 列数
     */
    fun getGridLayoutManager(
        mContext: Context,
        spanCount: Int
    ): GridLayoutManager {
        //获取GridLayoutManager
        return GridLayoutManager(mContext, spanCount)
    }

    /**
     * Works only when the RecyclerView's layout manager is a LinearLayoutManager, which includes
     * the GridLayoutManager built above; any other manager, or none, makes the cast throw.
     */
    fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
        val rvLayoutMgr = recyclerView.layoutManager
        (rvLayoutMgr as LinearLayoutManager).scrollToPosition(position)
    }
}
