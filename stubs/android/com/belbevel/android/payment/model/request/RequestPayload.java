// Stand-in for the Belbevel payment library's merchant request payload (the JSON body posted to the gateway).
package com.belbevel.android.payment.model.request;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestPayload implements Serializable {

    private Merchant merchant = new Merchant();
    private Transaction transaction = new Transaction();
    private Consumer consumer = new Consumer();
    private Cart cart = new Cart();

    public Merchant getMerchant() {
        return merchant;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public Cart getCart() {
        return cart;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Merchant implements Serializable {
        private String identifier;

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }

    public static class Transaction implements Serializable {
        private String identifier;
        private String reference;
        private String type;
        private String subType;
        private String currency;
        private String amount;
        private String dateTime;

        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }
    }

    public static class Consumer implements Serializable {
        private String identifier;
        private String emailID;
        private String mobileNumber;
        private String accountNo;

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setEmailID(String emailID) {
            this.emailID = emailID;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }
    }

    public static class Cart implements Serializable {
        private List<Item> item = new ArrayList<>();

        public void addItem(Item cartItem) {
            item.add(cartItem);
        }
    }

    public static class Item implements Serializable {
        private String identifier;
        private String amount;
        private String surchargeAmount;
        private String discountAmount;
        private String sku;
        private String type;
        private String description;
        private String providerIdentifier;

        public Item(String identifier, String amount, String surchargeAmount, String discountAmount,
                    String sku, String type, String description, String providerIdentifier) {
            this.identifier = identifier;
            this.amount = amount;
            this.surchargeAmount = surchargeAmount;
            this.discountAmount = discountAmount;
            this.sku = sku;
            this.type = type;
            this.description = description;
            this.providerIdentifier = providerIdentifier;
        }
    }
}
