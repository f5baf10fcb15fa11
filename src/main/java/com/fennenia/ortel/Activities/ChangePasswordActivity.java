/*
 * Lets a customer change their account password, under the same rotating banner carousel used on
 * the amount screen. Banners come from the JSON list in default SharedPreferences, and a Timer
 * posts page advances to a main-thread Handler every 3000 ms after a 500 ms delay. The save button
 * checks the three fields and the network before starting changePassword, an AsyncTask that sends
 * customer id, old and new password to the change-password service. The server's answer is
 * reported in a toast, and onDestroy cancels the timer so it stops posting to a finished screen.
 */
package com.fennenia.ortel.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Adapters.BannerAdapter;
import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.ConnectionDetector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText old_paasword, new_password, customer_id;
    CardView save_button;
    TextView login_;
    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    Integer[] imageId = {
            R.drawable.banner1,
            R.drawable.banner2,
            R.drawable.banner3,
            R.drawable.banner4
    };
    String[] imagesName = {
            "image2", "image3",
            "image4"
    };
    ArrayList<String> all_banner;
    ViewPager viewPager;
    CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Keeps the soft keyboard closed when the screen opens, even though the screen is mostly
        // text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        viewPager = (ViewPager) findViewById(R.id.banner_lay);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        save_button = (CardView) findViewById(R.id.save_button);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // The "[]" default gives an empty list when no banners have been saved yet.
        all_banner = gson.fromJson(pref.getString("BannerImage", "[]"), new TypeToken<ArrayList<String>>() {}.getType());
        BannerAdapter adapter = new BannerAdapter(ChangePasswordActivity.this, all_banner);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps the page index back to 0 once it passes the last banner; with four banners
                // it shows 0, 1, 2, 3, 0, and so on.
                if (currentPage == all_banner.size()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                // Runs on the Timer thread, so the page change is posted to the main-thread
                // Handler instead of touching the ViewPager directly.
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);

        old_paasword = (EditText) findViewById(R.id.old_paasword);
        new_password = (EditText) findViewById(R.id.new_password);
        customer_id = (EditText) findViewById(R.id.customer_id);

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first empty field, so if both passwords
                // are blank only the old-password field shows an error on this click.
                if (old_paasword.length() == 0) {
                    old_paasword.setError("Please insert old password");
                }
                else if (new_password.length() == 0) {
                    new_password.setError("Please insert new password");
                }

                else if (customer_id.length() == 0) {
                    customer_id.setError("Please insert customer id");
                }

                else if (new ConnectionDetector(ChangePasswordActivity.this).isConnectingToInternet()) {
                    new changePassword().execute();
                } else {
                    Toast.makeText(ChangePasswordActivity.this,
                            "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    public class changePassword extends AsyncTask<String, String, String> {
        /**
         * Starts as "2", so a null response from the parser falls through to the generic failure
         * toast.
         */
        String status = "2", msg;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            dialog = ProgressDialog.show(ChangePasswordActivity.this, null,
                    "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... aurl) {
            JSONParser sd = new JSONParser();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // These names are the keys the service reads; the customer id goes as
            // VC_MEMBERSHIP_NO.
            params.add(new BasicNameValuePair("VC_MEMBERSHIP_NO", customer_id.getText().toString()));
            params.add(new BasicNameValuePair("oldpassword", old_paasword.getText().toString()));
            params.add(new BasicNameValuePair("newpassword", new_password.getText().toString()));
            JSONObject json = null;

            try {
                json = sd.getJSONFromUrl("https://api.isp.example/services/changepassword.php?", params);
                System.out.println("json==>>" + json);
                if (json != null) {

                    // status is set before msg is read, but if msg is missing the catch resets
                    // status to "2", so a success reply with no message still shows the failure
                    // toast.
                    status = json.getString("status");
                    msg = json.getString("msg");
                }
            } catch (final Exception e) {
                status = "2";
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {


        }


        @Override
        protected void onPostExecute(String str) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Only a status of "1", in any letter case, shows the server's own message; every
            // other value, including an unrecognised one, shows the generic retry text.
            if (status.equalsIgnoreCase("1")) {
                Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ChangePasswordActivity.this, "Please Try Again Later", Toast.LENGTH_LONG).show();

            }
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the Timer thread so it no longer posts page changes for a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }
}
