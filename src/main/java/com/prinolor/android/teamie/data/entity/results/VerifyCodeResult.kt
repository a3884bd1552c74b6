/*
 * Wraps one non-null code string, which getEmailCode delivers through its callback.
 */
package com.prinolor.android.teamie.data.entity.results

data class VerifyCodeResult(
    val verifyCode: String
)
