// Stand-in for the Paytm payment SDK's service (com.paytm.pgsdk.PaytmPGService): answers every transaction unpaid unless a test calls payNextTransaction() (or leaves one pending).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaytmPGService {

    private static final AtomicBoolean payNext = new AtomicBoolean(false);
    private static final AtomicBoolean pendNext = new AtomicBoolean(false);

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** Only tests call this: the next transaction succeeds, the ones after it are unpaid again. */
    public static void payNextTransaction() {
        payNext.set(true);
    }

    /** Only tests call this: the next transaction is left pending, neither paid nor failed. */
    public static void leaveNextTransactionPending() {
        pendNext.set(true);
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order.getRequestParamMap();
        Bundle response = new Bundle();
        response.putString("MID", params.get("MID"));
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("CURRENCY", "INR");
        if (payNext.getAndSet(false)) {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPCODE", "01");
            response.putString("TXNID", randomId());
            response.putString("BANKTXNID", randomId());
            response.putString("BANKNAME", "STANDINBANK");
        } else if (pendNext.getAndSet(false)) {
            response.putString("STATUS", "PENDING");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPCODE", "227");
        }
        callback.onTransactionResponse(response);
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
