/*
 * Generic callback that receives the position and the item of an option click.
 */
package com.prinolor.android.teamie.interfaces

interface OnOptClickListener<T> {
    fun onOptClick(position: Int, item: T)
}
