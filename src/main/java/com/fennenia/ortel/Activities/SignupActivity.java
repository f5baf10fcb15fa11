/*
 * Checks the three fields in order, stopping at the first empty one, then posts them with the plan
 * and service names taken from the launching intent. The server's msg is toasted whatever the
 * status, and the screen closes only on status "1", so a failed request keeps the typed values for
 * another try.
 */
package com.fennenia.ortel.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
 * A guest's request for the plan in the plan_name and service_name extras: name, email and
 * mobile go to the new-connection request endpoint.
 */
public class SignupActivity extends AppCompatActivity {
    EditText name_edt, email_edt, mobile_edt;
    String plan_name, service_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Either extra may be absent and then stays null; JSONParser sends a null value as an
        // empty string.
        plan_name = getIntent().getStringExtra("plan_name");
        service_name = getIntent().getStringExtra("service_name");
        ((TextView) findViewById(R.id.plan_name)).setText(plan_name);
        name_edt = (EditText) findViewById(R.id.name_edt);
        email_edt = (EditText) findViewById(R.id.email_edt);
        mobile_edt = (EditText) findViewById(R.id.mobile_edt);
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one error is set per click: an empty name hides any problem with email or
                // mobile until the name is filled in.
                if (name_edt.getText().toString().trim().length() == 0) {
                    name_edt.setError("Please insert name");
                } else if (email_edt.getText().toString().trim().length() == 0) {
                    email_edt.setError("Please insert email");
                } else if (mobile_edt.getText().toString().trim().length() == 0) {
                    mobile_edt.setError("Please insert mobile no.");
                } else if (new ConnectionDetector(SignupActivity.this).isConnectingToInternet()) {
                    new sendRequest().execute();
                } else {
                    Toast.makeText(SignupActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public class sendRequest extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * Default "2" means a reply that is not JSON, or a failed request, counts as failure.
         */
        String status = "2", msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SignupActivity.this, null, "Please wait...");
            // Not cancelable, so the modal dialog stays up and a second submit cannot be tapped
            // while the request runs.
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The fields are trimmed only for the empty check; the text is sent as typed,
            // including surrounding spaces.
            params.add(new BasicNameValuePair("name", name_edt.getText().toString()));
            params.add(new BasicNameValuePair("email", email_edt.getText().toString()));
            params.add(new BasicNameValuePair("mobile", mobile_edt.getText().toString()));
            params.add(new BasicNameValuePair("plan_name", plan_name));
            params.add(new BasicNameValuePair("service_name", service_name));
            try {
                JSONObject json = new JSONParser().getJSONFromUrl("https://www.cableisp.example/services/new-connection-request.php?", params);
                if (json != null) {
                    status = json.getString("status");
                    // A reply without msg throws here, which resets status to "2" even if the
                    // server had sent "1".
                    msg = json.getString("msg");
                }
            } catch (Exception e) {
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Shown before the status check so success and failure both get feedback; with no
            // server message the fallback text appears.
            Toast.makeText(SignupActivity.this, msg != null ? msg : "Please Try Again Later", Toast.LENGTH_LONG).show();
            if (status.equalsIgnoreCase("1")) {
                // The request screen closes only after a confirmed status.
                finish();
            }
        }
    }
}
