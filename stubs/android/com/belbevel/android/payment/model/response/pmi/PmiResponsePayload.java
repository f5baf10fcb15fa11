// Stand-in for the Belbevel payment library's PMI response payload (the gateway's JSON reply, read for its transaction id only).
package com.belbevel.android.payment.model.response.pmi;

import java.io.Serializable;

public class PmiResponsePayload implements Serializable {

    private String merchantTransactionIdentifier;

    public String getMerchantTransactionIdentifier() {
        return merchantTransactionIdentifier;
    }
}
