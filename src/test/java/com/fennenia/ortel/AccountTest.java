/*
 * Drives the login and change-password screens through the Screens helpers and checks both the
 * visible result and the requests recorded by backend. Empty fields must raise errors one at a
 * time with no request sent, and refusals must leave the login screen open. A successful password
 * change must make the old password fail and the new one reach BaseActivity.
 */
package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fennenia.ortel.Activities.BaseActivity;
import com.fennenia.ortel.Activities.ChangePasswordActivity;
import com.fennenia.ortel.Activities.LoginActivity;

import org.junit.Test;

public class AccountTest extends Screens {

    /**
     * Fills both fields and taps login, returning the same activity so callers can check its toast
     * and next screen.
     */
    private LoginActivity tryLogin(String id, String password) throws Exception {
        LoginActivity login = launch();
        type(login, R.id.customer_id_edt, id);
        type(login, R.id.password_edt, password);
        click(login, R.id.login_button);
        return login;
    }

    /**
     * A refusal shows this message, starts no other screen and leaves login running.
     */
    private static void assertRefused(Activity login) {
        assertToast("Invalid Credential Or Please Try Again Later");
        assertNull(nextScreen(login));
        assertFalse(login.isFinishing());
    }

    /**
     * Reaches the change-password screen through support_view on login, fills old, new and
     * customer id in that order, then saves.
     */
    private Activity changePassword(String old, String fresh, String id) throws Exception {
        Activity login = launch();
        click(login, R.id.support_view);
        Activity change = next(login);
        type(change, R.id.old_paasword, old);
        type(change, R.id.new_password, fresh);
        type(change, R.id.customer_id, id);
        click(change, R.id.save_button);
        return change;
    }

    @Test
    public void loginEmptyFieldsAndRefusal() throws Exception {
        LoginActivity login = launch();
        assertErrorsInTurn(login, R.id.login_button, new int[] {R.id.customer_id_edt, R.id.password_edt},
                "Please insert customer id", "Please insert valid password");
        assertTrue(backend.requests("/services/login.php").isEmpty());
        assertRefused(tryLogin("1001", "wrong"));
    }

    @Test
    public void loginWithoutNetwork() throws Exception {
        LoginActivity login = launch();
        type(login, R.id.customer_id_edt, "1001");
        type(login, R.id.password_edt, "ortel123");
        // Clearing the active network makes ConnectionDetector report offline, so the click must
        // stop at the toast.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.login_button);
        assertToast("No internet connection");
        assertTrue(backend.requests("/services/login.php").isEmpty());
    }

    @Test
    public void changePasswordErrors() throws Exception {
        Activity change = changePassword("", "", "");
        assertErrorsInTurn(change, R.id.save_button, new int[] {R.id.old_paasword, R.id.new_password, R.id.customer_id},
                "Please insert old password", "Please insert new password", "Please insert customer id");
        assertTrue(backend.requests("/services/changepassword.php").isEmpty());
        // A wrong old password passes validation but is refused with the generic message.
        changePassword("wrong", "fresh456", "1001");
        assertToast("Please Try Again Later");
    }

    @Test
    public void changedPasswordNeededForLogin() throws Exception {
        changePassword("ortel123", "fresh456", "1001");
        assertToast("Password changed successfully");
        // The change persists in backend within the test, so the old password is now refused.
        assertRefused(tryLogin("1001", "ortel123"));
        assertEquals(BaseActivity.class, next(tryLogin("1001", "fresh456")).getClass());
    }

    @Test
    public void changePasswordBannerTimerEndsWhenClosed() throws Exception {
        assertTimersEndWhenClosed(ChangePasswordActivity.class);
    }
}
