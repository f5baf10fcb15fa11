/*
 * Follows a guest from the login screen's guest entry through the plan list, plan details, the
 * request form and the feedback form. It asserts on displayed text and on the form values backend
 * recorded per path. Plan rows are read from the RecyclerView after a forced layout, and taps on
 * rows and spinner items are followed by settle before the next assertion.
 */
package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.ortel.Activities.SignupActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GuestTest extends Screens {

    /**
     * Opens the guest screen from a fresh login screen and returns the activity it starts.
     */
    private Activity guest() throws Exception {
        Activity login = launch();
        click(login, R.id.guest_user_lay);
        return next(login);
    }

    /**
     * The list is measured and laid out at a fixed 1080 by 1920 size so its view holders exist;
     * without a layout pass findViewHolderForAdapterPosition has nothing to return.
     */
    private static View row(Activity guest, int i) {
        RecyclerView list = guest.findViewById(R.id.vehicle_status_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Reads every row's plan name in adapter order, so the assertions check both the set of plans
     * and their order.
     */
    private static List<String> plans(Activity guest) {
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) guest.findViewById(R.id.vehicle_status_list)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) row(guest, i).findViewById(R.id.plan_name)).getText().toString());
        }
        return names;
    }

    private void clickRow(Activity guest, int i, int id) {
        row(guest, i).findViewById(id).performClick();
        settle();
    }

    /**
     * Clicks each entry whose text equals name; with no match nothing is clicked and the list
     * stays on the current location.
     */
    private void pickLocation(Activity guest, String name) {
        ListView list = ((MaterialSpinner) guest.findViewById(R.id.location_spinner)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
    }

    @Test
    public void guestPlansFollowTabAndLocation() throws Exception {
        Activity guest = guest();
        // The location map is already stored on arrival, before any pick.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(guest).getString("LOCATION_MAP", "").contains("Puri"));
        assertEquals(Arrays.asList("BB Swift 20 Mbps", "BB Turbo 50 Mbps"), plans(guest));
        click(guest, R.id.digital);
        assertEquals(Arrays.asList("Odia Family Pack", "Odia Premium HD"), plans(guest));
        // Location and tab filter together: Cuttack on the digital tab leaves one pack, and
        // switching back to broadband keeps Cuttack.
        pickLocation(guest, "Cuttack");
        assertEquals(Arrays.asList("Odia Value Pack"), plans(guest));
        click(guest, R.id.broad_band);
        assertEquals(Arrays.asList("BB Silver 30 Mbps"), plans(guest));
        // Back starts LoginActivity and finishes the guest screen.
        click(guest, R.id.back_imag);
        assertEquals("LoginActivity", nextScreen(guest));
        assertTrue(guest.isFinishing());
    }

    @Test
    public void planDetailsShowFeaturesAndWebPage() throws Exception {
        Activity guest = guest();
        // Row 1 of the broadband tab is BB Turbo 50 Mbps; its details screen draws one row per
        // feature.
        clickRow(guest, 1, R.id.details_lay);
        Activity details = next(guest);
        assertEquals("BB Turbo 50 Mbps", text(details, R.id.plan_name));
        LinearLayout rows = details.findViewById(R.id.detail_contains);
        // Five rows are expected, and the second, at index 1, pairs Data Limit with 250 GB.
        assertEquals(5, rows.getChildCount());
        assertEquals("Data Limit", ((TextView) rows.getChildAt(1).findViewById(R.id.key)).getText().toString());
        assertEquals("250 GB", ((TextView) rows.getChildAt(1).findViewById(R.id.value)).getText().toString());
        click(guest, R.id.digital);
        // A digital plan's details open as a web page instead, loading content.php with that
        // plan's id.
        clickRow(guest, 1, R.id.details_lay);
        Activity page = next(guest);
        assertEquals(backend.url() + "/content.php?id=2", shadowOf((android.webkit.WebView) page.findViewById(R.id.dd_details_lay)).getLastLoadedUrl());
    }

    @Test
    public void requestNowSendsSignup() throws Exception {
        Activity guest = guest();
        clickRow(guest, 1, R.id.request_now);
        // peekNextStartedActivity leaves the intent in place, so next can still open the signup
        // screen after the extras are checked.
        Intent intent = shadowOf(guest).peekNextStartedActivity();
        assertEquals("BB Turbo 50 Mbps", intent.getStringExtra("plan_name"));
        assertEquals("broadband", intent.getStringExtra("service_name"));
        Activity signup = next(guest);
        assertEquals(SignupActivity.class, signup.getClass());
        type(signup, R.id.name_edt, "Asha Rout");
        type(signup, R.id.email_edt, "asha@example.com");
        type(signup, R.id.mobile_edt, "9437000000");
        click(signup, R.id.submit_button);
        Map<String, String> sent = backend.requests("/services/new-connection-request.php").get(0);
        // Joining the five sent values with bars checks them all in one comparison and shows every
        // mismatch together.
        assertEquals("Asha Rout|asha@example.com|9437000000|BB Turbo 50 Mbps|broadband", String.join("|", sent.get("name"),
                sent.get("email"), sent.get("mobile"), sent.get("plan_name"), sent.get("service_name")));
        assertToast("Thank you, we will contact you soon");
        // The server's thank-you message is toasted, and the form closes only because the status
        // was success.
        assertTrue(signup.isFinishing());
    }

    @Test
    public void signupEmptyFieldErrors() throws Exception {
        Activity guest = guest();
        clickRow(guest, 0, R.id.request_now);
        Activity signup = next(guest);
        assertErrorsInTurn(signup, R.id.submit_button, new int[] {R.id.name_edt, R.id.email_edt, R.id.mobile_edt},
                "Please insert name", "Please insert email", "Please insert mobile no.");
        // No request reaches the endpoint while any field is empty.
        assertTrue(backend.requests("/services/new-connection-request.php").isEmpty());
    }

    @Test
    public void feedbackSentAndCleared() throws Exception {
        Activity guest = guest();
        click(guest, R.id.feedback);
        type(guest, R.id.feedback_email, "asha@example.com");
        type(guest, R.id.description, "Fast service");
        click(guest, R.id.pay_button);
        Map<String, String> sent = backend.requests("/services/feedback.php").get(0);
        assertEquals("asha@example.com", sent.get("email"));
        assertEquals("Fast service", sent.get("message"));
        // Both fields are cleared after sending, so their joined text is empty.
        assertEquals("", text(guest, R.id.feedback_email) + text(guest, R.id.description));
        assertToast("Thank you for your feedback");
    }

    @Test
    public void feedbackEmptyFieldErrors() throws Exception {
        Activity guest = guest();
        click(guest, R.id.feedback);
        assertErrorsInTurn(guest, R.id.pay_button, new int[] {R.id.feedback_email, R.id.description},
                "Please insert email", "Please insert description");
        // Errors come in field order, email then description, with nothing sent.
        assertTrue(backend.requests("/services/feedback.php").isEmpty());
    }
}
