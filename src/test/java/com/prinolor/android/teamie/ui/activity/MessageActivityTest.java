/*
 * Drives the invitation flow end to end through the real activities. A group owner invites a
 * second user, the calendar's minute check raises the invite dialog kept in AppManager, and
 * accepting it opens the messages list. The test then accepts one invitation and refuses another
 * from the list rows, and pulls the list to load a newer invitation. Last, a freshly started
 * calendar must host the dialog once the first calendar is destroyed. Because invite switches
 * AppManager's current user, every step after it runs as the invited user.
 */
package com.prinolor.android.teamie.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.Group;
import com.prinolor.android.teamie.data.networking.NetworkManager;
import com.prinolor.android.teamie.utils.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.eventsOf;
import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.newGroupWithEvent;
import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.row;
import static com.prinolor.android.teamie.ui.activity.GroupInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageActivityTest extends AppTestBase {

    /**
     * Sends the invitation as the owner, then makes the invitee the current user again, so every
     * later request in the test is made as the invited user.
     */
    private static void invite(AppUser owner, AppUser user, Group group) {
        AppManager.INSTANCE.setUser(owner);
        call(cb -> NetworkManager.INSTANCE.inviteUser(user.getUid(), group.getGroupId(), cb));
        AppManager.INSTANCE.setUser(user);
    }

    /**
     * Pulls the list down as a finger does. The spinner's settling animation ends in a draw, which
     * Robolectric does not make, so its end is delivered to the spinner here.
     */
    private static void pull(ViewGroup layout) throws Exception {
        // All events share one down time. The loop sends a DOWN at y 10 and a MOVE every 40 pixels
        // up to 650, 17 events in all, so the finger travels 640 pixels before the UP lets go.
        long time = SystemClock.uptimeMillis();
        for (int y = 10; y <= 650; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 650, 0));
        // Gives the release animation a second of clock before its end is forced below.
        passTime(1000);
        // onAnimationEnd is not public on View, so it is reached by reflection and made
        // accessible, then called on each ImageView child, which is the spinner.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void syncFindsInvitationsWhichAreAcceptedOrRefusedAndReloaded() throws Exception {
        // The owner logs in first and creates the three groups; the second login makes the invitee
        // the current user.
        AppUser owner = loginNewUser();
        Group accepted = newGroupWithEvent("Choir"), refused = newGroupWithEvent("Chess"), later = newGroupWithEvent("Chores");
        AppUser user = loginNewUser();
        invite(owner, user, accepted);
        invite(owner, user, refused);
        // Clears any dialog left from earlier, so the wait below passes only once this calendar
        // has built a new one.
        AppManager.INSTANCE.setGroupInviteDialog(null);
        ActivityController<MainActivity> calendar = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        MainActivity main = calendar.get();
        // A minute of clock lets the calendar's periodic invitation check run.
        passTime(60 * 1000);
        await(() -> AppManager.INSTANCE.getGroupInviteDialog() != null && AppManager.INSTANCE.getGroupInviteDialog().isShowing());
        click(AppManager.INSTANCE.getGroupInviteDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        MessageActivity messages = start(MessageActivity.class, shadowOf(main).getNextStartedActivity());

        RecyclerView list = messages.findViewById(R.id.listRecyclerView);
        // Two rows are expected, Choir and Chess; Chores has not been invited yet.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(messages.getString(R.string.messages_invite_join, "Choir"), text(row(list, 0), R.id.txtMessageContent));
        click(row(list, 0).findViewById(R.id.btnAgree));
        // Waits until the agreed row is gone and the accepted group's events hold exactly one
        // entry.
        await(() -> list.getAdapter().getItemCount() == 1 && eventsOf(accepted.getGroupId()).size() == 1);
        assertTrue(user.getGroupIdList().contains(accepted.getGroupId()));
        assertEquals(messages.getString(R.string.messages_invite_join, "Chess"), text(row(list, 0), R.id.txtMessageContent));
        click(row(list, 0).findViewById(R.id.btnRefuse));
        await(() -> list.getAdapter().getItemCount() == 0);
        // Waits for the sync to settle before checking that the refused group never joined the
        // user's groups.
        awaitSync();
        assertFalse(user.getGroupIdList().contains(refused.getGroupId()));

        // Chores is invited only after the list was loaded, so it can reach the list only through
        // the pull to refresh.
        invite(owner, user, later);
        pull(messages.findViewById(R.id.listSwipeRefreshLayout));
        await(() -> list.getAdapter().getItemCount() == 1);
        // pull forces the spinner's animation end, so a refreshing flag still set here would come
        // from the activity itself.
        assertFalse(((SwipeRefreshLayout) messages.findViewById(R.id.listSwipeRefreshLayout)).isRefreshing());
        assertEquals(messages.getString(R.string.messages_invite_join, "Chores"), text(row(list, 0), R.id.txtMessageContent));

        // The calendar that built the dialog is closed: the next calendar shows the dialog on itself.
        calendar.pause().stop().destroy();
        MainActivity again = start(MainActivity.class, new Intent(app(), MainActivity.class));
        passTime(60 * 1000);
        await(() -> AppManager.INSTANCE.getGroupInviteDialog() != null && AppManager.INSTANCE.getGroupInviteDialog().isShowing());
        // The dialog's context may be wrapped, so base contexts are unwrapped until the Activity
        // is reached; that Activity must be the new calendar.
        Context host = AppManager.INSTANCE.getGroupInviteDialog().getContext();
        while (!(host instanceof Activity)) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        assertSame(again, host);
    }
}
