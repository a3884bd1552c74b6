package com.prinolor.android.teamie.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.utils.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchingActivityTest extends AppTestBase {

    private ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup();
    }

    @Test
    public void firstStartAsksForPrivacyConsentOnceAgreedAndOffersLoginAndRegister() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof LaunchingActivity);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLauchingAction).getVisibility());

        click(privacy.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(AppManager.INSTANCE.getAgreedWithPrivacy());
        controller.pause().resume();
        assertSame(privacy, ShadowDialog.getLatestDialog());

        click(activity, R.id.txtLogin);
        Dialog selections = ShadowDialog.getLatestDialog();
        assertTrue(selections.isShowing());
        assertFalse(selections instanceof AlertDialog);
    }

    @Test
    public void reviewOpensThePrivacyPage() throws Exception {
        Activity activity = launch().get();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("urlStr"));
    }
}
