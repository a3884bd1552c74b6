/*
 * Pairs one user with a list of groups; neither value may be null.
 */
package com.prinolor.android.teamie.data.entity.results

import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.User

data class InitUserResult(
    val groups: List<Group>,
    val user: User
)
