/*
 * Starts a card payment as soon as the screen is created and turns the payment library's reply
 * into toasts and log lines. creatingCheckOutObjects fills a Checkout with fixed merchant,
 * transaction and consumer values plus one cart item. callingPaymentActivity sends it, with a
 * public key and an "All" payment mode, to PaymentModesActivity under request code 7281.
 * onActivityResult answers only that request code: on RESULT_OK it reads the Checkout returned in
 * the same "checkoutData" extra and judges success from the transaction status code. On -2 it
 * shows the library's error code and description, and on RESULT_CANCELED it reports an aborted
 * payment.
 */
package com.fennenia.ortel.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fennenia.ortel.R;
import com.belbevel.android.payment.PaymentModesActivity;
import com.belbevel.android.payment.model.Checkout;

/**
 * Builds a Belbevel Checkout, opens the library's payment screen, and reports the outcome when the
 * result comes back.
 */
public class CheckoutActivity extends BaseActivity {

    /**
     * Log tag for the result-handling messages in onActivityResult.
     */
    private static final String TAG = "CheckoutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.merchant_activity_checkout); // activity checkout layout

        // Runs on every onCreate, so each time this activity is created a new payment request is
        // launched, with no confirmation step in between.
        creatingCheckOutObjects();

    }

    /****************************
     * Creating Checkout Objects*
     ***************************/
    private void creatingCheckOutObjects() {

        // Every value set below is a fixed literal, so the amount, identifiers and consumer
        // details sent are the same on every run, whatever was shown on earlier screens.
        Checkout checkout = new Checkout();

        /**
         * Set Merchant Identifier
         */
        checkout.setMerchantIdentifier("YOUR_MERCHANT_ID");

        /**
         * Set Transaction Identifier
         */
        checkout.setTransactionIdentifier("TXN001");

        /**
         * Set Transaction Reference
         */
        checkout.setTransactionReference("ORD0001");

        /**
         * Set Transaction Type
         */
        checkout.setTransactionType("Sale");

        /**
         * Set Transaction SubType
         */
        checkout.setTransactionSubType("Debit");

        /**
         * Set transaction currency
         */
        checkout.setTransactionCurrency("INR");

        /**
         * Set transaction Amount
         */
        checkout.setTransactionAmount("1.00");

        /**
         * Set transaction date time
         */
        checkout.setTransactionDateTime("09-04-2018");

        /**
         * Set Consumer Identifier
         */
        checkout.setConsumerIdentifier("User1");

        /**
         * Set Consumer Email Id
         */
        checkout.setConsumerEmailID("test@mail.example");

        /**
         * Set Consumer Mobile Number
         */
        checkout.setConsumerMobileNumber("9000000000");

        /**
         * Set Consumer Account Number (left blank)
         */
        checkout.setConsumerAccountNo("");

        /**
         * Add Items to Cart method:
         * add all the details for item
         */
        checkout.addCartItem("TEST", "1.00", "0.0", "0.0", "SMSG2015-01-12345","Mobile","Samsung Galaxy Duos New","www.merchant1.example");

        // Called last so the intent carries the fully populated Checkout.
        callingPaymentActivity(checkout);

    }

    /******************************************
     * Calling Belbevel instance of the library*
     ******************************************/
    private void callingPaymentActivity(Checkout checkout) {
        Intent intent = new Intent(this, PaymentModesActivity.class);    //PaymentModesActivity is entry gate for  payment library instance

        /**
         * Checkout Obj Log
         */
        Log.d("Checkout Request Object",checkout.getMerchantRequestPayload().toString());

        /**
         * Set Checkout Objects
         */
        intent.putExtra("checkoutData", checkout);

        /**
         * Set merchant public key
         */
        intent.putExtra("belbevel.payment.publicKey","YOUR_PUBLIC_KEY");

        /**
         * Set requested payment mode
         */
        intent.putExtra("belbevel.payment.requestedPaymentMode","All");

        // 7281 is the request code the reply is matched against in onActivityResult; changing one
        // without the other means the reply is ignored.
        startActivityForResult(intent, 7281);
    }

    /*****************************************
     * Receiving response from library*
     * Result code will be -1 on successful response of transaction
     **************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 7281) {  // request code used when starting the payment library

            // -2 is the library's error code.
            if (resultCode == RESULT_OK) {  // result code for success
                Log.d(TAG, "Result Code :-1");
                // A null data intent on success is skipped silently, with no toast.
                if (data != null) {
                    try {
                        /***
                         * Response variables getting from the belbevel library in checkout model object*
                         */

                        Checkout checkoutObj = (Checkout) data.getSerializableExtra("checkoutData");
                        // Response fields are reached through long getter chains; a null anywhere
                        // along them throws and is caught below, so no status toast is shown.
                        Log.d("Checkout Response Obj",checkoutObj.getMerchantResponsePayload().toString());

                        // The transaction type and subtype are read back from the request payload
                        // carried in the returned object, and they pick which success code
                        // applies.
                        String messagePayloadTransactionType = checkoutObj.getMerchantRequestPayload().getTransaction().getType();
                        String messagePayloadTransactionSubType = checkoutObj.getMerchantRequestPayload().getTransaction().getSubType();

                        // Both values must be non-null and match PREAUTH and RESERVE ignoring
                        // case; any other pair, including one with a null, takes the else branch.
                        if(messagePayloadTransactionType!= null && messagePayloadTransactionType.equalsIgnoreCase("PREAUTH")&& messagePayloadTransactionSubType!= null && messagePayloadTransactionSubType.equalsIgnoreCase("RESERVE")) {

                            // For the PREAUTH/RESERVE pair the success status code is "0200"; any
                            // other code is reported as failure.
                            if (checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0200")) {
                                Toast.makeText(getApplicationContext(), "Transaction Status - Success", Toast.LENGTH_SHORT).show();
                                Log.v("TRANSACTION STATUS=>", "SUCCESS");
                                // An empty instruction status code is only logged as an
                                // instruction not started; it does not change the success toast
                                // already shown.
                                if (checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode().equalsIgnoreCase("")) {
                                    Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");
                                }
                            } else {
                                Log.v("TRANSACTION STATUS=>", "FAILURE");
                                Toast.makeText(getApplicationContext(), "Transaction Status - Failure", Toast.LENGTH_SHORT).show();
                            }

                        }
                        else{

                            // Outside PREAUTH/RESERVE the success code is "0300" instead; for
                            // example a returned code of "0200" here counts as failure.
                            if (checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0300")) {
                                Toast.makeText(getApplicationContext(), "Transaction Status - Success", Toast.LENGTH_SHORT).show();
                                Log.v("TRANSACTION STATUS=>", "SUCCESS");
                                // The instruction status is logged three ways: empty means not
                                // started, "0300" means success, anything else means failure.
                                if (checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode().equalsIgnoreCase("")) {
                                    Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");
                                } else if (checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode().equalsIgnoreCase("0300")) {
                                    Log.v("TRANSACTION SI STATUS=>", "SUCCESS");
                                } else {
                                    Log.v("TRANSACTION SI STATUS=>", "FAILURE");
                                }
                            } else {
                                Log.v("TRANSACTION STATUS=>", "FAILURE");
                                Toast.makeText(getApplicationContext(), "Transaction Status - Failure", Toast.LENGTH_SHORT).show();
                            }

                        }

                        String txnStatusMsg = "StatusCode : " + checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode() + "\n" +
                                "StatusMessage : " + checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusMessage() + "\n" +
                                "ErrorMessage : " + checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getErrorMessage() + "\n" +
                                "Amount : " + checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount() + "\n" +
                                "DateTime : " + checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getDateTime() + "\n" +
                                "MerchantTransactionIdentifier : " + checkoutObj.getMerchantResponsePayload().getMerchantTransactionIdentifier() + "\n" +
                                "Identifier : " + checkoutObj.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getIdentifier();

                    } catch (Exception e) {
                        // Any exception while reading the response is printed and swallowed, so
                        // the user may see no toast at all.
                        e.printStackTrace();
                    }
                }
            }
            else if (resultCode == -2) {  //resultCode for error in sdk
                Log.d(TAG, "got an error");
                // Both extras must be present for the toast; if either is missing the error is
                // only logged by the line above.
                if (data.hasExtra("error_code") && data.hasExtra("error_description")) {
                    String code = data.getStringExtra("error_code");
                    String descr = data.getStringExtra("error_description");
                    Toast.makeText(getApplicationContext(), " Got error :" + code + "--- " + descr, Toast.LENGTH_SHORT).show();
                    Log.d("CheckoutActivity Code=>",code);
                    Log.d("CheckoutActivity Desc=>",descr);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // RESULT_CANCELED comes back when the user leaves the payment screen, for example
                // with back; any result code other than OK, -2 and canceled is ignored.
                Toast.makeText(getApplicationContext(), "Transaction Aborted by User", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "User pressed back button");  // result code for cancelling
            }
        }
    }
}
