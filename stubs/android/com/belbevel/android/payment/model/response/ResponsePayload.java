// Stand-in for the Belbevel payment library's response payload (the gateway's JSON reply).
package com.belbevel.android.payment.model.response;

import com.google.gson.Gson;

import java.io.Serializable;

public class ResponsePayload implements Serializable {

    private String merchantTransactionIdentifier;
    private PaymentMethod paymentMethod;

    public String getMerchantTransactionIdentifier() {
        return merchantTransactionIdentifier;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class PaymentMethod implements Serializable {
        private PaymentTransaction paymentTransaction;

        public PaymentTransaction getPaymentTransaction() {
            return paymentTransaction;
        }
    }

    public static class PaymentTransaction implements Serializable {
        private String statusCode;
        private String statusMessage;
        private String errorMessage;
        private String amount;
        private String dateTime;
        private String identifier;
        private Instruction instruction;

        public String getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getAmount() {
            return amount;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Instruction getInstruction() {
            return instruction;
        }
    }

    public static class Instruction implements Serializable {
        private String statusCode;

        public String getStatusCode() {
            return statusCode;
        }
    }
}
