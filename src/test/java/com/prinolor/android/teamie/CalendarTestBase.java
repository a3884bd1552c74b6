/*
 * Helpers for calendar tests. They bring up the calendar the way the launch screen does, advance
 * the clock so the periodic sync runs, create groups and events through the server API, and find a
 * day cell and its visible event rows on the month page. openCalendar expects a saved user.
 * minutePasses then drives each later sync, and day, rows and texts read whatever the first
 * visible month page shows after those syncs.
 */
package com.prinolor.android.teamie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prinolor.android.teamie.ui.activity.MainActivity;
import com.prinolor.android.teamie.ui.views.CDayView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Calendar tests on a phone-sized screen: the month page needs a real height to show event rows. */
@Config(qualifiers = "w411dp-h891dp")
public abstract class CalendarTestBase extends AppTestBase {
    /**
     * Computed once, when the class loads, with the default locale and time zone. It uses the same
     * yyyyMMdd form that find compares against getDateStr().
     */
    protected static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** Starts the app as its launcher does for the saved user and returns the calendar after the first sync. */
    protected static ActivityController<MainActivity> openCalendar() throws Exception {
        // This first wait lets a sync that is already running finish before the launch screen
        // starts. The wait at the end covers the sync that follows opening MainActivity.
        awaitSync();
        ActivityController<? extends Activity> launching = launch();
        // The launch screen hands over to the next screen only after time passes. One simulated
        // second lets it do so, so getNextStartedActivity has an intent to return.
        passTime(1000);
        Intent next = shadowOf(launching.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The launch screen is taken through its lifecycle to destroy, so only the calendar stays
        // alive for the test.
        launching.pause().stop().destroy();
        awaitSync();
        return main;
    }

    /** Lets the one-minute sync timer run out and waits for the sync it starts. */
    protected static void minutePasses() {
        // Sixty-one seconds puts the clock one second past the minute, so the timer has surely
        // fired before the wait.
        passTime(61000);
        awaitSync();
    }

    protected static JsonObject addGroup(String token, String name, String colorHex) throws Exception {
        // The JSON is built by concatenation, so name and colorHex must not contain quotes or
        // backslashes. Permission is always 0.
        return api(token, "group/addGroup", "{\"name\":\"" + name + "\",\"colorHex\":\"" + colorHex + "\",\"permission\":0}").getAsJsonObject();
    }

    /** Adds an event of one hour from the given hour today. */
    protected static JsonObject addEvent(String token, int groupId, String content, int hour) throws Exception {
        // Starts from the current instant, and only the hour and minute are reset. For example, at
        // 09:41:27 with hour 14, the event runs from 14:00:27 to 15:00:27 today. Calendar is
        // lenient, so an hour of 24 or more rolls into a later day.
        Calendar begin = Calendar.getInstance();
        begin.set(Calendar.HOUR_OF_DAY, hour);
        begin.set(Calendar.MINUTE, 0);
        return api(token, "event/addEvent", "{\"groupId\":" + groupId + ",\"content\":\"" + content + "\",\"beginDateTime\":"
                + begin.getTimeInMillis() + ",\"endDateTime\":" + (begin.getTimeInMillis() + 3600000) + ",\"commentMode\":0}").getAsJsonObject();
    }

    /** The day view of the given yyyyMMdd date on the month page shown. */
    protected static CDayView day(MainActivity main, String dateStr) {
        // Only the first visible page is searched, so a date on a neighbouring month page gives
        // null.
        RecyclerView pages = main.findViewById(R.id.dateRecyclerView);
        LinearLayoutManager layout = (LinearLayoutManager) pages.getLayoutManager();
        return find(layout.findViewByPosition(layout.findFirstVisibleItemPosition()), dateStr);
    }

    /**
     * Depth-first search in child order that returns the first matching day cell. A view that is
     * not VISIBLE stops the search of its whole subtree, so hidden cells are never returned.
     */
    private static CDayView find(View view, String dateStr) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof CDayView && dateStr.equals(((CDayView) view).getCalendarDay().getDateStr())) {
            return (CDayView) view;
        }
        // The instanceof test runs on each pass, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CDayView found = find(((ViewGroup) view).getChildAt(i), dateStr);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The event rows a day view shows. */
    protected static List<TextView> rows(CDayView day) {
        List<TextView> rows = new ArrayList<>();
        // Only these seven slot ids are checked, in this order, so the list holds at most seven
        // rows, top slot first.
        for (int id : new int[]{R.id.txtWDayView1, R.id.txtWDayView2, R.id.txtWDayView3, R.id.txtWDayView4,
                R.id.txtWDayView5, R.id.txtWDayView6, R.id.txtWDayView7}) {
            if (day.findViewById(id).getVisibility() == View.VISIBLE) {
                rows.add(day.findViewById(id));
            }
        }
        return rows;
    }

    /**
     * Keeps the same top-to-bottom order as rows.
     */
    protected static List<String> texts(CDayView day) {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows(day)) {
            texts.add(row.getText().toString());
        }
        return texts;
    }
}
