/*
 * Checks the once-a-minute sync against the server's API. A second member's invitation raises the
 * invite dialog. After the user accepts, that member's new events, group rename and colour change,
 * deleted events and the user's own profile change reach the local database, the month grid and
 * the drawer. Removal from the group clears its events. The second test checks that sync waits
 * while the app is in the background or offline, and catches up in the following minute once both
 * are cleared.
 */
package com.prinolor.android.teamie.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.prinolor.android.teamie.CalendarTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.db.DBManager;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.Event;
import com.prinolor.android.teamie.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataSyncManagerTest extends CalendarTestBase {

    /** Another member: a fresh account's {uid, token} on the stand-in. */
    private static JsonObject otherMember() throws Exception {
        // Builds a unique account name from nanoTime so repeated calls never clash, and returns
        // the "user" object of the reply.
        return api(null, "user/registerViaAccount", "{\"account\":\"b" + System.nanoTime() + "\",\"pwd\":\"secret\"}")
                .getAsJsonObject().getAsJsonObject("user");
    }

    /**
     * Collects the content of every stored event over the whole range, from 0 to Long.MAX_VALUE.
     */
    private static List<String> stored() {
        List<String> contents = new ArrayList<>();
        for (Event event : DBManager.INSTANCE.getEventsWithRange(0, Long.MAX_VALUE)) {
            contents.add(event.getContent());
        }
        return contents;
    }

    @Test
    public void everyMinuteSyncBringsGroupAndEventChangesOfOtherMembersOntoTheMonth() throws Exception {
        AppUser me = loginNewUser();
        MainActivity main = openCalendar().get();
        String other = otherMember().get("token").getAsString();
        int groupId = addGroup(other, "Team", "3366FF").get("groupId").getAsInt();
        // The other member makes the invitation, so the sync has something to find.
        api(other, "group/inviteUser", "{\"groupId\":" + groupId + ",\"inviteUid\":" + me.getUid() + "}");

        minutePasses();
        AlertDialog invitation = AppManager.INSTANCE.getGroupInviteDialog();
        assertTrue(invitation.isShowing());
        assertEquals(main.getString(R.string.toast_pending_invitation), ((TextView) invitation.findViewById(android.R.id.message)).getText());

        // The invitation id is read from the user's first pending invitation, and type 1 accepts
        // it straight through the API.
        int invitationId = api(me.getToken(), "group/getInvitationByUid", null).getAsJsonObject()
                .getAsJsonArray("inviteUserList").get(0).getAsJsonObject().get("id").getAsInt();
        api(me.getToken(), "group/optInvitation", "{\"invitationId\":" + invitationId + ",\"type\":1}");
        int review = addEvent(other, groupId, "Review", 9).get("eventId").getAsInt();
        minutePasses();
        assertEquals(Collections.singletonList("Review"), texts(day(main, TODAY)));
        // The row's background takes the group's colour, 3366FF.
        assertEquals(Color.parseColor("#3366FF"), ((GradientDrawable) rows(day(main, TODAY)).get(0).getBackground()).getColor().getDefaultColor());
        // The one event added since joining gives event version 1.
        assertEquals(1, AppManager.INSTANCE.getUser().groupWithId(groupId).getEventVersionCode());

        api(other, "group/updateGroup", "{\"groupId\":" + groupId + ",\"name\":\"Team2\",\"colorHex\":\"00AA00\"}");
        api(other, "event/deleteEvent", "{\"eventId\":" + review + "}");
        addEvent(other, groupId, "Retro", 10);
        api(me.getToken(), "user/updateUser", "{\"name\":\"Ann\"}");
        minutePasses();
        assertEquals(Collections.singletonList("Retro"), stored());
        assertEquals(Collections.singletonList("Retro"), texts(day(main, TODAY)));
        assertEquals(Color.parseColor("#00AA00"), ((GradientDrawable) rows(day(main, TODAY)).get(0).getBackground()).getColor().getDefaultColor());
        RecyclerView groups = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.groupRecyclerView);
        assertEquals("Team2", ((TextView) groups.getChildAt(0).findViewById(R.id.txtGroupName)).getText());
        // The version goes from 1 to 3 over Review's delete and Retro's add.
        assertEquals(3, AppManager.INSTANCE.getUser().groupWithId(groupId).getEventVersionCode());
        // The user's own rename, made only through the API, is picked up by the sync too.
        assertEquals("Ann", AppManager.INSTANCE.getUser().getName());

        api(other, "group/removeUserFromGroup", "{\"groupId\":" + groupId + ",\"removeUid\":" + me.getUid() + "}");
        minutePasses();
        assertTrue(AppManager.INSTANCE.getUser().getGroupIdList().isEmpty());
        assertTrue(stored().isEmpty());
        assertTrue(texts(day(main, TODAY)).isEmpty());
    }

    @Test
    public void syncWaitsWhileTheAppIsInTheBackgroundAndAfterFailingOfflineTriesAgainTheNextMinute() throws Exception {
        // Earlier tests in this JVM leave their activities started: count started activities from
        // none, as in a new process, so that stopping the calendar puts the app in the background.
        Field instance = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl").getDeclaredField("INSTANCE");
        // The singleton and its counter are not public, so both are reached by reflection.
        instance.setAccessible(true);
        Field foregroundCount = instance.getType().getDeclaredField("mForegroundCount");
        foregroundCount.setAccessible(true);
        foregroundCount.setInt(instance.get(null), 0);
        AppUser me = loginNewUser();
        int groupId = addGroup(me.getToken(), "Team", "3366FF").get("groupId").getAsInt();
        ActivityController<MainActivity> main = openCalendar();
        addEvent(me.getToken(), groupId, "Lunch", 12);

        // With the calendar stopped, the minute passes without a sync, so no event is stored.
        main.pause().stop();
        minutePasses();
        assertTrue(stored().isEmpty());
        main.start().resume();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the minute's sync stores nothing.
        minutePasses();
        assertTrue(stored().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        minutePasses();
        // Back online, the very next minute stores the event and shows it on today.
        assertEquals(Arrays.asList("Lunch"), stored());
        assertEquals(Arrays.asList("Lunch"), texts(day(main.get(), TODAY)));
    }
}
