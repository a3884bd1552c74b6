/*
 * Robolectric tests of the calendar screen covering the month grid, paging and the drawer. They
 * check that today's cell lists events in the group colour with a "+N" overflow count, that pages
 * move by month and the title jumps back, and that the drawer shows the user and their groups.
 * They also check that a group tapped in the drawer disappears from the month once the drawer
 * closes, and that a reopened calendar starts at this month. Data is created on the server with
 * the user's token before openCalendar, and the day cell helpers come from CalendarTestBase.
 */
package com.prinolor.android.teamie.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.navigation.NavigationView;
import com.prinolor.android.teamie.CalendarTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.Group;
import com.prinolor.android.teamie.ui.views.CDayView;
import com.prinolor.android.teamie.utils.AppManager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends CalendarTestBase {

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtTitleCurrentDate)).getText().toString();
    }

    /**
     * Formats the first day of the month shifted by offset months as English "MMM yyyy", so offset
     * 1 in March gives April's label. Setting the day to 1 first keeps month arithmetic away from
     * month ends.
     */
    private static String month(int offset) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DATE, 1);
        month.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(month.getTime());
    }

    @Test
    public void monthShowsTodayAndItsEventsInGroupColourPagesByMonthAndDrawerShowsUser() throws Exception {
        AppUser me = loginNewUser();
        // The group colour FF8800 is what every event row's background is expected to use.
        int groupId = addGroup(me.getToken(), "Team", "FF8800").get("groupId").getAsInt();
        int[] eventIds = new int[10];
        for (int i = 0; i < 10; i++) {
            eventIds[i] = addEvent(me.getToken(), groupId, "Event" + i, 8 + i).get("eventId").getAsInt();
        }
        // Storing Monday as firstDayOfWeek before opening makes the weekday header and the first
        // cell of today's week start on Monday.
        SPUtils.getInstance("appCache").put("firstDayOfWeek", String.valueOf(Calendar.MONDAY));
        MainActivity main = openCalendar().get();

        assertEquals(month(0), title(main));
        assertEquals(main.getString(R.string.monday_short), ((TextView) main.findViewById(R.id.txtWeekDay1)).getText());
        CDayView today = day(main, TODAY);
        assertTrue(today.getCalendarDay().getToday());
        assertEquals(Color.WHITE, ((TextView) today.findViewById(R.id.txtDayName)).getCurrentTextColor());
        Calendar firstShown = Calendar.getInstance();
        firstShown.setTime(((CDayView) ((View) today.getParent()).findViewById(R.id.dayViewZero)).getCalendarDay().getDate());
        assertEquals(Calendar.MONDAY, firstShown.get(Calendar.DAY_OF_WEEK));
        List<TextView> rows = rows(today);
        // More than one event row fits, and the rest are counted in txtMore. For example, 3 rows
        // shown out of 10 gives "+7".
        assertTrue(rows.size() > 1);
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("Event" + i, rows.get(i).getText().toString());
            assertEquals(Color.parseColor("#FF8800"), ((GradientDrawable) rows.get(i).getBackground()).getColor().getDefaultColor());
        }
        assertEquals("+" + (10 - rows.size()), ((TextView) today.findViewById(R.id.txtMore)).getText());
        // Deletes events rows.size()+1 through 9, so one event more than fits remains. With 3
        // rows, events 4 to 9 go, 4 remain, and after the refresh in minutePasses the label reads
        // "+1".
        for (int i = rows.size() + 1; i < 10; i++) {
            api(me.getToken(), "event/deleteEvent", "{\"eventId\":" + eventIds[i] + "}");
        }
        minutePasses();
        TextView more = day(main, TODAY).findViewById(R.id.txtMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("+1", more.getText());

        RecyclerView pages = main.findViewById(R.id.dateRecyclerView);
        // Scrolls one page width, then waits 2000 ms for the scroll to settle on the next month.
        pages.smoothScrollBy(pages.getWidth(), 0);
        passTime(2000);
        assertEquals(month(1), title(main));
        // Tapping the title returns to this month, which sits at position Integer.MAX_VALUE / 2 of
        // the page list.
        click(main, R.id.txtTitleCurrentDate);
        passTime(100);
        assertEquals(month(0), title(main));
        assertEquals(Integer.MAX_VALUE / 2, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
        // Paging forward still works after the jump back.
        pages.smoothScrollBy(pages.getWidth(), 0);
        passTime(2000);
        assertEquals(month(1), title(main));

        View drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
        assertEquals("ID:" + me.getUid(), ((TextView) drawer.findViewById(R.id.txtLoginUserId)).getText());
        // The drawer shows the user id and the connect-email label on its login button, and the
        // user's group in its list.
        assertEquals(main.getString(R.string.profile_connect_email), ((TextView) drawer.findViewById(R.id.btnLogin)).getText());
        RecyclerView groups = drawer.findViewById(R.id.groupRecyclerView);
        assertEquals("Team", ((TextView) groups.getChildAt(0).findViewById(R.id.txtGroupName)).getText());
    }

    @Test
    public void tappedGroupInDrawerIsHiddenFromTheMonthWhenTheDrawerCloses() throws Exception {
        AppUser me = loginNewUser();
        int hidden = addGroup(me.getToken(), "Work", "3366FF").get("groupId").getAsInt();
        int shown = addGroup(me.getToken(), "Home", "00AA00").get("groupId").getAsInt();
        addEvent(me.getToken(), hidden, "Meeting", 9);
        addEvent(me.getToken(), shown, "Dinner", 19);
        MainActivity main = openCalendar().get();
        // Before anything is hidden, today shows events from both groups.
        assertEquals(Arrays.asList("Meeting", "Dinner"), texts(day(main, TODAY)));

        DrawerLayout drawerLayout = main.findViewById(R.id.drawerLayout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        RecyclerView groups = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.groupRecyclerView);
        // Row 0 is Work. Tapping it removes Work from the current set, leaving only Home.
        click(groups.getChildAt(0).findViewById(R.id.layoutGroupItem));
        assertEquals(Arrays.asList(shown), Arrays.asList(AppManager.INSTANCE.getUser().getCurrentGroupIdSet().toArray()));
        // The month keeps both events while the drawer is open. It redraws only after the drawer
        // closes and the looper idles.
        assertEquals(Arrays.asList("Meeting", "Dinner"), texts(day(main, TODAY)));
        drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
        assertEquals(Arrays.asList("Dinner"), texts(day(main, TODAY)));

        // The right-hand area opens GroupInfoActivity for row 0's group, passed in the group
        // extra.
        click(groups.getChildAt(0).findViewById(R.id.layoutRightArea));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(hidden, ((Group) detail.getSerializableExtra("group")).getGroupId());
    }

    @Test
    public void calendarOpenedAgainAfterPagingStillStartsAtThisMonth() throws Exception {
        loginNewUser();
        MainActivity main = openCalendar().get();
        RecyclerView pages = main.findViewById(R.id.dateRecyclerView);
        // Pages forward first, so the next check shows a new MainActivity ignores the old page and
        // opens at this month with today marked.
        pages.smoothScrollBy(pages.getWidth(), 0);
        passTime(2000);
        assertEquals(month(1), title(main));

        MainActivity again = start(MainActivity.class, new Intent(app(), MainActivity.class));
        idle();
        assertEquals(month(0), title(again));
        assertTrue(day(again, TODAY).getCalendarDay().getToday());
    }
}
