/*
 * End-to-end tests of the register, login and link flows of AccountActivity. Each test opens the
 * page the way the launch screen or the profile does, through open or link. It then fills fields
 * and taps Done through done, and checks the toast the page shows. For email flows, a code is
 * requested with requestCode and read back from the codes map of the StandInServer held in server.
 * Success is judged by the calendar being started and the page finishing, and by the user
 * AppManager now holds. Accounts and emails come from unique, so repeated runs do not collide with
 * users already on the server.
 */
package com.prinolor.android.teamie.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.results.VerifyCodeResult;
import com.prinolor.android.teamie.data.networking.NetworkManager;
import com.prinolor.android.teamie.utils.AESCipher;
import com.prinolor.android.teamie.utils.AppManager;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountActivityTest extends AppTestBase {

    /** The account page that the launch screen opens for its action (login or register) and choice. */
    private static AccountActivity open(int action, int choice) {
        // The launch screen first shows a dialog, and its positive button is pressed before the
        // action. This makes the choice dialog that the action opens the latest dialog, which is
        // the one the next line taps.
        Activity launching = start(LaunchingActivity.class, new Intent());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        click(launching, action);
        click(ShadowDialog.getLatestDialog().findViewById(choice));
        // The page gets the very intent the launch screen started, so it sees the same extras as
        // in the app.
        return start(AccountActivity.class, shadowOf(launching).getNextStartedActivity());
    }

    /** Fills the fields (id, text, ...), taps Done and returns the toast shown, or null when the page closed silently. */
    private static String done(Activity page, Object... fields) {
        // Fields alternate view id then text. Only the named fields are set, and the others keep
        // their earlier text. The registration test relies on this: the call with only the
        // passwords reuses the account typed before.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) page.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Resetting first means a toast from an earlier call cannot satisfy the wait. The wait
        // ends on the first toast or when the page starts finishing.
        ShadowToast.reset();
        click(page, R.id.toolbar_txtRightBtn);
        await(() -> ShadowToast.shownToastCount() > 0 || page.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a code for the email and returns the toast. */
    private static String requestCode(Activity page, String email) {
        ((EditText) page.findViewById(R.id.edtEmail)).setText(email);
        ShadowToast.reset();
        click(page, R.id.txtLoginGetCode);
        // Waits only for a toast, since both a refused address and a sent code show one.
        await(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the stand-in mailed to the address. */
    private static String mailedCode(String email) throws Exception {
        // Reads the private codes field by reflection; it is a map keyed by address. It gives null
        // when no code was sent to that address.
        Field codes = StandInServer.class.getDeclaredField("codes");
        codes.setAccessible(true);
        return (String) ((Map<?, ?>) codes.get(server)).get(email);
    }

    /** Registers the email through the app's calls, without logging in, and returns the login answer. */
    private static Map<?, ?> registerEmail(String email) throws Exception {
        // The address is encrypted with AESCipher for the code request. The plain address and the
        // code from the VerifyCodeResult then go to registerViaEmail.
        String encrypted = AESCipher.aesEncryptString(email, "AES_KEY_16_BYTES");
        VerifyCodeResult code = (VerifyCodeResult) call(c -> NetworkManager.INSTANCE.getEmailCode(encrypted, c));
        return (Map<?, ?>) call(c -> NetworkManager.INSTANCE.registerViaEmail(email, code.getVerifyCode(), c));
    }

    private static String unique() {
        // Gives a nine-digit number from 100000000 to 999999999. For example, a nanoTime of
        // 12345678901234 leaves 378901234 after the modulo, giving 478901234.
        return String.valueOf(System.nanoTime() % 900000000 + 100000000);
    }

    private static void assertCalendarOpened(Activity page) {
        // getNextStartedActivity takes the intent off the queue, so this check can run only once
        // per started screen.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void registerWithAccountOpensCalendarAndRefusesBadInputs() {
        // txtSelection1 chooses registration by account. The inputs are refused in turn for the
        // account, for a short password and for a mismatched confirmation, and then the account is
        // accepted.
        AccountActivity page = open(R.id.txtRegister, R.id.txtSelection1);
        String account = "a" + unique();
        assertEquals(page.getString(R.string.toast_account), done(page, R.id.edtAccount, "abc", R.id.edtPassword, "secret", R.id.edtConfirmPassword, "secret"));
        assertEquals(page.getString(R.string.toast_pwd), done(page, R.id.edtAccount, account, R.id.edtPassword, "abc", R.id.edtConfirmPassword, "abc"));
        assertEquals(page.getString(R.string.toast_confirm_pwd), done(page, R.id.edtPassword, "secret", R.id.edtConfirmPassword, "secreT"));
        assertEquals(page.getString(R.string.toast_register_successful), done(page, R.id.edtConfirmPassword, "secret"));
        assertCalendarOpened(page);
        assertEquals(account, AppManager.INSTANCE.getUser().getAccount());

        // A second page, started with the same intent, must refuse the account that was just
        // registered.
        Activity again = start(AccountActivity.class, page.getIntent());
        assertEquals(page.getString(R.string.toast_account_exist), done(again, R.id.edtAccount, account, R.id.edtPassword, "secret", R.id.edtConfirmPassword, "secret"));
    }

    @Test
    public void registerWithEmailCountsDownAfterSendingAndTakesOnlyTheRightCode() throws Exception {
        AccountActivity page = open(R.id.txtRegister, R.id.txtSelection2);
        TextView getCode = page.findViewById(R.id.txtLoginGetCode);
        assertEquals(page.getString(R.string.toast_email), requestCode(page, "no-address"));
        String email = "r" + unique() + "@mail.online";
        assertEquals(page.getString(R.string.verification_code_sent), requestCode(page, email));
        // After a send, the button counts down from 60s and cannot be clicked. Here it shows 59s
        // after one second.
        assertEquals("60s", getCode.getText().toString());
        passTime(1000);
        assertEquals("59s", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // Advanced in one-second steps, matching the countdown's ticks: 61 s in all since the
        // send, after which the button can be clicked again.
        for (int i = 0; i < 60; i++) {
            passTime(1000);
        }
        assertTrue(getCode.isClickable());

        // A wrong code is refused and the page stays open. The code the server holds for the
        // address then completes the registration.
        assertEquals(page.getString(R.string.toast_verification_code), done(page, R.id.edtCode, "wrong"));
        assertEquals(page.getString(R.string.toast_register_successful), done(page, R.id.edtCode, mailedCode(email)));
        assertCalendarOpened(page);
        assertEquals(email, AppManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void loginWithAccountOpensCalendarOrSaysLoginFailed() {
        // The test relies on a new user's password being its account name, which is why the
        // account is typed as the password below.
        AppUser user = loginNewUser();
        // Logging out makes the launch screen offer login again.
        DataSyncManager.INSTANCE.handleLogout();
        AccountActivity page = open(R.id.txtLogin, R.id.txtSelection1);
        assertEquals(page.getString(R.string.toast_login_failed), done(page, R.id.edtAccount, user.getAccount(), R.id.edtPassword, "wrong-pwd"));
        assertEquals(page.getString(R.string.toast_login_successful), done(page, R.id.edtPassword, user.getAccount()));
        assertCalendarOpened(page);
        assertEquals(user.getUid(), AppManager.INSTANCE.getUser().getUid());
    }

    @Test
    public void loginWithEmailAndCodeOpensCalendar() throws Exception {
        String email = "l" + unique() + "@mail.test";
        // registerEmail creates the user without logging in, so logging in through the screen is
        // what sets the current user.
        registerEmail(email);
        AccountActivity page = open(R.id.txtLogin, R.id.txtSelection2);
        // The toast is not checked here, and the code is read straight from the server.
        requestCode(page, email);
        assertEquals(page.getString(R.string.toast_login_successful), done(page, R.id.edtCode, mailedCode(email)));
        assertCalendarOpened(page);
        assertEquals(email, AppManager.INSTANCE.getUser().getEmail());
    }

    /** Taps the profile's link button, leaving the profile, and returns the account page it opens. */
    private static AccountActivity link(ActivityController<UserInfoActivity> profile, int button) {
        // The profile is paused after the tap so that the later resume() runs its resume path. The
        // test expects the new link to show there.
        click(profile.get(), button);
        profile.pause();
        return start(AccountActivity.class, shadowOf(profile.get()).getNextStartedActivity());
    }

    @Test
    public void linkEmailAndLinkAccountShowOnProfileUnlessTaken() throws Exception {
        // An email user and an account user exist first, so linking either of them to the profile
        // must be refused.
        String takenEmail = "t" + unique() + "@mail.test";
        Map<?, ?> emailUser = registerEmail(takenEmail);
        // loginNewUser leaves this new user logged in, so the profile below belongs to it.
        String takenAccount = loginNewUser().getAccount();

        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        AccountActivity page = link(profile, R.id.btnUserInfoConnectEmail);
        requestCode(page, takenEmail);
        assertEquals(page.getString(R.string.toast_email_exist), done(page, R.id.edtCode, mailedCode(takenEmail)));
        // Sixty-one seconds lets the code countdown finish, so the button can be used again for
        // the second address.
        for (int i = 0; i < 61; i++) {
            passTime(1000);
        }
        String email = "c" + unique() + "@mail.test";
        requestCode(page, email);
        // No toast is checked for a successful link; the page finishing is the sign of it.
        done(page, R.id.edtCode, mailedCode(email));
        assertTrue(page.isFinishing());
        profile.resume();
        assertEquals(email, ((TextView) profile.get().findViewById(R.id.txtUserInfoEmail)).getText().toString());

        // Switches to the email-only user from its login answer, so the account link is tried on a
        // user with no account.
        DataSyncManager.INSTANCE.handleLogout();
        DataSyncManager.INSTANCE.handleUserLogin(emailUser);
        profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        page = link(profile, R.id.btnUserInfoConnectAccount);
        assertEquals(page.getString(R.string.toast_account_exist), done(page, R.id.edtAccount, takenAccount, R.id.edtPassword, "secret", R.id.edtConfirmPassword, "secret"));
        String account = "c" + unique();
        // The password fields still hold "secret" from the refused attempt.
        done(page, R.id.edtAccount, account);
        assertTrue(page.isFinishing());
        profile.resume();
        assertEquals(account, ((TextView) profile.get().findViewById(R.id.txtUserInfoAccount)).getText().toString());
    }
}
