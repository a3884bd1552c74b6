/*
 * Walks the profile screen, opened from the calendar drawer's header. It covers the shown ID,
 * renaming with the keyboard's done action, picking an avatar through the image selector, the
 * search switch, the links to connect an email or an account, and logging out. NATIVE graphics
 * mode gives real bitmaps, so the uploaded avatar's width can be read back and the images can be
 * checked as shown. A second test expires the token, so the switch change fails and the switch
 * flips back.
 */
package com.prinolor.android.teamie.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.StringUtils;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.github.iielse.switchbutton.SwitchView;
import com.google.android.material.navigation.NavigationView;
import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.interfaces.AccountActivityType;
import com.prinolor.android.teamie.utils.AppManager;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest extends AppTestBase {

    @Test
    public void profileShowsIdRenamesChangesAvatarAndSearchAndLogsOutToTheLaunchScreen() throws Exception {
        // A launch screen is started first, so logout can be checked to finish it together with
        // the screens opened later.
        LaunchingActivity signedInThrough = start(LaunchingActivity.class, null);
        loginNewUser();
        DataSyncManager.INSTANCE.getAppConfigIfNeeded();
        await(() -> AppManager.INSTANCE.getAppConfig() != null);
        int uid = AppManager.INSTANCE.getUser().getUid();
        MainActivity main = start(MainActivity.class, null);
        click(((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.headLinearLayout));
        UserInfoActivity activity = start(UserInfoActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("ID:" + uid, ((TextView) activity.findViewById(R.id.txtIdUserInfo)).getText().toString());

        EditText nickname = activity.findViewById(R.id.edtUserInfoNickname);
        nickname.setText("Ann" + uid);
        // The done action saves the name, and the toast confirms success.
        nickname.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> ("Ann" + uid).equals(AppManager.INSTANCE.getUser().getName()));
        assertEquals(activity.getString(R.string.update_successful), ShadowToast.getTextOfLatestToast());
        // A blank name is not saved: the field reverts to the current name, and pressing done
        // again on that unchanged name must leave the loading dialog hidden.
        Dialog loading = ShadowDialog.getLatestDialog();
        nickname.setText(" ");
        nickname.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Ann" + uid, nickname.getText().toString());
        nickname.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(loading.isShowing());

        click(activity, R.id.headImgUserInfo);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The selector's result is delivered by hand, with one path under "select_result": a 640
        // by 480 picture.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "select_result", new ArrayList<>(Collections.singletonList(picture(640, 480).getPath()))));
        await(() -> !StringUtils.isEmpty(AppManager.INSTANCE.getUser().getHead()));
        // The stored head is 120 pixels wide, so the 640-pixel picture is scaled down on its way.
        assertEquals(120, ImageIO.read(new URL(AppManager.INSTANCE.getUser().getHead())).getWidth());
        assertEquals(activity.getString(R.string.update_successful), ShadowToast.getTextOfLatestToast());
        ImageView drawerHead = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.imgLoginUserHead);
        // The new avatar must reach both the drawer header of the running calendar and a newly
        // opened profile screen.
        await(() -> showsPicture(drawerHead));
        UserInfoActivity again = start(UserInfoActivity.class, null);
        await(() -> showsPicture(again.findViewById(R.id.headImgUserInfo)));

        SwitchView search = activity.findViewById(R.id.searchSwitch);
        // Search starts on; one tap sets canBeSearched to 0.
        assertTrue(search.isOpened());
        click(search);
        await(() -> AppManager.INSTANCE.getUser().getCanBeSearched() == 0);

        click(activity, R.id.btnUserInfoConnectEmail);
        // Each connect button opens the account screen with its own pageType.
        assertEquals(AccountActivityType.ConnectEmail, shadowOf(activity).getNextStartedActivity().getSerializableExtra("pageType"));
        click(activity, R.id.btnUserInfoConnectAccount);
        assertEquals(AccountActivityType.ConnectAccount, shadowOf(activity).getNextStartedActivity().getSerializableExtra("pageType"));

        click(activity, R.id.txtLogout);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(AppManager.INSTANCE.getUser());
        assertEquals(LaunchingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the user, starts the launch screen and finishes every activity this test
        // started.
        assertTrue(activity.isFinishing() && again.isFinishing() && main.isFinishing() && signedInThrough.isFinishing());
    }

    @Test
    public void aRefusedSearchChangeFlipsTheSwitchBack() {
        loginNewUser();
        UserInfoActivity activity = start(UserInfoActivity.class, null);
        // A token the server rejects makes the change fail.
        AppManager.INSTANCE.getUser().setToken("expired");
        SwitchView search = activity.findViewById(R.id.searchSwitch);
        click(search);
        // The switch flips off at once, then back on after the failed request, and canBeSearched
        // stays 1.
        assertFalse(search.isOpened());
        await(search::isOpened);
        assertEquals(1, AppManager.INSTANCE.getUser().getCanBeSearched());
    }
}
