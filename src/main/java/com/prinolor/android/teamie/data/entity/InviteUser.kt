package com.prinolor.android.teamie.data.entity

/**
 * Pairs a group id with an invited user's uid and its own id.
 */
data class InviteUser(
    val groupId: Int,
    val id: Int,
    val uid: Int
) {

}
