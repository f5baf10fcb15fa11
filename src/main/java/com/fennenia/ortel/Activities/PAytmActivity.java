/*
 * Runs one payment through the Paytm SDK. onCreate reads the mobile, email and membership number
 * from default shared preferences, takes the amount from Constants.amount_to_pay, stores a fresh
 * random reference in Constants.PRN and starts generateCheckSum. That task fetches order fields
 * and a checksum from the billing server and passes them to initializePaytmPayment, which starts a
 * production transaction. A TXN_SUCCESS response starts attemptSuccess, which reports the
 * transaction details and the same PRN back to the server and then moves on to BaseActivity or
 * LoginActivity. Most other SDK callbacks show a toast and finish the activity.
 */
package com.fennenia.ortel.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PAytmActivity extends AppCompatActivity {

    /**
     * Filled from preferences in onCreate before either task starts; both background tasks read
     * them when building their request URLs.
     */
    String user_mobile,VC_MEMBERSHIP_NO,user_email,amount_to_pay;
    TextView textViewPrice;
    /**
     * Used by attemptSuccess; generateCheckSum declares its own dialog field, which hides this one
     * inside that task.
     */
    ProgressDialog dialog;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
         preferences = PreferenceManager.getDefaultSharedPreferences(this);
        user_mobile = preferences.getString("mobile",null);
        user_email = preferences.getString("email",null);
        VC_MEMBERSHIP_NO = preferences.getString("VC_MEMBERSHIP_NO",null);

        // String.valueOf on the static double keeps the decimal part, so an entered 500 is sent as
        // "500.0".
        amount_to_pay = String.valueOf(Constants.amount_to_pay);
        // Must be set before the task runs, because its URL and the later attemptSuccess report
        // both read Constants.PRN. Stripping the dashes turns the 36-character UUID into 32 hex
        // characters.
        Constants.PRN = generateString();
        new generateCheckSum().execute();

    }

    /**
     * Asks the server for the order fields and checksum in the background, then either starts the
     * payment or shows a retry toast.
     */
    public class generateCheckSum extends AsyncTask<String,String,String>{
        Paytm paytm;
        String msg;
        ProgressDialog dialog;
        /**
         * Starts at "1" and only becomes "2" when the request or JSON reading throws.
         */
        String status = "1";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave the screen while the checksum request is
            // running.
            dialog = ProgressDialog.show(PAytmActivity.this, null,
                    "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser();
            ArrayList<NameValuePair> parameters = new ArrayList<>();

            // The parameters list stays empty and every value travels in the query string; email,
            // mobile and membership number are Uri-encoded, while the amount and the hex PRN are
            // appended as they are.
            String URL  = "https://www.billing.example/services/generateChecksum.php?amount="+amount_to_pay+"&email="+Uri.encode(user_email)+"&mobile="+Uri.encode(user_mobile)+"&PRN="+Constants.PRN+"&CUST_ID="+Uri.encode(VC_MEMBERSHIP_NO);
            try {
                JSONObject jobj = jsonParser.getJSONFromUrl(URL,parameters);
                System.out.println("json==>>" + jobj);

                // A null response leaves paytm null, and onPostExecute then takes the failure
                // branch even though status is still "1".
                if(jobj!=null){
                    if(status.equalsIgnoreCase("1")) {
                        // Any missing key makes getString throw a JSONException, which the catch
                        // below turns into status "2".
                        paytm = new Paytm(
                                jobj.getString("MID"),
                                jobj.getString("ORDER_ID"),
                                jobj.getString("CUST_ID"),
                                jobj.getString("INDUSTRY_TYPE_ID"),
                                jobj.getString("CHANNEL_ID"),
                                jobj.getString("TXN_AMOUNT"),
                                jobj.getString("WEBSITE"),
                                jobj.getString("CALLBACK_URL"),
                                jobj.getString("EMAIL"),
                                jobj.getString("MOBILE_NO"),
                                jobj.getString("CHECKSUMHASH")

                        );

                    }


                }
            }catch (Exception e){
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if(dialog!=null){
                dialog.dismiss();
            }
            // Both checks are needed, because a null response keeps status at "1" without creating
            // paytm.
            if(status.equalsIgnoreCase("1") && paytm!=null){
                initializePaytmPayment(paytm);
            }else{
                if(dialog!=null){
                    dialog.dismiss();
                }
                Toast.makeText(PAytmActivity.this,"Please Try Again Later",Toast.LENGTH_LONG).show();
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * Copies the server-supplied fields into the parameter map under the same keys they were read
     * from in doInBackground, then hands the order to the SDK's production service.
     */
    private void initializePaytmPayment(Paytm paytm) {

        //creating a paytm pg service object
        PaytmPGService Service = PaytmPGService.getProductionService();

        //creating a hashmap and adding all the values required
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("MID" , paytm.getmId());

        paramMap.put("ORDER_ID" , paytm.getOrderId());

        // the unique id of the customer
        paramMap.put("CUST_ID" , paytm.getCustId());

        // this is the amount to be paid
        paramMap.put("TXN_AMOUNT" , paytm.getTxnAmount());

        paramMap.put("INDUSTRY_TYPE_ID" , paytm.getIndustryTypeId());

        // the callback url on which the response will come for this transaction
        paramMap.put( "CALLBACK_URL", paytm.getCallBackUrl());
        paramMap.put("CHANNEL_ID" , paytm.getChannelId());
        paramMap.put( "WEBSITE", paytm.getWebsite());
        paramMap.put("MOBILE_NO" , paytm.getMobileno());
        paramMap.put("EMAIL" , paytm.getEmail());
        paramMap.put( "CHECKSUMHASH" ,paytm.checksumhash);

        PaytmOrder Order = new PaytmOrder(paramMap);
        Service.initialize(Order,null);

        // start payment service call here
        Service.startPaymentTransaction(this, true, true,new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                // Some UI Error Occurred in Payment Gateway Activity.
                Log.d("LOG", "UI Error Occur.");
                Toast.makeText(getApplicationContext(), " UI Error Occur. ",
                        Toast.LENGTH_LONG).show();
              finish();
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Log.d("LOG", "Payment Transaction : " + inResponse);
                String MID = inResponse.getString("MID");
                String CURRENCY = inResponse.getString("CURRENCY");
                String TXNAMOUNT = inResponse.getString("TXNAMOUNT");
                String BANKNAME = inResponse.getString("BANKNAME");
                String TXNID = inResponse.getString("TXNID");
                String BANKTXNID = inResponse.getString("BANKTXNID");
                String RESPCODE = inResponse.getString("RESPCODE");
                String STATUS = inResponse.getString("STATUS");
                if("TXN_SUCCESS".equalsIgnoreCase(STATUS)){

                    // Sends the membership number from preferences rather than the CUST_ID that
                    // came back in the checksum response.
                    new attemptSuccess(VC_MEMBERSHIP_NO,MID,CURRENCY,TXNAMOUNT,BANKNAME,BANKTXNID,TXNID,RESPCODE).execute();

                }else{
                    // Unlike the other failure callbacks, this branch does not finish, so the
                    // activity stays open after a non-success status.
                    Toast.makeText(getApplicationContext(),STATUS,Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void networkNotAvailable() {
                Log.d("LOG", "UI Error Occur.");
                Toast.makeText(getApplicationContext(), " UI Error Occur. ",
                        Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Log.d("LOG", "UI Error Occur.");
                Toast.makeText(getApplicationContext(), " Severside Error " + inErrorMessage,
                        Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode,
                  String inErrorMessage, String inFailingUrl) {


                Log.d("LOG", "onErrorLoadingWebPage.");
                Toast.makeText(getApplicationContext(), "onErrorLoadingWebPage " + inErrorMessage,
                        Toast.LENGTH_LONG).show();
                finish();


            }

            @Override
            public void onBackPressedCancelTransaction() {


                Log.d("LOG", "onBackPressedCancelTransaction");
                Toast.makeText(getApplicationContext(), "onBackPressedCancelTransaction onBackPressedCancelTransaction",
                        Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {

                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                finish();
            }

        });
    }

    /**
     * Reports a successful transaction to the billing server together with Constants.PRN, then
     * leaves this screen whatever the server answers.
     */
    public class attemptSuccess extends AsyncTask<String,String,String> {

        String VC_MEMBERSHIP_NO,transaction_id;
        /**
         * Defaults to "2", so anything other than a server reply with status "1" counts as
         * failure.
         */
        String status="2",msg;
        String MID,CURRENCY,TXNAMOUNT,BANKNAME,TXNID,BANKTXNID,RESPCODE;
        public attemptSuccess(String VC_MEMBERSHIP_NO,String MID,String CURRENCY,String TXNAMOUNT,String BANKNAME,String BANKTXNID,String TXNID,String RESPCODE) {
            this.VC_MEMBERSHIP_NO = VC_MEMBERSHIP_NO;
            this.MID = MID;
            this.CURRENCY = CURRENCY;
            this.TXNAMOUNT=TXNAMOUNT;
            this.BANKNAME=BANKNAME;
            this.TXNID=TXNID;
            this.BANKTXNID=BANKTXNID;
            this.RESPCODE=RESPCODE;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Assigns the activity-level dialog field, which onPostExecute below dismisses.
            dialog = ProgressDialog.show(PAytmActivity.this, null,
                    "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... params) {


            JSONParser jsonParser = new JSONParser();
            ArrayList<NameValuePair> parameters = new ArrayList<>();



            // Values are concatenated without encoding; PRN is the one generated in onCreate,
            // matching the earlier checksum request.
            String URL  = "https://www.billing.example/services/response-payment-api-paytm.php?VC_MEMBERSHIP_NO="+VC_MEMBERSHIP_NO+"&MID="+MID+"&CURRENCY="+CURRENCY+"&TXNAMOUNT="+TXNAMOUNT+"&BANKNAME="+BANKNAME+"&TXNID="+TXNID+"&BANKTXNID="+BANKTXNID+"&RESPCODE="+RESPCODE+"&PRN="+Constants.PRN;
            try {
                JSONObject jobj = jsonParser.getJSONFromUrl(URL,parameters);
                System.out.println("json==>>" + jobj);

                if(jobj!=null){
                    status = jobj.getString("status");
                    // msg is stored but never displayed; the toasts below use fixed texts.
                    msg = jobj.getString("msg");
                }
            }catch (Exception e){
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            if(dialog!=null){
                dialog.dismiss();
            }
                // Both branches navigate the same way, to BaseActivity if a Login_Status key
                // exists and to LoginActivity otherwise, then finish; only the toast text differs.
                if(status.equalsIgnoreCase("1")){
                    Toast.makeText(PAytmActivity.this,"Transaction Successful",Toast.LENGTH_LONG).show();
                if(preferences.contains("Login_Status")) {
                    Intent intent = new Intent(PAytmActivity.this, BaseActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(PAytmActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                }else{
                    Toast.makeText(PAytmActivity.this,"Please Try Again Later",Toast.LENGTH_LONG).show();
                    if(preferences.contains("Login_Status")) {
                        Intent intent = new Intent(PAytmActivity.this, BaseActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(PAytmActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
        }
    }
    /**
     * Produces a random 32-character hex string by removing the four dashes from a random UUID.
     */
    private String generateString() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replaceAll("-", "");
    }

}
