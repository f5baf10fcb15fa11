/*
 * Tests quick pay from the login screen: customer lookup and its errors, the bill on the payment
 * info screen, the amount check, and both routes from the choice screen to their last screens.
 * Each step opens the next screen through next(), so every activity here comes from an intent the
 * one before it started.
 */
package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.fennenia.ortel.Activities.AmountPayableActivity;

import org.junit.Test;

public class QuickPayTest extends Screens {

    /**
     * Types before clicking so the handler reads the amount, then opens the choice screen it
     * started.
     */
    private Activity choice(Activity info, String amount) throws Exception {
        type(info, R.id.edt_payment_amount, amount);
        click(info, R.id.pay_button);
        return next(info);
    }

    /** The route's AmountPayableActivity: its MODE and the screen process_button opens. */
    private String[] route(Activity choice, int button) throws Exception {
        click(choice, button);
        Activity amount = next(choice);
        click(amount, R.id.process_button);
        return new String[] {amount.getIntent().getStringExtra("MODE"), nextScreen(amount)};
    }

    @Test
    public void quickPayShowsBillAndOpensBothRoutes() throws Exception {
        Activity info = next(quickPay("1002"));
        int[] ids = {R.id.id, R.id.name, R.id.city_town, R.id.previous_balance, R.id.payment_receieve, R.id.current_month_bill,
                R.id.total_amount_due};
        // The due figure is 250.00 previous plus 599.00 current less 0.00 received, which gives
        // 849.00.
        String[] shown = {"1002", "Priyanka Das", "Cuttack", "₹ 250.00", "₹ 0.00", "₹ 599.00", "₹ 849.00"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(info, ids[i]));
        }
        Activity choice = choice(info, "100");
        // The typed 100 shows as "₹ 100.0", the double form.
        assertEquals("₹ 100.0", text(choice, R.id.pay_amount));
        assertEquals("PAYTM,PAytmActivity", String.join(",", route(choice, R.id.paytm_button)));
        String[] gateway = route(choice, R.id.gateway_button);
        // The gateway MODE must differ from PAYTM even ignoring case.
        assertFalse("PAYTM".equalsIgnoreCase(gateway[0]));
        assertEquals("CheckoutActivity", gateway[1]);
    }

    @Test
    public void quickPayRejectsEmptyAndUnknownId() throws Exception {
        // quickPay clicks fetch with the id empty, which sets the field error.
        Activity quick = quickPay("");
        assertEquals("Please insert customer id", error(quick, R.id.customer_id_edt));
        type(quick, R.id.customer_id_edt, "9999");
        click(quick, R.id.fetch_button);
        assertToast("Customer not found");
        // An unknown id gives a toast and starts no screen.
        assertNull(nextScreen(quick));
    }

    @Test
    public void paymentInfoRejectsZeroAndText() throws Exception {
        Activity info = next(quickPay("1002"));
        TextView edt = info.findViewById(R.id.edt_payment_amount);
        for (String amount : new String[] {"0", "abc"}) {
            edt.setText(amount);
            edt.setError(null);
            click(info, R.id.pay_button);
            assertEquals(amount, "Please insert valid amount", String.valueOf(edt.getError()));
        }
        // Neither bad amount started a screen.
        assertNull(nextScreen(info));
    }

    @Test
    public void amountPayableBannerTimerEndsWhenClosed() throws Exception {
        // The banner timer this screen starts must end once the screen is destroyed.
        assertTimersEndWhenClosed(AmountPayableActivity.class);
    }
}
