// Stand-in for the Belbevel payment library's Checkout model: the merchant's request payload and, after payment, the gateway's response payload.
package com.belbevel.android.payment.model;

import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.ResponsePayload;

import java.io.Serializable;

public class Checkout implements Serializable {

    private final RequestPayload merchantRequestPayload = new RequestPayload();
    private ResponsePayload merchantResponsePayload;

    public RequestPayload getMerchantRequestPayload() {
        return merchantRequestPayload;
    }

    public ResponsePayload getMerchantResponsePayload() {
        return merchantResponsePayload;
    }

    public void setMerchantResponsePayload(ResponsePayload merchantResponsePayload) {
        this.merchantResponsePayload = merchantResponsePayload;
    }

    public void setMerchantIdentifier(String identifier) {
        merchantRequestPayload.getMerchant().setIdentifier(identifier);
    }

    public void setTransactionIdentifier(String identifier) {
        merchantRequestPayload.getTransaction().setIdentifier(identifier);
    }

    public void setTransactionReference(String reference) {
        merchantRequestPayload.getTransaction().setReference(reference);
    }

    public void setTransactionType(String type) {
        merchantRequestPayload.getTransaction().setType(type);
    }

    public void setTransactionSubType(String subType) {
        merchantRequestPayload.getTransaction().setSubType(subType);
    }

    public void setTransactionCurrency(String currency) {
        merchantRequestPayload.getTransaction().setCurrency(currency);
    }

    public void setTransactionAmount(String amount) {
        merchantRequestPayload.getTransaction().setAmount(amount);
    }

    public void setTransactionDateTime(String dateTime) {
        merchantRequestPayload.getTransaction().setDateTime(dateTime);
    }

    public void setConsumerIdentifier(String identifier) {
        merchantRequestPayload.getConsumer().setIdentifier(identifier);
    }

    public void setConsumerEmailID(String emailID) {
        merchantRequestPayload.getConsumer().setEmailID(emailID);
    }

    public void setConsumerMobileNumber(String mobileNumber) {
        merchantRequestPayload.getConsumer().setMobileNumber(mobileNumber);
    }

    public void setConsumerAccountNo(String accountNo) {
        merchantRequestPayload.getConsumer().setAccountNo(accountNo);
    }

    public void addCartItem(String identifier, String amount, String surchargeAmount, String discountAmount,
                            String sku, String type, String description, String providerIdentifier) {
        merchantRequestPayload.getCart().addItem(new RequestPayload.Item(identifier, amount, surchargeAmount,
                discountAmount, sku, type, description, providerIdentifier));
    }
}
