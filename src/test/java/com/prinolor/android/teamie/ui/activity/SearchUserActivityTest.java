/*
 * Exercises user search by numeric ID and the invitation that follows it. The search rejects the
 * user's own ID, an ID with no account and one too long for an int, then invites a found user.
 * Without a group in the intent the invite goes through the group picker; with a "group" extra it
 * goes straight into that group. Each invitation is confirmed by logging in as the invitee and
 * reading its first pending invitation. Because invitedGroupId switches AppManager's current user,
 * the test sets the inviter back before the next search. The last step checks the toolbar's share
 * button.
 */
package com.prinolor.android.teamie.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.Group;
import com.prinolor.android.teamie.data.entity.results.GroupInviteData;
import com.prinolor.android.teamie.data.networking.NetworkManager;
import com.prinolor.android.teamie.utils.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.join;
import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.newGroupWithEvent;
import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.row;
import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.syncAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchUserActivityTest extends AppTestBase {

    /**
     * Types the ID as text and taps the search icon.
     */
    private static void search(Activity search, int uid) {
        ((EditText) search.findViewById(R.id.edtUserID)).setText(String.valueOf(uid));
        click(search, R.id.imgSearch);
    }

    /**
     * Waits for the result panel, checks that it shows "ID:" followed by the found user's uid, and
     * taps invite.
     */
    private static void inviteFound(Activity search, AppUser found) {
        await(() -> search.findViewById(R.id.layoutResult).getVisibility() == View.VISIBLE);
        assertEquals("ID:" + found.getUid(), ((TextView) search.findViewById(R.id.txtResultUserId)).getText().toString());
        click(search, R.id.btnResultInvite);
    }

    /**
     * Leaves the invitee as the current user. It reads only the first entry of the list, the one
     * invitation each invitee gets in this test.
     */
    private static int invitedGroupId(AppUser invited) {
        AppManager.INSTANCE.setUser(invited);
        GroupInviteData invitations = call(cb -> NetworkManager.INSTANCE.getInvitationByUid(cb));
        return invitations.getInviteUserList().get(0).getGroupId();
    }

    @Test
    public void findsUsersByIdAndInvitesThemThroughTheGroupPickerOrStraight() {
        // other and third exist only to be found and invited; the last login makes user the
        // current user.
        AppUser other = loginNewUser(), third = loginNewUser();
        Group foreign = newGroupWithEvent("Foreign");
        AppUser user = loginNewUser();
        join(foreign, third, user);
        AppManager.INSTANCE.setUser(user);
        Group own = newGroupWithEvent("Own");
        syncAs(user);
        SearchUserActivity search = start(SearchUserActivity.class, new Intent(app(), SearchUserActivity.class));

        search(search, user.getUid());
        assertEquals(search.getString(R.string.invite_it_is_you), ShadowToast.getTextOfLatestToast().toString());
        // Searching one's own ID shows a toast and clears the field.
        assertEquals("", ((EditText) search.findViewById(R.id.edtUserID)).getText().toString());
        search(search, 999999);
        // The nobody-found toast comes after a request, hence the wait.
        await(() -> search.getString(R.string.invite_nobody_found).equals(ShadowToast.getTextOfLatestToast().toString()));
        ((EditText) search.findViewById(R.id.edtUserID)).setText("99999999999");
        // Eleven digits exceed an int, whose largest value, 2147483647, has ten; the result panel
        // must stay hidden.
        click(search, R.id.imgSearch);
        assertEquals(View.GONE, search.findViewById(R.id.layoutResult).getVisibility());

        search(search, other.getUid());
        inviteFound(search, other);
        Intent pick = shadowOf(search).getNextStartedActivity();
        // With no group extra, the invite opens the group list in mode 1, for picking.
        assertEquals(1, pick.getIntExtra("mode", 0));
        GroupListActivity list = start(GroupListActivity.class, pick);
        RecyclerView groups = list.findViewById(R.id.listRecyclerView);
        // Tapping the first row leaves the picker open; only the second row, the user's own group,
        // finishes it.
        click(row(groups, 0).findViewById(R.id.layoutGroupItem));
        assertFalse(list.isFinishing());
        click(row(groups, 1).findViewById(R.id.layoutGroupItem));
        assertTrue(list.isFinishing());
        // The picker's result is handed back to the search screen by hand, since Robolectric does
        // not route it between the two activities.
        shadowOf(search).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.invite_to, "Own"),
                ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // A successful invite hides the result panel and shows a toast.
        await(() -> search.findViewById(R.id.layoutResult).getVisibility() == View.GONE);
        assertEquals(search.getString(R.string.invite_successful), ShadowToast.getTextOfLatestToast().toString());
        assertEquals(own.getGroupId(), invitedGroupId(other));

        AppManager.INSTANCE.setUser(user);
        // Passing the user's own group as the "group" extra skips the picker: no activity starts
        // and the confirmation dialog comes straight away.
        SearchUserActivity straight = start(SearchUserActivity.class,
                new Intent(app(), SearchUserActivity.class).putExtra("group", user.getGroupMap().get(own.getGroupId())));
        search(straight, third.getUid());
        inviteFound(straight, third);
        assertNull(shadowOf(straight).getNextStartedActivity());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> straight.findViewById(R.id.layoutResult).getVisibility() == View.GONE);
        assertEquals(own.getGroupId(), invitedGroupId(third));

        // The toolbar's right button shares through a chooser that wraps a SEND intent.
        click(straight, R.id.toolbar_txtRightBtn);
        Intent chooser = shadowOf(straight).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
