/*
 * Checks the day dialog opened by tapping today on the calendar. Its card for the tapped date
 * lists the day's event; tapping that event starts EventInfoActivity with it, and the card's plus
 * starts CreateEventActivity for the same date. The group and event are made through the API
 * before the calendar opens. The last part replays an event captured before the group was left and
 * expects it back on the day and in the dialog's card.
 */
package com.prinolor.android.teamie.ui.views;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinolor.android.teamie.CalendarTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.CalendarDay;
import com.prinolor.android.teamie.data.entity.CalendarDayEvent;
import com.prinolor.android.teamie.data.entity.Event;
import com.prinolor.android.teamie.ui.activity.CreateEventActivity;
import com.prinolor.android.teamie.ui.activity.EventInfoActivity;
import com.prinolor.android.teamie.ui.activity.MainActivity;
import com.prinolor.android.teamie.utils.CalendarEventsManager;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DayPresentingDialogTest extends CalendarTestBase {

    @Test
    public void tappedDayShowsItsCardWhoseEventAndPlusOpenTheEventAndANewOneForThatDay() throws Exception {
        AppUser me = loginNewUser();
        int groupId = addGroup(me.getToken(), "Team", "FF8800").get("groupId").getAsInt();
        int eventId = addEvent(me.getToken(), groupId, "Standup", 9).get("eventId").getAsInt();
        MainActivity main = openCalendar().get();

        CDayView today = day(main, TODAY);
        click(today);
        DayPresentingDialog dialog = (DayPresentingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView cards = dialog.findViewById(R.id.dialogRecyclerView);
        // The tapped day's index in the month's data list is used as the card's adapter position.
        int position = today.getCMonthView().getPosition(today.getCMonthView().getMonthDataList(), today.getCalendarDay());
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(position);
        assertEquals(today.getCalendarDay().getDateDetailStr(), ((TextView) card.itemView.findViewById(R.id.dayTxtDateInfo)).getText());
        RecyclerView events = card.itemView.findViewById(R.id.dayEventListRecyclerView);
        // Exactly one event row, showing the event's content.
        assertEquals(1, events.getChildCount());
        assertEquals("Standup", ((TextView) events.getChildAt(0).findViewById(R.id.eventContent)).getText());

        click(events.getChildAt(0).findViewById(R.id.eventLayout));
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), info.getComponent().getClassName());
        // The extra carries the tapped CalendarDayEvent, whose id is the created event's.
        assertEquals(eventId, ((CalendarDayEvent) info.getSerializableExtra("calendarDayEvent")).getEventId());

        click(card.itemView.findViewById(R.id.dayAddEvent));
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), create.getComponent().getClassName());
        // The new event starts on the tapped date.
        assertEquals(TODAY, ((CalendarDay) create.getSerializableExtra("calendarDay")).getDateStr());

        // An answer of a sync that was underway when the group was left still shows the event, without its colour.
        Event late = CalendarEventsManager.INSTANCE.getEventId_event_map().get(eventId);
        api(me.getToken(), "group/leaveGroup", "{\"groupId\":" + groupId + "}");
        minutePasses();
        // After the minute's sync, the left group's event is gone from today.
        assertTrue(texts(day(main, TODAY)).isEmpty());
        DataSyncManager.INSTANCE.handleSyncEvents(List.of(late));
        // Runs queued work so the day view redraws before it is read.
        idle();
        assertEquals(List.of("Standup"), texts(day(main, TODAY)));
        click(day(main, TODAY));
        // The card is looked up again, as its rows were built anew.
        events = cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.dayEventListRecyclerView);
        assertEquals("Standup", ((TextView) events.getChildAt(0).findViewById(R.id.eventContent)).getText());
    }
}
