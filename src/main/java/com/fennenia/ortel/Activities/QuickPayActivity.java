/*
 * Validates the typed customer id, checks for a network, then runs getBill. getBill posts the id,
 * copies the bill fields of a successful reply into default SharedPreferences, and only then opens
 * PaymentInfoActivity on the main thread. Any other outcome shows the server's message or a
 * fallback toast and leaves the user on this screen.
 */
package com.fennenia.ortel.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Pay without logging in: fetches a customer's bill by customer id, stores it under the keys that
 * PaymentInfoActivity and PAytmActivity read, and opens PaymentInfoActivity.
 */
public class QuickPayActivity extends AppCompatActivity {
    /**
     * Each key is read from the reply's result object and stored under the same name. A missing
     * key makes getString throw, so the loop stops before commit and none of the bill is saved.
     */
    static final String[] BILL_KEYS = {"VC_MEMBERSHIP_NO", "VC_CUST_FIRST_NAME", "VC_LOCATION_NAME",
            "WEB_OPENING_BALANCE", "WEB_PAYMENT_RECEIVED", "WEB_CURRENT_MONTH_BILL",
            "WEB_TOTAL_BILL_AMOUNT", "email", "mobile"};

    EditText customer_id_edt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);
        customer_id_edt = (EditText) findViewById(R.id.customer_id_edt);
        findViewById(R.id.fetch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before the check, so an id of only spaces counts as empty and no request
                // starts.
                if (customer_id_edt.getText().toString().trim().length() == 0) {
                    customer_id_edt.setError("Please insert customer id");
                } else if (new ConnectionDetector(QuickPayActivity.this).isConnectingToInternet()) {
                    new getBill().execute();
                } else {
                    Toast.makeText(QuickPayActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public class getBill extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * Starts at "2" so that a reply that is not JSON or a thrown exception both end as
         * failure; only a status of "1" from the server opens the bill.
         */
        String status = "2", msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(QuickPayActivity.this, null, "Please wait...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it,
            // whatever the outcome.
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VC_MEMBERSHIP_NO", customer_id_edt.getText().toString().trim()));
            try {
                JSONObject json = new JSONParser().getJSONFromUrl("https://www.isp-portal.example/services/quick-pay.php?", params);
                if (json != null) {
                    status = json.getString("status");
                    msg = json.getString("msg");
                    if (status.equalsIgnoreCase("1")) {
                        JSONObject result = json.getJSONObject("result");
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuickPayActivity.this).edit();
                        for (String key : BILL_KEYS) {
                            editor.putString(key, result.getString(key));
                        }
                        // commit writes synchronously, so the values are stored before
                        // onPostExecute starts PaymentInfoActivity, which reads them.
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                // Covers network failures and missing JSON fields; msg may already hold the
                // server's text and is then shown instead of the fallback.
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (status.equalsIgnoreCase("1")) {
                startActivity(new Intent(QuickPayActivity.this, PaymentInfoActivity.class));
            } else {
                Toast.makeText(QuickPayActivity.this, msg != null ? msg : "Please Try Again Later", Toast.LENGTH_LONG).show();
            }
        }
    }
}
