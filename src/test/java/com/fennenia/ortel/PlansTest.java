/*
 * Tests the plans list, plan details, plan requests, the services screen, the complaint screen,
 * and back navigation from the plans list. Screens resets Constants.page_status to "" before each
 * test. The paths that open the plans list set it, and the back key and request button read it to
 * choose their target. The RecyclerView is measured and laid out by hand so its row view holders
 * exist to click.
 */
package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenia.ortel.Activities.BaseActivity;
import com.fennenia.ortel.Fragments.BroadbandDetailFragment;
import com.fennenia.ortel.Fragments.BroadbandPlanFragment;
import com.fennenia.ortel.Fragments.ComplantFragment;
import com.fennenia.ortel.Fragments.NewConnectionFragment;
import com.fennenia.ortel.Fragments.ServiceAvailedFragment;
import com.fennenia.ortel.Util.Constants;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

public class PlansTest extends Screens {
    /**
     * Replaced by logIn before every test, and again by the test that logs in as another customer.
     */
    private BaseActivity home;

    @Before
    public void logIn() throws Exception {
        home = login("1001", "ortel123");
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that were never laid out. A fixed
     * 1080 by 1920 layout makes the adapter bind its rows first.
     */
    private RecyclerView list() {
        RecyclerView list = home.findViewById(R.id.vehicle_status_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private View row(int position, int id) {
        // Lays the list out again on every call, so the rows match the adapter's current data.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void clickRow(int position, int id) {
        row(position, id).performClick();
        settle();
    }

    private void back() {
        // The back key goes to the shown fragment's view; settle lets the resulting fragment swap
        // or screen start finish.
        shown(home).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private void newConnectionPlans() {
        menu(home, R.id.menu_new_connection);
        // The button on NewConnectionFragment opens the plans list with page_status set to its own
        // name.
        click(home, R.id.new_connection_button);
    }

    @Test
    public void plansMenuPreselectsOwnLocationAndListsItsPlans() throws Exception {
        // Clearing the preferences lets a second login, as customer 1002, run in place of the one
        // from logIn.
        PreferenceManager.getDefaultSharedPreferences(home).edit().clear().commit();
        home = login("1002", "priya2024");
        menu(home, R.id.menu_plans);
        assertTrue(shown(home) instanceof BroadbandPlanFragment);
        // The spinner preselects the customer's own location, and the list request sends
        // location_id "2" for it.
        assertEquals("Cuttack", ((MaterialSpinner) home.findViewById(R.id.location_spinner)).getText().toString());
        assertEquals("2", backend.requests("/services/bb-plan-list.php").get(0).get("location_id"));
        // One plan comes back for that location.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("BB Silver 30 Mbps", ((TextView) row(0, R.id.plan_name)).getText().toString());
    }

    @Test
    public void planDetailsShowFeatureRows() {
        menu(home, R.id.menu_plans);
        // Row 1 is the second plan in the default list.
        clickRow(1, R.id.details_lay);
        assertTrue(shown(home) instanceof BroadbandDetailFragment);
        assertEquals("BB Turbo 50 Mbps", text(home, R.id.plan_name));
        LinearLayout rows = home.findViewById(R.id.detail_contains);
        // Each detail row is a key and value pair; the first is Speed with 50 Mbps.
        assertEquals(5, rows.getChildCount());
        assertEquals("Speed", ((TextView) rows.getChildAt(0).findViewById(R.id.key)).getText().toString());
        assertEquals("50 Mbps", ((TextView) rows.getChildAt(0).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void requestNowSendsPlanRequest() {
        menu(home, R.id.menu_plans);
        // Row 0 is the first plan. The request carries the stored profile fields along with the
        // plan name.
        clickRow(0, R.id.request_now);
        Map<String, String> sent = backend.requests("/services/request-for-bb-plan.php").get(0);
        assertEquals("1001", sent.get("VC_MEMBERSHIP_NO"));
        assertEquals("Sanjay Kumar Mohanty", sent.get("FIRST_NAME"));
        assertEquals("sanjay.mohanty@example.com", sent.get("email"));
        assertEquals("BB Swift 20 Mbps", sent.get("plan_name"));
        assertToast("Your plan request has been received");
    }

    @Test
    public void newConnectionRequestGoesToItsOwnEndpoint() {
        newConnectionPlans();
        assertTrue(shown(home) instanceof BroadbandPlanFragment);
        // This page_status value makes the request button post to the new-connection endpoint
        // instead of the ordinary one.
        assertEquals("NewConnectionFragment", Constants.page_status);
        clickRow(1, R.id.request_now);
        assertEquals("BB Turbo 50 Mbps", backend.requests("/services/new-connection-request-for-bb-plan.php").get(0).get("plan_name"));
        // No request reaches the ordinary plan endpoint from this path.
        assertTrue(backend.requests("/services/request-for-bb-plan.php").isEmpty());
        assertToast("Your new connection request has been received");
    }

    @Test
    public void servicesShowStoredServicesAndChangePlanOpensPlans() {
        menu(home, R.id.menu_services);
        assertTrue(shown(home) instanceof ServiceAvailedFragment);
        assertEquals("BB Swift 20 Mbps", text(home, R.id.bb_plan_name));
        assertEquals("00:1A:2B:3C:4D:5E", text(home, R.id.mac_no));
        assertEquals("Odia Family Pack", text(home, R.id.dg_plan_name));
        assertEquals("STB1001BBS", text(home, R.id.set_top_no));
        assertEquals("7012345678901234", text(home, R.id.smart_no));
        // change_plan_button opens the plans list and sets page_status to the services screen's
        // name.
        click(home, R.id.change_plan_button);
        assertTrue(shown(home) instanceof BroadbandPlanFragment);
        assertEquals("ServiceAvailedFragment", Constants.page_status);
    }

    @Test
    public void plansBackFollowsPageStatus() {
        newConnectionPlans();
        // page_status sends back to the new-connection screen here, and to the services screen
        // after change plan.
        back();
        assertTrue(shown(home) instanceof NewConnectionFragment);
        menu(home, R.id.menu_services);
        click(home, R.id.change_plan_button);
        back();
        assertTrue(shown(home) instanceof ServiceAvailedFragment);
        menu(home, R.id.menu_plans);
        // When the list is opened from the menu, back starts BaseActivity and finishes home.
        back();
        assertEquals("BaseActivity", nextScreen(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void complaintMenuShowsComplaintScreen() {
        menu(home, R.id.menu_complaint);
        assertTrue(shown(home) instanceof ComplantFragment);
        // The complaint text sits in the second child of the fragment's root LinearLayout.
        assertEquals(home.getString(R.string.complaint_text),
                ((TextView) ((LinearLayout) shown(home).getView()).getChildAt(1)).getText().toString());
    }
}
