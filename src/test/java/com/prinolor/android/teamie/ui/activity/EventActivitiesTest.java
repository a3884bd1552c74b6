/*
 * Tests of the event screens: creating an event through CreateEventActivity and the group picker,
 * editing and deleting an event from EventInfoActivity, the detail list of comments, and writing
 * comments with images in EventCommentActivity. Setup goes straight through NetworkManager via
 * call. DataSyncManager is then told of the change or synced, so the local calendar data match the
 * server. Screens are started with intents built as the app builds them, and results from child
 * screens are handed back by hand with receiveResult. Checks read what the screens show and the
 * latest toast, the server's data (serverEvents, comments) and the June 2030 month data that
 * CalendarEventsManager holds (dayEvents). Users are switched by logout and login, and most
 * helpers act as whoever is logged in.
 */
package com.prinolor.android.teamie.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.CalendarDayEvent;
import com.prinolor.android.teamie.data.entity.CalendarMonth;
import com.prinolor.android.teamie.data.entity.Event;
import com.prinolor.android.teamie.data.entity.EventComment;
import com.prinolor.android.teamie.data.entity.Group;
import com.prinolor.android.teamie.data.entity.InviteUser;
import com.prinolor.android.teamie.data.entity.results.GroupInviteData;
import com.prinolor.android.teamie.data.networking.NetworkManager;
import com.prinolor.android.teamie.utils.AppManager;
import com.prinolor.android.teamie.utils.CalendarEventsManager;
import com.prinolor.android.teamie.utils.CalendarUtils;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New, edited and deleted events, the event detail and comments with images. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventActivitiesTest extends AppTestBase {

    @Test
    public void newEventIsSavedInAPickedGroupAndShownOnEachDayItSpans() {
        // other owns a group with permission 1. me owns "mine" and is joined to other's group.
        // join ends logged in as the member, so me is current for the rest of the test.
        AppUser other = loginNewUser();
        int adminsOnly = addGroup("admins only", 1);
        AppUser me = loginNewUser();
        addGroup("mine", 0);
        join(other, adminsOnly, me);

        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.imgAddEvent);
        CreateEventActivity create = start(CreateEventActivity.class, shadowOf(main).getNextStartedActivity());
        // Saving with no content is refused before anything else is checked.
        click(create, R.id.toolbar_txtRightBtn);
        assertToast(R.string.event_enter_sth_placeholder);
        ((EditText) create.findViewById(R.id.edtEventContent)).setText("Trip");
        // With the start set to June 10, 2020, the end picker's minimum date must equal the start
        // date. This shows the end cannot be picked before the start.
        pick(create, R.id.txtStartDate, 2020, 10);
        click(create, R.id.txtEndDate);
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(end.getDatePicker().getMinDate());
        assertEquals(List.of(2020, Calendar.JUNE, 10), List.of(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DATE)));
        end.dismiss();
        // The three-argument pick puts the start back in 2030.
        pick(create, R.id.txtStartDate, 10);
        // The start is June 10 at 15:00 and the end June 10 at 10:00, so the end is earlier and
        // the save is refused. Moving the end to June 12 at 11:00 passes that check, which leaves
        // the missing group as the next refusal.
        pick(create, R.id.txtStartTime, 15);
        pick(create, R.id.txtEndDate, 10);
        pick(create, R.id.txtEndTime, 10);
        click(create, R.id.toolbar_txtRightBtn);
        assertToast(R.string.toast_end_time_cant_be_earlier_than_start_time);
        pick(create, R.id.txtEndDate, 12);
        pick(create, R.id.txtEndTime, 11);
        click(create, R.id.toolbar_txtRightBtn);
        assertToast(R.string.please_select_group);

        // The refusal for the missing group also opened the group picker, in mode 2.
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertEquals(2, picker.getIntExtra("mode", 0));
        GroupListActivity groups = start(GroupListActivity.class, picker);
        RecyclerView list = groups.findViewById(R.id.listRecyclerView);
        // Tapping a group where me is only a member of an admins-only group does not close the
        // picker. Tapping me's own group does.
        click(row(list, "admins only"));
        assertFalse(groups.isFinishing());
        click(row(list, "mine"));
        // The result is handed back by hand so that CreateEventActivity takes the picked group.
        shadowOf(create).receiveResult(picker, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertEquals("mine", text(create.getWindow().getDecorView(), R.id.txtChoiceGroupName));
        click(create, R.id.layoutWhoCanComment);
        // The second choice for who can comment is what gives commentMode 1 below.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection2));
        click(create, R.id.toolbar_txtRightBtn);
        await(create::isFinishing);

        // Times are compared in whole minutes (ms / 60000), so seconds from the pickers do not
        // matter.
        Event saved = CalendarEventsManager.INSTANCE.eventWithCalendarDayEvent(dayEvents(11).get(0));
        assertEquals("Trip", saved.getContent());
        assertEquals(at(10, 15).getTime() / 60000, saved.getBeginDateTime() / 60000);
        assertEquals(at(12, 11).getTime() / 60000, saved.getEndDateTime() / 60000);
        assertEquals(1, (int) saved.getCommentMode());
        // Days 9 to 13 are checked, and only 10, 11 and 12 must list the event: each day from
        // begin to end, inclusive.
        for (int day = 9; day <= 13; day++) {
            assertEquals(day >= 10 && day <= 12, dayEvents(day).stream().anyMatch(e -> e.getEventId() == saved.getEventId()));
        }
    }

    @Test
    public void plainMemberEditsOwnEventAndTheOwnerDeletesItFromTheCalendar() {
        AppUser owner = loginNewUser();
        int group = addGroup("plans", 0);
        // The owner makes the group and a new user joins it. join leaves that member logged in, so
        // the member adds the June 5 event and is its author.
        join(owner, group, loginNewUser());
        addEvent(group, "Meeting", 5, 1);
        EventInfoActivity info = start(EventInfoActivity.class, detail(dayEvents(5).get(0)));
        // For the author, the first option of the toolbar menu is edit.
        click(info, R.id.toolbar_txtRightImg);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection1));
        Intent edit = shadowOf(info).getNextStartedActivity();

        // Saving without changes must finish without opening any new dialog, which assertSame
        // checks against the dialog shown before the tap.
        CreateEventActivity unchanged = start(CreateEventActivity.class, edit);
        Dialog shown = ShadowDialog.getLatestDialog();
        click(unchanged, R.id.toolbar_txtRightBtn);
        assertTrue(unchanged.isFinishing());
        assertSame(shown, ShadowDialog.getLatestDialog());

        CreateEventActivity changed = start(CreateEventActivity.class, edit);
        ((EditText) changed.findViewById(R.id.edtEventContent)).setText("Meeting moved");
        // The end moves first. Starting June 5 at 12:00, moving the start first would leave an end
        // of June 5 at 14:00 before a start of June 6 at 12:00.
        pick(changed, R.id.txtEndDate, 6);
        pick(changed, R.id.txtStartDate, 6);
        click(changed, R.id.toolbar_txtRightBtn);
        await(changed::isFinishing);
        assertTrue(dayEvents(5).isEmpty());
        assertEquals("Meeting moved", CalendarEventsManager.INSTANCE.eventWithCalendarDayEvent(dayEvents(6).get(0)).getContent());
        // The server keeps the exact millisecond of June 6 at 12:00.
        assertEquals(at(6, 12).getTime(), serverEvents(group).get(0).getBeginDateTime());

        // As owner but not author, the menu offers only Delete, with the second choice hidden.
        login(owner);
        EventInfoActivity ownerInfo = start(EventInfoActivity.class, detail(dayEvents(6).get(0)));
        click(ownerInfo, R.id.toolbar_txtRightImg);
        assertEquals("Delete", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtSelection1));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection2).getVisibility());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection1));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(ownerInfo::isFinishing);
        assertTrue(dayEvents(6).isEmpty());
        // Deletion keeps the event on the server with status 1, and version 0 still returns it.
        assertEquals(1, (int) serverEvents(group).get(0).getStatus());
    }

    @Test
    public void eventDetailShowsTopCommentsFirstWithTheirAuthorsAndHidesAddFromPlainMembers() {
        AppUser owner = loginNewUser();
        // The name is set so that the comment row can show the author as Olga.
        call(cb -> NetworkManager.INSTANCE.updateUserName("Olga", cb));
        int group = addGroup("detail", 0);
        Event event = addEvent(group, "Launch", 20, 1);
        comment(event, "first");
        EventComment second = comment(event, "second");
        // Type 1 puts the later comment above the earlier one in the list.
        second.setType(1);
        call(cb -> NetworkManager.INSTANCE.updateEventCommentType(second, cb));
        AppUser member = loginNewUser();
        join(owner, group, member);

        EventInfoActivity info = start(EventInfoActivity.class, detail(dayEvents(20).get(0)));
        // The author's name can show only once the owner is in the users map.
        await(() -> DataSyncManager.INSTANCE.getUsers().containsKey(owner.getUid()));
        RecyclerView list = info.findViewById(R.id.eventInfoRecyclerView);
        // Row 0 is the event itself, and the comments start at row 1.
        assertEquals("Launch", text(row(list, 0), R.id.txtEventInfoContent));
        assertEquals("second", text(row(list, 1), R.id.txtCommentContent));
        assertEquals("Olga", text(row(list, 1), R.id.txtCommentName));
        assertEquals("ID:" + owner.getUid(), text(row(list, 1), R.id.txtCommentUid));
        assertEquals("first", text(row(list, 2), R.id.txtCommentContent));
        // For a plain member in this group (commentMode 1), the comment options, the add button
        // and the toolbar menu are all hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.imgCommentOpt).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.imgAddComment).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.toolbar_txtRightImg).getVisibility());

        // Offline, the list is tried again every 3 s while the screen is open, and no more once it is closed.
        setOnline(false);
        EventInfoActivity stays = start(EventInfoActivity.class, detail(dayEvents(20).get(0)));
        ActivityController<EventInfoActivity> closed = Robolectric.buildActivity(EventInfoActivity.class, detail(dayEvents(20).get(0))).setup();
        // One screen stays open and one is destroyed while offline. Only the open one may load the
        // two comments once the connection returns after 3 s.
        closed.pause().stop().destroy();
        setOnline(true);
        passTime(3000);
        await(() -> stays.getCommentList().size() == 2);
        comments(event);
        assertTrue(closed.get().getCommentList().isEmpty());
    }

    @Test
    public void commentWithPickedImagesIsUploadedThenEditedPutOnTopAndBackAndDeleted() throws Exception {
        loginNewUser();
        // The config is cleared before the editor opens, so the first save has no upload token.
        AppManager.INSTANCE.setAppConfig(null);
        int group = addGroup("pictures", 0);
        Event event = addEvent(group, "Picnic", 25, 0);
        EventInfoActivity info = start(EventInfoActivity.class, detail(dayEvents(25).get(0)));
        click(info, R.id.imgAddComment);
        Intent add = shadowOf(info).getNextStartedActivity();

        // A comment with no text and no images closes without saving anything.
        EventCommentActivity blank = start(EventCommentActivity.class, add);
        click(blank, R.id.toolbar_txtRightBtn);
        assertTrue(blank.isFinishing());
        assertTrue(comments(event).isEmpty());

        EventCommentActivity editor = start(EventCommentActivity.class, add);
        // Pictures are scaled so the longer side is 1000: 900×1800 becomes 500×1000 and 1600×1200
        // becomes 1000×750.
        File wide = picture(1600, 1200);
        pick(editor, wide);
        pick(editor, picture(900, 1800));
        pick(editor, wide);
        // Deleting tile 1 drops the first wide copy, leaving the tall picture and then the wide
        // one.
        click(editor, id("imgCommentImageDelete1"));
        List<Object> picked = editor.getComment().getImageArray();
        assertEquals(2, picked.size());
        assertEquals(500, ((Bitmap) picked.get(0)).getWidth());
        assertEquals(750, ((Bitmap) picked.get(1)).getHeight());
        ((EditText) editor.findViewById(R.id.edtEventContent)).setText("Look");
        // Without the app config there is no upload token: the upload fails and the comment waits.
        ShadowToast.reset();
        click(editor, R.id.toolbar_txtRightBtn);
        assertToast(R.string.failed);
        assertFalse(editor.isFinishing());
        assertTrue(comments(event).isEmpty());
        // With the config fetched, the same save is tried again and succeeds.
        DataSyncManager.INSTANCE.getAppConfigIfNeeded();
        await(() -> AppManager.INSTANCE.getAppConfig() != null);
        click(editor, R.id.toolbar_txtRightBtn);
        await(editor::isFinishing);
        EventComment stored = comments(event).get(0);
        // The stored comment is prepared before its image array is read.
        stored.prepare();
        assertEquals("Look", stored.getContent());
        assertEquals(2, stored.getImageArray().size());
        assertNotEquals(stored.getImageArray().get(0), stored.getImageArray().get(1));
        Object kept = stored.getImageArray().get(1);
        // The kept URL is the wide picture, and its upload is 1000 wide, so the shrunk size is
        // what reached the server.
        byte[] bytes = new URL((String) kept).openStream().readAllBytes();
        assertEquals(1000, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());

        // Handing the result back makes the detail screen reload its comments.
        shadowOf(info).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        await(() -> info.getCommentList().size() == 1);
        RecyclerView list = info.findViewById(R.id.eventInfoRecyclerView);
        // Row 1 holds the comment, and the test waits until its second picture has loaded.
        await(() -> showsPicture(row(list, 1).findViewById(id("imgCommentImage2"))));
        click(row(list, 1).findViewById(R.id.imgCommentOpt));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection1));
        Intent edit = shadowOf(info).getNextStartedActivity();
        EventCommentActivity change = start(EventCommentActivity.class, edit);
        await(() -> showsPicture(change.findViewById(id("imgCommentImage1"))));
        ((EditText) change.findViewById(R.id.edtEventContent)).setText("Look again");
        // Removing the first picture while editing leaves only the kept URL, stored as a
        // one-element JSON array.
        click(change, id("imgCommentImageDelete1"));
        click(change, R.id.toolbar_txtRightBtn);
        await(change::isFinishing);
        assertEquals("[\"" + kept + "\"]", comments(event).get(0).getImages());
        shadowOf(info).receiveResult(edit, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        await(() -> "Look again".equals(info.getCommentList().get(0).getContent()));
        // The second option puts the comment on top (type 1) and then back (type 0). Each reload
        // replaces the list's first object, which the identity check detects.
        for (int type : new int[]{1, 0}) {
            EventComment before = info.getCommentList().get(0);
            click(row(list, 1).findViewById(R.id.imgCommentOpt));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection2));
            await(() -> info.getCommentList().get(0) != before);
            assertEquals(type, comments(event).get(0).getType());
        }
        // The third option deletes the comment after the confirm dialog's positive button.
        click(row(list, 1).findViewById(R.id.imgCommentOpt));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection3));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> info.getCommentList().isEmpty());
        assertTrue(comments(event).isEmpty());
    }

    private static void sync() {
        DataSyncManager.INSTANCE.fetchIfCould();
        awaitSync();
    }

    private static void login(AppUser user) {
        DataSyncManager.INSTANCE.handleLogout();
        // The account name also serves as the password, as for users made by loginNewUser.
        Object result = call(cb -> NetworkManager.INSTANCE.loginViaAccount(user.getAccount(), user.getAccount(), cb));
        DataSyncManager.INSTANCE.handleUserLogin((Map<?, ?>) result);
        awaitSync();
    }

    private static int addGroup(String name, int permission) {
        Group group = new Group("2AB7C9", null, "", 0, 0, new ArrayList<>(), name, 1, permission, 0, 0, "");
        Group added = call(cb -> NetworkManager.INSTANCE.addGroup(group, cb));
        // Syncing after the add lets the local data hold the new group before screens read it.
        sync();
        return added.getGroupId();
    }

    /** The owner invites the member, who accepts, as the invitation screens do. */
    private static void join(AppUser owner, int groupId, AppUser member) {
        login(owner);
        call(cb -> NetworkManager.INSTANCE.inviteUser(member.getUid(), groupId, cb));
        login(member);
        // Every pending invitation of the member is accepted with option 1.
        GroupInviteData invitations = call(cb -> NetworkManager.INSTANCE.getInvitationByUid(cb));
        for (InviteUser invitation : invitations.getInviteUserList()) {
            call(cb -> NetworkManager.INSTANCE.optInvitation(invitation.getId(), 1, cb));
        }
        sync();
    }

    /** Adds a two-hour event at noon of a day in June 2030, as CreateEventActivity sends and keeps it. */
    private static Event addEvent(int groupId, String content, int day, int commentMode) {
        Event event = new Event(null, null, AppManager.INSTANCE.getUser().getUid(), groupId, content, false,
                at(day, 12).getTime(), at(day, 14).getTime(), null, commentMode, null, null, null, 0);
        Event added = call(cb -> NetworkManager.INSTANCE.addEvent(event, cb));
        // handleAddEvent puts the server's copy into the local data without a sync.
        DataSyncManager.INSTANCE.handleAddEvent(added);
        return added;
    }

    private static List<Event> serverEvents(int groupId) {
        // Version 0 returns the group's events from the start, including deleted ones with their
        // status.
        return call(cb -> NetworkManager.INSTANCE.getEventsByVersionCode(List.of(groupId), List.of(0), cb));
    }

    private static EventComment comment(Event event, String content) {
        EventComment comment = new EventComment(0, event.getEventId(), 0, AppManager.INSTANCE.getUser().getUid(),
                content, "", "[]", "", null, null, 0, null);
        return call(cb -> NetworkManager.INSTANCE.addEventComment(comment, cb));
    }

    private static List<EventComment> comments(Event event) {
        return call(cb -> NetworkManager.INSTANCE.getEventCommentList(event.getEventId(), cb));
    }

    /**
     * Uses the default time zone, with minutes at 0.
     */
    private static Date at(int day, int hour) {
        return new GregorianCalendar(2030, Calendar.JUNE, day, hour, 0).getTime();
    }

    /** The day's entries of the June 2030 month view, fetched as CMonthView does. */
    private static List<CalendarDayEvent> dayEvents(int day) {
        // The month is built from June 1, 2030. Its entries are keyed by month string and then by
        // yyyyMMdd, so day 5 is "20300605". A missing month or day gives an empty list.
        CalendarMonth month = CalendarUtils.INSTANCE.getMonthData(app(), at(1, 0));
        CalendarEventsManager.INSTANCE.fetchEventsForMonthView(month);
        Map<String, List<CalendarDayEvent>> days = CalendarEventsManager.INSTANCE.getYearMonth_day_dayEvents_map().get(month.getYearMonthStr());
        List<CalendarDayEvent> events = days == null ? null : days.get(String.format("203006%02d", day));
        return events == null ? List.of() : events;
    }

    private static Intent detail(CalendarDayEvent dayEvent) {
        return new Intent(app(), EventInfoActivity.class).putExtra("calendarDayEvent", dayEvent);
    }

    /** Sets the day of June 2030 or the hour in the picker that the view opens, and confirms it. */
    private static void pick(Activity activity, int viewId, int value) {
        pick(activity, viewId, 2030, value);
    }

    /** Sets the day of June in the given year, or the hour, in the picker that the view opens, and confirms it. */
    private static void pick(Activity activity, int viewId, int year, int value) {
        click(activity, viewId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A date picker takes the day of June in the given year, and a time picker takes the hour
        // with minute 0. The clicked view must open one of the two, since the latest dialog is
        // cast to one of them.
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(year, Calendar.JUNE, value);
        } else {
            ((TimePickerDialog) dialog).updateTime(value, 0);
        }
        // The platform AlertDialog is used, since both picker dialogs extend it rather than the
        // androidx class.
        click(((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the add tile and returns the photo from the picker, then waits for it to be shrunk. */
    private static void pick(EventCommentActivity editor, File photo) {
        // Tiles are numbered from 1, so the add tile is count + 1; with two pictures it is tile 3.
        int count = editor.getComment().getImageArray().size();
        click(editor, id("imgCommentImage" + (count + 1)));
        Intent picker = shadowOf(editor).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>(List.of(photo.getPath()));
        // The picked file goes back under "select_result" as a list of paths.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        await(() -> editor.getComment().getImageArray().size() == count + 1);
        // Runs pending main-looper work so the tiles reflect the new picture.
        idle();
    }

    /**
     * Looks up ids known only by name, and returns 0 when no id has that name.
     */
    private static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    private static void assertToast(int resId) {
        // Only the latest toast is compared, so an earlier matching toast does not count.
        assertEquals(app().getString(resId), ShadowToast.getTextOfLatestToast().toString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        // An exact 1080×4000 layout binds the rows the tests ask for. findViewByPosition gives
        // null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View row(RecyclerView list, String groupName) {
        // There is no upper bound: the group must be in the list, and the loop stops at the first
        // row whose name matches.
        for (int i = 0; ; i++) {
            View row = row(list, i);
            if (text(row, R.id.txtGroupName).equals(groupName)) {
                return row.findViewById(R.id.layoutGroupItem);
            }
        }
    }
}
