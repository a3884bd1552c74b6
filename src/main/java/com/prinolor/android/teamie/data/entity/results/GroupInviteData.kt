/*
 * Delivered by getInvitationByUid, it holds groups alongside invited users and finds a group by
 * its id.
 */
package com.prinolor.android.teamie.data.entity.results

import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.InviteUser

data class GroupInviteData(
    val groupList: List<Group>,
    val inviteUserList: List<InviteUser>
) {
    /**
     * Returns the first group with that id, or null when none matches.
     */
    fun getGroupByGroupId(groupId: Int): Group? {
        return groupList.find {
            it.groupId == groupId
        }
    }
}
