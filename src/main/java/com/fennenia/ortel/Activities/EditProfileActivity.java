/*
 * Lets a member edit contact details read from the default shared preferences and send them to a
 * profile update service. onCreate binds the views, fills the five fields from preferences, and
 * wires the save and cancel buttons. Save requires every field to be non-blank and a network
 * connection, then starts the updateProfile task. The task shows a blocking progress dialog and
 * posts the membership number and field values in the background. Back on the UI thread, it either
 * opens BaseActivity when the status is "1" or shows a retry toast.
 */
package com.fennenia.ortel.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.ConnectionDetector;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    Button save_button, cancel_button;
    MaterialEditText edt_facebook_id, edt_mobile_no, edt_email_address, edt_whats_id, edt_aadhar_id;
    SharedPreferences preferences;
    /**
     * Membership number read from preferences in onCreate and sent with every update. It is null
     * if the key was never stored.
     */
    String VC_MEMBERSHIP_NO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initView();
        preferences = PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this);
        // Each value defaults to null when its key is missing, and setText(null) then leaves the
        // matching field empty.
        VC_MEMBERSHIP_NO = preferences.getString("VC_MEMBERSHIP_NO", null);
        String email = preferences.getString("email", null);
        String facebook_id = preferences.getString("facebook_id", null);
        String aadhar_id = preferences.getString("aadhar_id", null);
        String whatsapp_id = preferences.getString("whatsapp_id", null);
        String mobile = preferences.getString("mobile", null);

        edt_email_address.setText(email);
        edt_facebook_id.setText(facebook_id);
        edt_aadhar_id.setText(aadhar_id);
        edt_whats_id.setText(whatsapp_id);
        edt_mobile_no.setText(mobile);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order, and only the first blank one (after trimming) gets
                // an error. For example, with email filled and facebook blank, only the facebook
                // field is flagged, even if later fields are also blank.
                if (edt_email_address.getText().toString().trim().length() == 0) {
                    edt_email_address.setError("Please insert email");
                } else if (edt_facebook_id.getText().toString().trim().length() == 0) {
                    edt_facebook_id.setError("Please insert facebook id");
                } else if (edt_aadhar_id.getText().toString().trim().length() == 0) {
                    edt_aadhar_id.setError("Please insert aadhar no.");
                } else if (edt_whats_id.getText().toString().trim().length() == 0) {
                    edt_whats_id.setError("Please insert whatsapp no.");
                } else if (edt_mobile_no.getText().toString().trim().length() == 0) {
                    edt_mobile_no.setError("Please insert mobile no.");
                } else {
                    // Connectivity is checked before the task starts, so nothing is submitted
                    // offline; the user sees a toast instead.
                    ConnectionDetector connectionDetector = new ConnectionDetector(EditProfileActivity.this);
                    if (connectionDetector.isConnectingToInternet()) {
                        // A new task instance is created on each click, because an AsyncTask
                        // instance can be executed only once.
                        new updateProfile().execute();

                    } else {
                        Toast.makeText(EditProfileActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView and before the fields are used, because onCreate fills them
     * right after calling it.
     */
    public void initView() {
        save_button = (Button) findViewById(R.id.save_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        edt_facebook_id = (MaterialEditText) findViewById(R.id.facebook_id);
        edt_mobile_no = (MaterialEditText) findViewById(R.id.mobile_no);
        edt_email_address = (MaterialEditText) findViewById(R.id.email_address);
        edt_whats_id = (MaterialEditText) findViewById(R.id.whats_id);
        edt_aadhar_id = (MaterialEditText) findViewById(R.id.aadhar_id);
    }

    /**
     * Runs the profile update request off the UI thread, then reports the outcome on the UI thread
     * through the status and msg fields.
     */
    public class updateProfile extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * status starts as "2", so a null response or an exception before the status is read falls
         * through to the error toast. msg stays null until the server answers.
         */
        String status = "2", msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which keeps the user from editing the form while the
            // request runs. onPostExecute dismisses it.
            dialog = ProgressDialog.show(EditProfileActivity.this, null, "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... arg0) {
            JSONParser jsonParser = new JSONParser();
            // Values are sent exactly as typed. The trimming in the save check only decides
            // whether a field counts as empty.
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("VC_MEMBERSHIP_NO", VC_MEMBERSHIP_NO));
            param.add(new BasicNameValuePair("email", edt_email_address.getText().toString()));
            param.add(new BasicNameValuePair("mobile", edt_mobile_no.getText().toString()));
            param.add(new BasicNameValuePair("facebook_id", edt_facebook_id.getText().toString()));
            param.add(new BasicNameValuePair("whatsapp_id", edt_whats_id.getText().toString()));
            param.add(new BasicNameValuePair("aadhar_id", edt_aadhar_id.getText().toString()));

            try {
                JSONObject json = jsonParser.getJSONFromUrl("https://www.telecom-portal.example/services/update-profile-info.php?", param);
                System.out.println("json==>>" + json);
                // A null response leaves status at "2". If status is read but msg is missing,
                // getString throws, so status keeps the server value and msg stays null.
                if (json != null) {
                    status = json.getString("status");
                    msg = json.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is ignored, because onPostExecute reads the status and msg fields
            // instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // On status "1", the server's msg is shown and BaseActivity is opened. This activity
            // then finishes, so pressing back does not return to the form.
            if (status.equalsIgnoreCase("1")) {
                Toast.makeText(EditProfileActivity.this, msg, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(EditProfileActivity.this, BaseActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Any other status, including the default "2", shows a fixed message instead of
                // the server's msg.
                Toast.makeText(EditProfileActivity.this, "Please Try After Sometimes", Toast.LENGTH_LONG).show();
            }
        }
    }
}
