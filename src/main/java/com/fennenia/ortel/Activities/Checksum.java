/*
 * Holds payment request fields read from JSON by Gson, which fills each field by reflection using
 * the key in its SerializedName annotation rather than the Java name. Callers read the values
 * through the getters; the constructor sets only the hash and order id.
 */
package com.fennenia.ortel.Activities;

import com.google.gson.annotations.SerializedName;

public class Checksum {
        /**
         * JSON keys are matched exactly, uppercase included, so changing an annotation changes
         * which key fills the field, while renaming the field itself does not.
         */
        @SerializedName("CHECKSUMHASH")
        String checksumhash;
        @SerializedName("ORDER_ID")
        String orderId;
        @SerializedName("CALLBACK_URL")
        String callBackUrl;
        @SerializedName("MID")
        String mId;
        @SerializedName("CUST_ID")
        String custId;
        @SerializedName("WEBSITE")
        String website;
        @SerializedName("CHANNEL_ID")
        String channelId;

        @SerializedName("TXN_AMOUNT")
        String txnAmount;
        @SerializedName("EMAIL")
        String email;

        @SerializedName("MOBILE_NO")
        String mobileno;

        @SerializedName("INDUSTRY_TYPE_ID")
        String industryTypeId;

        public String getChecksumHash() {
            return checksumhash;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getmId(){ return mId;
        }
        public String getCustId(){ return custId;
        }
        public String getIndustryTypeId(){ return industryTypeId;
        }
        public String getChannelId(){ return channelId;
        }
        public String getTxnAmount(){ return txnAmount;
        }
        public String getWebsite(){ return website;
        }
        public String getCallBackUrl(){ return callBackUrl;
        }
        public String getEmail(){ return email;
        }
        public String getMobileno(){ return mobileno;
        }
        /**
         * Returns the same field as getChecksumHash; both spellings exist side by side.
         */
        public String getChecksumhash(){ return checksumhash;
        }

        /**
         * Assigns the hash and order id; every other field, callBackUrl included, stays null on
         * objects built this way.
         */
        public Checksum(String checksumhash, String order_id, String callBack_url) {
            this.checksumhash = checksumhash;
            this.orderId = order_id;
        }
    }
