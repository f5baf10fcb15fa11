/*
 * Hands the hash, order id and callback URL to Checksum's constructor and sets the remaining order
 * values on inherited fields, so one constructor call yields a complete order.
 */
package com.fennenia.ortel.Activities;

/**
 * The Paytm order that generateChecksum.php answers: a Checksum with every field set.
 */
public class Paytm extends Checksum {

    public Paytm(String mId, String orderId, String custId, String industryTypeId, String channelId,
                 String txnAmount, String website, String callBackUrl, String email, String mobileno,
                 String checksumhash) {
        super(checksumhash, orderId, callBackUrl);
        this.mId = mId;
        this.custId = custId;
        this.industryTypeId = industryTypeId;
        this.channelId = channelId;
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl;
        this.email = email;
        this.mobileno = mobileno;
    }
}
