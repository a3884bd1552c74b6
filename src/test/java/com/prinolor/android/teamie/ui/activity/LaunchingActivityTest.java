/*
 * Robolectric tests of the launch screen covering three cases. On first start it shows a privacy
 * consent dialog, and its review button leads to a web page. With a saved user it forwards to the
 * calendar after a delay, fetches sync info and app config, and MainActivity then offers an
 * announced update. launch() returns the activity controller. The server's release setting is
 * reset in a finally block so other tests start without an announced update.
 */
package com.prinolor.android.teamie.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.utils.AppManager;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchingActivityTest extends AppTestBase {

    @Test
    public void firstStartAsksForPrivacyConsentOnceAgreedAndOffersLoginAndRegister() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof LaunchingActivity);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The login and register actions are already visible behind the consent dialog.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLauchingAction).getVisibility());

        click(privacy.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(AppManager.INSTANCE.getAgreedWithPrivacy());
        // Once consent is agreed, pausing and resuming shows no new dialog, because the latest
        // dialog is still the privacy one.
        controller.pause().resume();
        assertSame(privacy, ShadowDialog.getLatestDialog());

        click(activity, R.id.txtLogin);
        Dialog selections = ShadowDialog.getLatestDialog();
        assertTrue(selections.isShowing());
        // The login button opens a selection dialog, not another AlertDialog.
        assertFalse(selections instanceof AlertDialog);
    }

    @Test
    public void reviewOpensThePrivacyPage() throws Exception {
        Activity activity = launch().get();
        // The negative button of the consent dialog is the review action, which opens
        // WebViewActivity with a urlStr extra.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("urlStr"));
    }

    @Test
    public void savedUserGoesToCalendarAfterOneSecondSyncsAndIsOfferedTheUpdate() throws Exception {
        // Announces a release with its download URL, so MainActivity later offers the update.
        server.release("999", "http://127.0.0.1/new");
        try {
            loginNewUser();
            // The in-memory user, config and sync info are cleared, so launching must restore the
            // user from saved state and fetch the rest again.
            AppManager.INSTANCE.setUser(null);
            AppManager.INSTANCE.setAppConfig(null);
            DataSyncManager.INSTANCE.setSyncInfo(null);
            Activity activity = launch().get();
            // Nothing starts right away; the move to MainActivity happens only after 1000 ms.
            assertNull(shadowOf(activity).getNextStartedActivity());
            passTime(1000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            await(() -> DataSyncManager.INSTANCE.getSyncInfo() != null && AppManager.INSTANCE.getAppConfig() != null);

            // The upload token has three colon-separated parts.
            String token = AppManager.INSTANCE.getAppConfig().getQiniuToken();
            assertEquals(3, token.split(":").length);
            // prepare reloads the config from storage, so getting the same token back shows the
            // fetched config was saved.
            AppManager.INSTANCE.setAppConfig(null);
            AppManager.INSTANCE.prepare(app());
            assertEquals(token, AppManager.INSTANCE.getAppConfig().getQiniuToken());

            Activity main = start(MainActivity.class, next);
            // The update prompt appears within 5000 ms of MainActivity starting, and its positive
            // button opens the announced URL.
            passTime(5000);
            AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.new_version), ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
            click(upgrade.getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals("http://127.0.0.1/new", shadowOf(main).getNextStartedActivity().getStringExtra("urlStr"));
        } finally {
            // Clears the announced release so later tests see no update.
            server.release(null, null);
        }
    }
}
