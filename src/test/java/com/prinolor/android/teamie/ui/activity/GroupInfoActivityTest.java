/*
 * Robolectric tests that drive the group detail screen through three flows: creating a group from
 * the drawer, an owner managing members and settings before disbanding the group, and a member who
 * can only set a personal colour before leaving. The helpers build state on the server through
 * NetworkManager callbacks wrapped by call. They switch AppManager's current user so each request
 * runs as the right person, then sync the local database before any screen opens. AppManager's
 * user is shared global state, so the order of setUser calls decides who each request acts as. UI
 * steps use the latest shown dialog and laid-out RecyclerView rows, and await polls for
 * asynchronous results.
 */
package com.prinolor.android.teamie.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.db.DBManager;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.Event;
import com.prinolor.android.teamie.data.entity.Group;
import com.prinolor.android.teamie.data.entity.results.GroupInviteData;
import com.prinolor.android.teamie.data.networking.NetworkManager;
import com.prinolor.android.teamie.ui.views.ColorsDialog;
import com.prinolor.android.teamie.ui.views.SelectionsDialog;
import com.prinolor.android.teamie.utils.AppManager;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupInfoActivityTest extends AppTestBase {

    /** The row a list shows at the position, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        // A fixed 480x1600 measure and layout pass makes the RecyclerView bind its view holders.
        // Without it findViewHolderForAdapterPosition returns null and the itemView access throws.
        // The position must also belong to a row that fits in those 1600 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void pickColour(int index) {
        // Relies on the colour dialog being the most recently shown dialog. The index is the
        // adapter position in its colour list, and the tests expect index 0 to be DADEF5.
        Dialog colours = ShadowDialog.getLatestDialog();
        assertTrue(colours instanceof ColorsDialog && colours.isShowing());
        click(row(colours.findViewById(R.id.dialogRecyclerView), index).findViewById(R.id.itemColorView));
    }

    static void select(int selectionId) {
        // The selectionId is the view id of one option in the selection dialog, such as
        // txtSelection1 or txtSelection2, not a position.
        Dialog selections = ShadowDialog.getLatestDialog();
        assertTrue(selections instanceof SelectionsDialog && selections.isShowing());
        click(selections.findViewById(selectionId));
    }

    /** A group of the current user made through NetworkManager, and one event in it. */
    static Group newGroupWithEvent(String name) {
        // The group is created as whichever user AppManager holds, so callers log that user in
        // first. 7ACEF8 is the shared colour that the member test later expects to stay unchanged.
        Group group = call(cb -> NetworkManager.INSTANCE.addGroup(new Group("7ACEF8", null, "", 0, 0, new ArrayList<>(), name, 0, 0, 0, 0, ""), cb));
        long start = System.currentTimeMillis();
        // The event spans one hour (3600000 ms) starting now, so it falls on today and eventsOf
        // finds it after a sync.
        call(cb -> NetworkManager.INSTANCE.addEvent(new Event(null, null, null, group.getGroupId(), name + " meets", false, start, start + 3600000, null, 0, null, null, null, null), cb));
        return group;
    }

    /** The inviter invites the user to the group and the user accepts, each through NetworkManager as themselves. */
    static void join(Group group, AppUser inviter, AppUser user) {
        // Each request runs as AppManager's current user, so the user is switched before the
        // invite and again before accepting.
        AppManager.INSTANCE.setUser(inviter);
        call(cb -> NetworkManager.INSTANCE.inviteUser(user.getUid(), group.getGroupId(), cb));
        AppManager.INSTANCE.setUser(user);
        // Taking item 0 assumes this invitation is the user's only pending one. The 1 passed to
        // optInvitation is the answer that accepts it.
        GroupInviteData invitations = call(cb -> NetworkManager.INSTANCE.getInvitationByUid(cb));
        call(cb -> NetworkManager.INSTANCE.optInvitation(invitations.getInviteUserList().get(0).getId(), 1, cb));
    }

    static void syncAs(AppUser user) {
        // fetchIfCould syncs for the current user, so the user is set first. awaitSync blocks
        // until the sync finishes, so later DBManager reads see the fetched data.
        AppManager.INSTANCE.setUser(user);
        DataSyncManager.INSTANCE.fetchIfCould();
        awaitSync();
    }

    static List<Event> eventsOf(int groupId) {
        // Reads events over the whole long range and then filters by group in place, so removeIf
        // needs the returned list to be modifiable.
        List<Event> events = DBManager.INSTANCE.getEventsWithRange(Long.MIN_VALUE, Long.MAX_VALUE);
        events.removeIf(event -> event.getGroupId() != groupId);
        return events;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newGroupFromTheDrawerNeedsNameAndColourAndIsListed() {
        AppUser user = loginNewUser();
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        View drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
        click(drawer.findViewById(R.id.imgAddGroup));
        // The drawer's add button starts the screen with no group extra, which puts it in create
        // mode.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNull(intent.getSerializableExtra("group"));
        GroupInfoActivity info = start(GroupInfoActivity.class, intent);

        // Saving with an empty name only shows the name placeholder toast. Once a name is set,
        // saving without a colour shows the colour placeholder instead.
        click(info, R.id.toolbar_txtRightBtn);
        assertEquals(info.getString(R.string.group_name_placeholder), ShadowToast.getTextOfLatestToast().toString());
        ((EditText) info.findViewById(R.id.edtGroupName)).setText("Choir");
        click(info, R.id.toolbar_txtRightBtn);
        assertEquals(info.getString(R.string.group_color_placeholder), ShadowToast.getTextOfLatestToast().toString());
        pickColour(0);
        // Colour index 0 is applied to the swatch as #DADEF5, the same hex later stored on the
        // group.
        assertEquals(Color.parseColor("#DADEF5"),
                ((GradientDrawable) info.findViewById(R.id.groupColor).getBackground()).getColor().getDefaultColor());
        click(info, R.id.permissionLayout);
        // The second permission option means administrator, and it is saved as permission 1
        // (checked below).
        select(R.id.txtSelection2);
        assertEquals(info.getString(R.string.administrator), ((TextView) info.findViewById(R.id.txtPermission)).getText().toString());

        click(info, R.id.toolbar_txtRightBtn);
        // The group is added asynchronously, so the test waits for it to reach the user's group
        // list before reading it.
        await(() -> user.getGroupIdList().size() == 1);
        Group group = user.getGroupMap().get(user.getGroupIdList().get(0));
        assertEquals("Choir", group.getName());
        assertEquals("DADEF5", group.getColorHex());
        assertEquals(1, group.getPermission());
        assertTrue(info.isFinishing());
        RecyclerView groups = drawer.findViewById(R.id.groupRecyclerView);
        assertEquals("Choir", ((TextView) row(groups, 0).findViewById(R.id.txtGroupName)).getText().toString());
        // A newly created group is also put into the set of groups the calendar currently shows.
        assertTrue(user.getCurrentGroupIdSet().contains(group.getGroupId()));
    }

    @Test
    public void ownerManagesTheGroupAndItsMembersThenDisbandsIt() {
        // The owner logs in last, so the owner is AppManager's current user when newGroupWithEvent
        // creates the group.
        AppUser b = loginNewUser(), c = loginNewUser(), owner = loginNewUser();
        Group group = newGroupWithEvent("Band");
        join(group, owner, b);
        join(group, owner, c);
        // The sync as the owner fills the local database, which is what lets eventsOf count the
        // group's event.
        syncAs(owner);
        assertEquals(1, eventsOf(group.getGroupId()).size());
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        RecyclerView groups = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.groupRecyclerView);
        // The right-hand area of a drawer row opens the detail screen for that row's group.
        click(row(groups, 0).findViewById(R.id.layoutRightArea));
        GroupInfoActivity info = start(GroupInfoActivity.class, shadowOf(main).getNextStartedActivity());

        RecyclerView members = info.findViewById(R.id.groupMemberRecyclerView);
        // Three members are expected: the owner, b and c. The owner is in row 0 with the owner
        // role, and b in row 1 has no role shown.
        await(() -> members.getAdapter().getItemCount() == 3);
        assertEquals("ID:" + owner.getUid(), text(row(members, 0), R.id.gInfoUserId));
        assertEquals(info.getString(R.string.owner), text(row(members, 0), R.id.gInfoUserRole));
        assertEquals(View.GONE, row(members, 1).findViewById(R.id.gInfoUserRole).getVisibility());
        // Row 2 is c. The first option makes c an administrator, and the list reorders so c moves
        // up to row 1 above b.
        click(row(members, 2).findViewById(R.id.gInfoUserOpt));
        select(R.id.txtSelection1);
        await(() -> text(row(members, 1), R.id.gInfoUserId).equals("ID:" + c.getUid()));
        assertEquals(info.getString(R.string.administrator), text(row(members, 1), R.id.gInfoUserRole));
        // The first option on the now-administrator c turns the role off again, so its role label
        // is hidden.
        click(row(members, 1).findViewById(R.id.gInfoUserOpt));
        select(R.id.txtSelection1);
        await(() -> row(members, 1).findViewById(R.id.gInfoUserRole).getVisibility() == View.GONE);
        // Row 2 is now b. The second option removes b after the confirm dialog, leaving two
        // members and a count label of (2).
        click(row(members, 2).findViewById(R.id.gInfoUserOpt));
        select(R.id.txtSelection2);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> members.getAdapter().getItemCount() == 2);
        assertEquals("ID:" + c.getUid(), text(row(members, 1), R.id.gInfoUserId));
        assertEquals("(2)", ((TextView) info.findViewById(R.id.txtMemberCount)).getText().toString());

        EditText name = info.findViewById(R.id.edtGroupName);
        name.setText("Big Band");
        // The IME done action submits the rename. There is no separate save button when editing an
        // existing group.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> owner.getGroupMap().get(group.getGroupId()).getName().equals("Big Band"));
        click(info, R.id.colorLayout);
        pickColour(0);
        await(() -> owner.getGroupMap().get(group.getGroupId()).getColorHex().equals("DADEF5"));
        click(info, R.id.permissionLayout);
        select(R.id.txtSelection2);
        await(() -> owner.getGroupMap().get(group.getGroupId()).getPermission() == 1);
        // The imgIntite button hands the group on to SearchUserActivity, in the group extra, to
        // find someone to invite.
        click(info, R.id.imgIntite);
        Intent invite = shadowOf(info).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(group.getGroupId(), ((Group) invite.getSerializableExtra("group")).getGroupId());

        // For the owner, the first option of the toolbar menu is disband. After confirming, the
        // screen finishes, the group leaves the user and the drawer, and its events leave the
        // local database.
        click(info, R.id.toolbar_txtRightImg);
        assertEquals(info.getString(R.string.group_disband), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtSelection1));
        select(R.id.txtSelection1);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await(info::isFinishing);
        assertTrue(owner.getGroupIdList().isEmpty());
        assertEquals(0, groups.getAdapter().getItemCount());
        assertTrue(eventsOf(group.getGroupId()).isEmpty());
    }

    @Test
    public void memberSetsOwnColourOnlyAndLeaves() {
        // The owner is logged in while the group is created, and the member is logged in
        // afterwards.
        AppUser owner = loginNewUser();
        Group group = newGroupWithEvent("Crew");
        AppUser member = loginNewUser();
        join(group, owner, member);
        syncAs(member);
        // The screen is opened with the member's local copy of the group, as synced above.
        Intent detail = new Intent(app(), GroupInfoActivity.class).putExtra("group", member.getGroupMap().get(group.getGroupId()));
        // Offline, the members are tried again every 3 s while the screen is open, and no more once it is closed.
        setOnline(false);
        GroupInfoActivity info = start(GroupInfoActivity.class, detail);
        // A second screen is opened and destroyed right away, to show that a closed screen stops
        // retrying.
        ActivityController<GroupInfoActivity> closed = Robolectric.buildActivity(GroupInfoActivity.class, detail).setup();
        closed.pause().stop().destroy();
        setOnline(true);
        // Passing 3000 ms after going back online lets the open screen's retry load both members.
        passTime(3000);
        await(() -> ((RecyclerView) info.findViewById(R.id.groupMemberRecyclerView)).getAdapter().getItemCount() == 2);
        // Even after a completed member-list request, the destroyed screen's list still has no
        // rows.
        call(cb -> NetworkManager.INSTANCE.getGroupUserList(group.getGroupId(), cb));
        assertEquals(0, ((RecyclerView) closed.get().findViewById(R.id.groupMemberRecyclerView)).getAdapter().getItemCount());
        // A member cannot rename the group or invite others, and tapping permission opens no
        // selection dialog.
        assertEquals(InputType.TYPE_NULL, ((EditText) info.findViewById(R.id.edtGroupName)).getInputType());
        assertEquals(View.GONE, info.findViewById(R.id.imgIntite).getVisibility());
        click(info, R.id.permissionLayout);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectionsDialog);

        click(info, R.id.colorLayout);
        // A member's colour pick is stored as a customised colour, while the shared colour stays
        // 7ACEF8.
        pickColour(0);
        await(() -> "DADEF5".equals(member.getGroupMap().get(group.getGroupId()).getCustomizedColorHex()));
        assertEquals("7ACEF8", member.getGroupMap().get(group.getGroupId()).getColorHex());

        // For a member, the first option of the toolbar menu is leave rather than disband.
        click(info, R.id.toolbar_txtRightImg);
        assertEquals(info.getString(R.string.group_leave), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtSelection1));
        select(R.id.txtSelection1);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> member.getGroupIdList().isEmpty());
        // Leaving also removes the group's events from the local database.
        assertTrue(eventsOf(group.getGroupId()).isEmpty());
        // The test switches to the owner to query the server. The explicit type witness is needed
        // because call is generic and its result is used with size(). One member, the owner,
        // remains.
        AppManager.INSTANCE.setUser(owner);
        assertEquals(1, GroupInfoActivityTest.<List<?>>call(cb -> NetworkManager.INSTANCE.getGroupUserList(group.getGroupId(), cb)).size());
    }
}
