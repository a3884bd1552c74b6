/*
 * Checks the settings screen, reached from the calendar. Choosing Monday as the first day of the
 * week is stored in the "appCache" preferences as "2". The calendar, which stays open, follows it
 * at once in its weekday header and its month page. The other rows start the store listing, the
 * contact page, the privacy page and a share chooser. A second test checks data repair: a locally
 * stored event is deleted, a sync starts, and the screen finishes only after time has passed.
 */
package com.prinolor.android.teamie.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.db.DBManager;
import com.prinolor.android.teamie.data.entity.Event;
import com.prinolor.android.teamie.ui.views.CMonthView;
import com.prinolor.android.teamie.utils.AppManager;
import com.prinolor.android.teamie.utils.Constants;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Reads the shown text of the TextView with the given id in the given activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstDayOfWeekIsSavedAndFollowedAndTheOtherRowsOpenTheirScreens() {
        loginNewUser();
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.imgSet);
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        // Sunday is the first day before any choice is made.
        assertEquals(settings.getString(R.string.sunday), text(settings, R.id.txtFirstWeekDayStr));

        click(settings, R.id.layoutFirstWeekDay);
        // The second option of the picker dialog is Monday.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtSelection2));
        assertEquals(settings.getString(R.string.monday), text(settings, R.id.txtFirstWeekDayStr));
        // "2" is the value of Calendar.MONDAY; Calendar.SUNDAY is 1.
        assertEquals("2", SPUtils.getInstance("appCache").getString("firstDayOfWeek"));
        assertEquals(main.getString(R.string.monday_short), text(main, R.id.txtWeekDay1));
        RecyclerView pages = main.findViewById(R.id.dateRecyclerView);
        // The page at position Integer.MAX_VALUE / 2 is read, and its first week must now begin on
        // a Monday.
        CMonthView page = (CMonthView) pages.getLayoutManager().findViewByPosition(Integer.MAX_VALUE / 2);
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTime(page.getMonth().getWeeksList().get(0).getFirstDateOfWeek());
        assertEquals(Calendar.MONDAY, firstDay.get(Calendar.DAY_OF_WEEK));

        click(settings, R.id.layoutRateOnStore);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a market: link for the app's own package.
        assertEquals("market://details?id=" + settings.getPackageName(), rate.getDataString());
        click(settings, R.id.layoutContactDeveloper);
        // Contact opens a page whose urlStr is an https address.
        assertTrue(shadowOf(settings).getNextStartedActivity().getStringExtra("urlStr").startsWith("https://"));
        click(settings, R.id.layoutPrivacy);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(Constants.INSTANCE.getPrivacy_url(), privacy.getStringExtra("urlStr"));
        click(settings, R.id.layoutShare);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void dataRepairClearsLocalEventsResyncsAndCloses() {
        loginNewUser();
        // Waits for the login's own sync to finish, so that the repair, not that sync, is what
        // meets the stale row.
        await(() -> DataSyncManager.INSTANCE.getSyncInfo() != null && !Boolean.TRUE.equals(DataSyncManager.INSTANCE.getSynchronizing()));
        List<Event> stale = Collections.singletonList(new Event(-7, null, AppManager.INSTANCE.getUser().getUid(), -7,
                "stale", false, 0L, 1L, 1, 0, null, null, null, 0));
        // The row is written straight to the database and confirmed present before the repair.
        DBManager.INSTANCE.insertEvent(stale.get(0));
        assertEquals(1, DBManager.INSTANCE.findEventIdsExistWithEvents(stale).size());
        SettingsActivity settings = start(SettingsActivity.class, null);

        click(settings, R.id.layoutDataRepair);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The delete has taken place by the time the confirm click returns; the sync then starts,
        // and the screen stays open until ten seconds of clock have passed.
        assertTrue(DBManager.INSTANCE.findEventIdsExistWithEvents(stale).isEmpty());
        await(() -> DataSyncManager.INSTANCE.getSyncInfo() != null);
        assertFalse(settings.isFinishing());
        passTime(10_000);
        assertTrue(settings.isFinishing());
    }
}
