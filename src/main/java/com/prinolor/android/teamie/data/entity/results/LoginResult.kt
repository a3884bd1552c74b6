/*
 * Carries login output where every field is nullable, so callers must check each one before use.
 */
package com.prinolor.android.teamie.data.entity.results

import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.User

data class LoginResult(
    val groups: List<Group>?,
    val user: User?,
    val name: String?,
    val head: String?,
    val email: String?
)
