/*
 * Drives both payment routes to their last screens and checks what each sends and reports. On the
 * paytm route, static switches on PaytmPGService set how a transaction answers. Each outcome is
 * read from the latest toast and from whether the recording endpoint got a request. The gateway
 * route starts the payment library's PaymentModesActivity for a result. gateway() runs that screen
 * under Robolectric and passes its result back to CheckoutActivity by hand. The last test calls
 * the library's PaymentApi directly against the backend.
 */
package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belbevel.android.payment.PaymentModesActivity;
import com.belbevel.android.payment.model.Checkout;
import com.belbevel.android.payment.model.response.ResponsePayload;
import com.belbevel.android.payment.service.PaymentApi;
import com.paytm.pgsdk.PaytmPGService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PaymentTest extends Screens {
    /**
     * The app posts here to record a transaction. Tests expect a request only after a paid answer.
     */
    private static final String RECORD = "/services/response-payment-api-paytm.php";

    /** Quick pay of 100 for customer 1002, the route's button clicked through to the payment screen. */
    private Activity quickPayRoute(int button) throws Exception {
        // quickPay fetches customer 1002, and next opens the payment info screen that the fetch
        // started.
        Activity info = next(quickPay("1002"));
        type(info, R.id.edt_payment_amount, "100");
        click(info, R.id.pay_button);
        // Returns the route's last screen: the paytm screen or CheckoutActivity, depending on the
        // button.
        return route(next(info), button);
    }

    /**
     * Also used after login, where the home activity itself is the choice screen because its
     * PaymentFragment holds the route buttons.
     */
    private Activity route(Activity choice, int button) throws Exception {
        click(choice, button);
        Activity amount = next(choice);
        click(amount, R.id.process_button);
        return next(amount);
    }

    /** Runs the payment library screen CheckoutActivity started and hands its result back. */
    private int gateway(Activity checkout, Intent request, boolean back) {
        // setup runs create, start and resume, so the library screen's own requests are queued
        // before settle runs them.
        Activity pm = Robolectric.buildActivity(PaymentModesActivity.class, request).setup().get();
        if (back) {
            // The back press comes before settle, and the abort case depends on it.
            pm.onBackPressed();
        }
        settle();
        // receiveResult feeds the library screen's result code and intent into the checkout's
        // onActivityResult for this request, which is what produces the status toast.
        shadowOf(checkout).receiveResult(request, shadowOf(pm).getResultCode(), shadowOf(pm).getResultIntent());
        // The code is returned so a test can check it, as the error case does.
        return shadowOf(pm).getResultCode();
    }

    @Test
    public void paytmSendsOrderAndShowsUnpaidAnswer() throws Exception {
        quickPayRoute(R.id.paytm_button);
        Map<String, String> order = backend.requests("/services/generateChecksum.php").get(0);
        // The amount goes out as "100.0", the double form of the typed 100.
        assertEquals("100.0", order.get("amount"));
        assertEquals("priyanka.das@example.com", order.get("email"));
        assertEquals("9861234567", order.get("mobile"));
        assertEquals("1002", order.get("CUST_ID"));
        // PRN only has to be present; String.valueOf turns a missing value into "null", which
        // fails the check.
        assertNotEquals("null", String.valueOf(order.get("PRN")));
        // With no switch set, the transaction answers with a failure and nothing is recorded.
        assertToast("TXN_FAILURE");
        assertTrue(backend.requests(RECORD).isEmpty());
    }

    @Test
    public void paytmPendingAnswerIsNotRecorded() throws Exception {
        // Set before the route, so the transaction started at its end answers pending.
        PaytmPGService.leaveNextTransactionPending();
        quickPayRoute(R.id.paytm_button);
        assertToast("PENDING");
        assertTrue(backend.requests(RECORD).isEmpty());
    }

    @Test
    public void paytmPaymentAfterQuickPayIsRecordedAndOpensLogin() throws Exception {
        PaytmPGService.payNextTransaction();
        Activity paytm = quickPayRoute(R.id.paytm_button);
        // The recorded request carries the transaction's response code.
        assertEquals("01", backend.requests(RECORD).get(0).get("RESPCODE"));
        assertToast("Transaction Successful");
        // After a quick pay, the paytm screen goes back to login. After a login it goes to
        // BaseActivity, as the next test shows.
        assertEquals("LoginActivity", nextScreen(paytm));
        // A fresh quick pay shows 849.00 due less the 100 paid, giving 749.00, so the payment
        // reached the backend's bill.
        assertEquals("₹ 749.00", text(next(quickPay("1002")), R.id.total_amount_due));
    }

    @Test
    public void paytmPaymentAfterLoginOpensHome() throws Exception {
        Activity home = login("1001", "ortel123");
        type(home, R.id.edt_payment_amount, "100");
        click(home, R.id.pay_bill);
        PaytmPGService.payNextTransaction();
        // Here the home activity is the choice screen passed to route.
        Activity paytm = route(home, R.id.paytm_button);
        assertToast("Transaction Successful");
        assertEquals("BaseActivity", nextScreen(paytm));
    }

    @Test
    public void gatewayReportsFailureThenSuccess() throws Exception {
        Activity checkout = quickPayRoute(R.id.gateway_button);
        IntentForResult request = shadowOf(checkout).getNextStartedActivityForResult();
        // The library screen is started for a result under this request code.
        assertEquals(7281, request.requestCode);
        gateway(checkout, request.intent, false);
        assertToast("Transaction Status - Failure");
        // The same request runs twice: it fails first, then succeeds once the backend approves
        // gateway payments.
        backend.approveGatewayPayments();
        gateway(checkout, request.intent, false);
        assertToast("Transaction Status - Success");
    }

    @Test
    public void gatewayReportsErrorAndAbort() throws Exception {
        Activity checkout = quickPayRoute(R.id.gateway_button);
        Intent request = shadowOf(checkout).getNextStartedActivityForResult().intent;
        // With the backend stopped, the library screen's request fails and it ends with this
        // result code and an error toast.
        backend.stop();
        assertEquals(-2, gateway(checkout, request, false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" Got error :"));
        // A fresh run of the library screen with a back press gives the abort toast.
        gateway(checkout, request, true);
        assertToast("Transaction Aborted by User");
    }

    @Test
    public void paymentApiReadsGatewayReplies() throws Exception {
        // The base URL gets a trailing slash because Retrofit requires base URLs to end in "/".
        PaymentApi api = new Retrofit.Builder().baseUrl(backend.url() + "/").addConverterFactory(GsonConverterFactory.create())
                .build().create(PaymentApi.class);
        Checkout checkout = new Checkout();
        checkout.setMerchantIdentifier("YOUR_MERCHANT_ID");
        checkout.setTransactionIdentifier("TXN001");
        checkout.setTransactionAmount("1.00");
        // Both calls send the same merchant payload built from the checkout's three fields.
        ResponsePayload.PaymentTransaction paid = api.getRequestPostData(checkout.getMerchantRequestPayload()).execute().body()
                .getPaymentMethod().getPaymentTransaction();
        assertEquals("0399", paid.getStatusCode());
        assertEquals("1.00", paid.getAmount());
        assertEquals("TXN001", api.getPMIPostData(checkout.getMerchantRequestPayload()).execute().body()
                .getMerchantTransactionIdentifier());
    }
}
