/*
 * Callback that reports whether a view opened or closed, with its CalendarDay.
 */
package com.prinolor.android.teamie.interfaces

import com.prinolor.android.teamie.data.entity.CalendarDay

interface OnViewVisibilityChangeListener {
    fun onViewVisibilityChange(isOpen: Boolean, day: CalendarDay)
}
