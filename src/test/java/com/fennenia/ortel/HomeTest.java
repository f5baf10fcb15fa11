/*
 * Tests the logged-in home screen and the screens reached from it. Before each test, the full
 * launch-and-login path runs for customer 1001. Clicks and menu picks go through the inherited
 * Screens helpers, which run pending background tasks before returning, so each assertion sees the
 * finished screen. Tests cover the home fragment's bill and service fields, the pay-amount check,
 * both payment routes, the profile editor and its update request, and the bill menu with its back
 * key. A test that needs a second login first clears the default shared preferences, where the app
 * keeps its session and profile data.
 */
package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fennenia.ortel.Activities.BaseActivity;
import com.fennenia.ortel.Fragments.HomeFragment;
import com.fennenia.ortel.Fragments.InfoFragment;
import com.fennenia.ortel.Fragments.PaymentFragment;
import com.fennenia.ortel.Util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class HomeTest extends Screens {
    /**
     * Replaced by logIn before every test. Every private helper below acts on this activity.
     */
    private BaseActivity home;

    @Before
    public void logIn() throws Exception {
        // login runs splash, login screen and login button in turn, then opens and returns the
        // started BaseActivity, so each test begins with the home fragment shown.
        home = login("1001", "ortel123");
    }

    /**
     * The text is typed before the click because the pay button's handler reads the field at click
     * time.
     */
    private void pay(int button, String amount) {
        type(home, R.id.edt_payment_amount, amount);
        click(home, button);
    }

    /**
     * Peeks first so the MODE extra can be read. nextScreen then takes that same intent off the
     * queue, so a later route call sees only its own intent.
     */
    private String route(int button) {
        click(home, button);
        Intent intent = shadowOf(home).peekNextStartedActivity();
        assertEquals("AmountPayableActivity", nextScreen(home));
        return intent.getStringExtra("MODE");
    }

    /**
     * next() opens the screen that update_profile started and settles its background work before
     * returning it.
     */
    private Activity editProfile() throws Exception {
        home.findViewById(R.id.update_profile).performClick();
        return next(home);
    }

    @Test
    public void homeShowsStoredProfileBillAndService() {
        // These values come from the profile the login response stored, not from a request made by
        // this test.
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals("1001", text(home, R.id.cus_id));
        assertEquals("Sanjay Kumar Mohanty", text(home, R.id.user_name));
        assertEquals("Bhubaneswar", text(home, R.id.city));
        assertEquals("sanjay.mohanty@example.com", text(home, R.id.email));
        // Money labels show a rupee sign and two decimals. The amount field holds the bare due
        // figure, 799.00, as the default payment.
        assertEquals("₹ 500.00", text(home, R.id.payment_receieve));
        assertEquals("₹ 799.00", text(home, R.id.total_amount_due));
        assertEquals("799.00", text(home, R.id.edt_payment_amount));
        assertEquals("BB Swift 20 Mbps", text(home, R.id.bb_plan_name));
        assertEquals("STB1001BBS", text(home, R.id.set_top_no));
    }

    @Test
    public void homePayRejectsZeroAndText() {
        // The previous error is cleared on each pass, so "0" and "abc" must each raise the error
        // on their own.
        for (String amount : new String[] {"0", "abc"}) {
            ((TextView) home.findViewById(R.id.edt_payment_amount)).setError(null);
            pay(R.id.pay_bill, amount);
            assertEquals("Please insert valid amount", error(home, R.id.edt_payment_amount));
            assertTrue(shown(home) instanceof HomeFragment);
        }
    }

    @Test
    public void homePayValidAmountShowsPaymentFragment() {
        pay(R.id.pay_bill, "250.5");
        // The typed "250.5" is parsed into Constants.amount_to_pay. pay_amount then shows it as "₹
        // 250.5", with no padding to two decimals, unlike the home labels.
        assertEquals(250.5, Constants.amount_to_pay, 0);
        assertTrue(shown(home) instanceof PaymentFragment);
        assertEquals("₹ 250.5", text(home, R.id.pay_amount));
    }

    @Test
    public void paymentRoutesOpenAmountPayableWithMode() {
        // Paying 100 first brings up the PaymentFragment that holds both route buttons.
        pay(R.id.pay_bill, "100");
        assertEquals("PAYTM", route(R.id.paytm_button));
        // Only requires the gateway route to pass some MODE other than PAYTM; its exact value is
        // not fixed here.
        String other = route(R.id.gateway_button);
        assertTrue(other != null && !other.equals("PAYTM"));
    }

    @Test
    public void editProfileOpensPrefilled() throws Exception {
        Activity edit = editProfile();
        assertEquals("sanjay.mohanty@example.com", text(edit, R.id.email_address));
        assertEquals("9437012345", text(edit, R.id.mobile_no));
        assertEquals("sanjay.mohanty", text(edit, R.id.facebook_id));
        assertEquals("9437012345", text(edit, R.id.whats_id));
        assertEquals("456789123456", text(edit, R.id.aadhar_id));
    }

    @Test
    public void editProfileEmptyFieldsShowTheirErrorsInTurn() throws Exception {
        Activity edit = editProfile();
        // The ids are listed in the order the save handler checks them. assertErrorsInTurn fills
        // each field after its error shows, so the next press reaches the next field.
        int[] ids = {R.id.email_address, R.id.facebook_id, R.id.aadhar_id, R.id.whats_id, R.id.mobile_no};
        // A single space is enough to fail every field's check.
        for (int id : ids) type(edit, id, " ");
        assertErrorsInTurn(edit, R.id.save_button, ids, "Please insert email", "Please insert facebook id",
                "Please insert aadhar no.", "Please insert whatsapp no.", "Please insert mobile no.");
        // While any field fails, no request reaches the update endpoint.
        assertTrue(backend.requests("/services/update-profile-info.php").isEmpty());
    }

    @Test
    public void editProfileSendsUpdateAndNextLoginReadsIt() throws Exception {
        Activity edit = editProfile();
        type(edit, R.id.email_address, "sanjay@new.example");
        click(edit, R.id.save_button);
        // The backend keeps the form fields of each request per path; get(0) is the first post to
        // the update endpoint.
        Map<String, String> sent = backend.requests("/services/update-profile-info.php").get(0);
        assertEquals("1001", sent.get("VC_MEMBERSHIP_NO"));
        assertEquals("sanjay@new.example", sent.get("email"));
        assertEquals("BaseActivity", nextScreen(edit));
        assertTrue(edit.isFinishing());
        // Clearing the preferences makes the next login fetch the profile from the backend. A
        // matching email therefore shows the update was kept by the backend, not only stored
        // locally.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        assertEquals("sanjay@new.example", text(login("1001", "ortel123"), R.id.email));
    }

    @Test
    public void billMenuShowsBillFigures() {
        menu(home, R.id.menu_bill);
        assertTrue(shown(home) instanceof InfoFragment);
        assertEquals("₹ 500.00", text(home, R.id.previous_balance));
        assertEquals("₹ 500.00", text(home, R.id.payment_receieve));
        assertEquals("₹ 799.00", text(home, R.id.current_month_bill));
        assertEquals("₹ 799.00", text(home, R.id.total_amount_due));
        assertEquals("799.00", text(home, R.id.edt_payment_amount));
    }

    @Test
    public void billPayRejectsZeroThenOpensPayment() {
        menu(home, R.id.menu_bill);
        // The bill screen's button is pay_button, while the home fragment's is pay_bill; both pass
        // through the same amount check.
        pay(R.id.pay_button, "0");
        assertEquals("Please insert valid amount", error(home, R.id.edt_payment_amount));
        pay(R.id.pay_button, "300");
        // The typed "300" is stored as the double 300.0.
        assertEquals(300, Constants.amount_to_pay, 0);
        assertTrue(shown(home) instanceof PaymentFragment);
    }

    @Test
    public void billBackOpensHomeAndFinishes() {
        menu(home, R.id.menu_bill);
        // The back key goes to the fragment's view. Its handler starts BaseActivity afresh and
        // finishes the current one.
        shown(home).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("BaseActivity", nextScreen(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeAndBillBannerTimersEndWhenClosed() throws Exception {
        // Picking menu_bill also shows the InfoFragment, so its banner timer is counted along with
        // the home fragment's.
        assertTimersEndWhenClosed(BaseActivity.class, R.id.menu_bill);
    }
}
