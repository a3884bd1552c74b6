/*
 * Callback that reports one boolean flag when a group choice changes.
 */
package com.prinolor.android.teamie.interfaces

interface OnGroupChoiceChangeListener {
    fun onGroupChoiceChange(change: Boolean)
}
