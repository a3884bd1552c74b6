/*
 * Generic callback that receives a clicked item together with its index.
 */
package com.prinolor.android.teamie.interfaces

interface OnItemClickListener<T> {
    fun onItemClick(itemIndex: Int, item: T)
}
