/*
 * Callback that receives a tapped day's date string and its week and day indices.
 */
package com.prinolor.android.teamie.interfaces

interface OneDayClickListener {
    fun onOneDayClick(dateStr: String, weekIndex: Int, dayIndex: Int)
}
