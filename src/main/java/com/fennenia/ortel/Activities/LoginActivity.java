/*
 * Runs the sign-in screen. A banner pager auto-advances every few seconds from a stored list, and
 * buttons lead to password change, quick pay, guest access or member login. Member login runs
 * validateUser, which posts the typed id and password and copies the profile, address, bill and
 * service fields of a successful reply into default shared preferences. It then chains into
 * getLocation, which fetches the location list, stores it as a name-to-code JSON map, and opens
 * the guest plan screen or the base screen depending on guest_user_click_status. The two tasks
 * share that flag and the single dialog field, and the timer started in onCreate is cancelled in
 * onDestroy.
 */
package com.fennenia.ortel.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Adapters.BannerAdapter;
import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.ConnectionDetector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    CardView login_lay, support_view;
    MaterialEditText customer_id_edt, password_edt;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ScrollView main;

    /**
     * Selects what getLocation does: true makes it open its own dialog and go to the guest plan
     * screen, while false, set by validateUser after a login reply, skips the dialog and marks the
     * user logged in.
     */
    boolean guest_user_click_status = true;
    RelativeLayout guest_user_lay, quick_pay_lay;
    /**
     * One progress dialog shared by both tasks; on the login path the dialog opened by
     * validateUser stays up through getLocation and is dismissed in getLocation's onPostExecute.
     */
    ProgressDialog dialog;
    ViewPager viewPager;
    /**
     * Banner entries decoded from the BannerImage preference; the auto-advance runnable wraps its
     * page index by this list's size.
     */
    ArrayList<String> all_banner;
    CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        viewPager = (ViewPager) findViewById(R.id.banner_lay);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // Defaults to an empty JSON array, so the adapter gets an empty list rather than null when
        // no banners have been stored.
        String json = prefs.getString("BannerImage", "[]");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        all_banner = gson.fromJson(json, type);
        BannerAdapter bannerAdapter = new BannerAdapter(LoginActivity.this, all_banner);
        viewPager.setAdapter(bannerAdapter);
        indicator.setViewPager(viewPager);

        /*After setting the adapter use the timer */
        final Handler handler = new Handler();
        // The handler was built with no looper argument on the main thread, so Update runs on the
        // UI thread even though the Timer fires on its own background thread.
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps the index before use: with three banners the ticks show pages 0, 1, 2,
                // then currentPage reaches 3, equals the size and restarts at 0; the
                // post-increment leaves currentPage at the next page to show.
                if (currentPage == all_banner.size()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };


        // First tick after DELAY_MS (500 ms), then one every PERIOD_MS (3000 ms); the task only
        // posts Update, because the ViewPager must be changed on the UI thread.
        timer = new Timer(); // This will create new thread
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
        // Keeps the keyboard closed when the screen first appears instead of opening it for the
        // first field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        customer_id_edt = (MaterialEditText) findViewById(R.id.customer_id_edt);
        password_edt = (MaterialEditText) findViewById(R.id.password_edt);
        main = (ScrollView) findViewById(R.id.main);
        login_lay = (CardView) findViewById(R.id.login_button);
        support_view = (CardView) findViewById(R.id.support_view);
        guest_user_lay = (RelativeLayout) findViewById(R.id.guest_user_lay);
        quick_pay_lay = (RelativeLayout) findViewById(R.id.quick_pay_lay);
        support_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(i);
            }
        });
        quick_pay_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, QuickPayActivity.class);
                startActivity(i);
            }
        });
        login_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure, so only one field shows an error at a time;
                // whitespace-only input counts as empty, though the request later sends the
                // untrimmed text.
                if (customer_id_edt.getText().toString().trim().length() == 0) {
                    customer_id_edt.setError("Please insert customer id");
                } else if (password_edt.getText().toString().trim().length() == 0) {
                    password_edt.setError("Please insert valid password");
                } else {
                    // Nothing starts offline, so no dialog is opened and only the toast appears.
                    if (new ConnectionDetector(LoginActivity.this).isConnectingToInternet()) {
                        new validateUser().execute();
                    } else {
                        Toast.makeText(LoginActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        guest_user_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset before each guest run because a completed login reply earlier sets the
                // flag to false.
                guest_user_click_status = true;
                if (new ConnectionDetector(LoginActivity.this).isConnectingToInternet()) {
                    new getLocation().execute();
                } else {
                    Toast.makeText(LoginActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Scrolls the form to a fixed offset so the password field stays in view; the scroll is
        // posted so it runs after the current event, and returning false lets the field still
        // handle the touch and take focus.
        password_edt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        main.scrollTo(10, 220);
                    }
                });
                return false;
            }
        });
        password_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        main.scrollTo(10, 220);
                    }
                });
            }
        });
        // Applies the same scroll when the customer id field's keyboard action fires; returning
        // false keeps the default action, such as moving focus on.
        customer_id_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        main.scrollTo(10, 220);
                    }
                });
                return false;
            }
        });
        password_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false keeps the default editor action after the window is set to keep
                // the keyboard hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return false;
            }
        });
    }

    /**
     * Declared after onCreate but still initialised at construction, so the values are set before
     * onCreate reads them.
     */
    Timer timer;
    int currentPage = 0;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000;

    /**
     * Loads the location list and finishes either the guest path or the login path, depending on
     * guest_user_click_status at the time it runs.
     */
    public class getLocation extends AsyncTask<String, String, String> {
        /**
         * Starts as success; only a null reply or an exception in doInBackground turns it to "2",
         * and msg is shown only on the login path.
         */
        String status = "1";
        String msg = "Login Successful";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the guest path opens a dialog here; on the login path the dialog from
            // validateUser is still showing.
            if (guest_user_click_status) {
                dialog = ProgressDialog.show(LoginActivity.this, null, "Please wait...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... params) {
            JSONParser jParser = new JSONParser();
            ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
            JSONObject json = null;
            try {
                // No parameters are sent; the reply must hold a "location" array whose entries
                // each carry "id" and "location_name".
                json = jParser.getJSONFromUrl("http://www.isp-portal.example/services/location-name.php?", args);
                System.out.println("json==>>" + json);
                // Maps each location name to its numeric id, so an entry with id "7" and name
                // "North" becomes North -> 7; a repeated name keeps the last id, and a non-numeric
                // id throws NumberFormatException, which the catch turns into status "2".
                HashMap<String, Integer> location_map = new HashMap<>();
                if (json != null) {
                    JSONArray result = json.getJSONArray("location");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject temp_json = result.getJSONObject(i);
                        String location_code_str = temp_json.getString("id");
                        int location_code = Integer.parseInt(location_code_str);
                        location_map.put(temp_json.getString("location_name"), location_code);
                    }
                    Gson gson = new Gson();
                    // Gson writes the map as a JSON object string, and LOCATION_MAP is overwritten
                    // only after the whole array has parsed.
                    String json_map = gson.toJson(location_map);
                    // These locals shadow the activity's fields; commit writes synchronously on
                    // this worker thread before onPostExecute runs.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("LOCATION_MAP", json_map);
                    editor.commit();
                } else {
                    status = "2";
                }
            } catch (Exception e) {
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismisses whichever dialog is current, the guest one from onPreExecute or the one
            // left open by validateUser.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (status.equalsIgnoreCase("1")) {
                if (guest_user_click_status) {
                    Intent intent = new Intent(LoginActivity.this, GuestPlanActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so back does not
                    // return to it.
                    finish();
                } else {
                    // Uses the activity's editor field; Login_Status is set only when both the
                    // login reply and the location fetch succeeded.
                    editor.putBoolean("Login_Status", true);
                    editor.commit();
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(LoginActivity.this, BaseActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Please Try Again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }

    /**
     * Posts the credentials, stores the returned account data and on success hands over to
     * getLocation, which ends the login flow.
     */
    public class validateUser extends AsyncTask<String, String, String> {
        /**
         * Starts as failure so a null reply stays at "2"; otherwise it takes the server's status
         * string, and any exception forces it back to "2".
         */
        String status = "2";
        String msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(LoginActivity.this, null, "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... params) {
            JSONParser jParser = new JSONParser();
            List<NameValuePair> args = new ArrayList<NameValuePair>();
            JSONObject json = null;
            args.add(new BasicNameValuePair("VC_MEMBERSHIP_NO", customer_id_edt.getText().toString()));
            args.add(new BasicNameValuePair("VC_PASSWORD", password_edt.getText().toString()));
            try {
                json = jParser.getJSONFromUrl("https://www.isp-portal.example/services/login.php?", args);
                System.out.println("json==>>" + json);
                if (json != null) {
                    status = json.getString("status");
                    msg = json.getString("msg");
                    // Only status "1" leads to parsing; the result array is read by position (0
                    // name and number, 1 address, 2 bill, 3 personal_info, 6 service), and any
                    // missing index or key throws JSONException, ends as status "2" and stores
                    // nothing, because the commit comes last.
                    if (status.equalsIgnoreCase("1")) {
                        JSONArray result = json.getJSONArray("result");
                        JSONObject personal_info = result.getJSONObject(0);
                        String userid = personal_info.getString("VC_MEMBERSHIP_NO");
                        String firstname = personal_info.getString("VC_CUST_FIRST_NAME");
                        String middlename = personal_info.getString("VC_CUST_MIDDLE_NAME");
                        String lastname = personal_info.getString("VC_CUST_LAST_NAME");
                        // The value is dropped, but getString still throws when the key is absent,
                        // so the reply must carry VC_EMAIL for the login to count.
                        personal_info.getString("VC_EMAIL");
                        JSONObject temp_json = result.getJSONObject(1);
                        JSONObject address_json = temp_json.getJSONObject("address");
                        String address1 = address_json.getString("VC_ADDRESS1");
                        // Same as VC_EMAIL above: the key must be present even though its value is
                        // not kept.
                        address_json.getString("VC_ADDRESS2");
                        String street_name = address_json.getString("VC_STREET_NAME");
                        String unit_name = address_json.getString("VC_UNIT_NAME");
                        String location_name = address_json.getString("VC_LOCATION_NAME");
                        String mobile1 = address_json.getString("VC_MOBILE");
                        String mobile2 = address_json.getString("TELEPHONE");
                        String state_name = address_json.getString("VC_STATE_NAME");
                        JSONObject temp_json1 = result.getJSONObject(2);
                        JSONObject mybill_json = temp_json1.getJSONObject("mybill");
                        String opening_balance = mybill_json.getString("WEB_OPENING_BALANCE");
                        String payment_recieved = mybill_json.getString("WEB_PAYMENT_RECEIVED");
                        String current_month_bill = mybill_json.getString("WEB_CURRENT_MONTH_BILL");
                        String total_bill_amount = mybill_json.getString("WEB_TOTAL_BILL_AMOUNT");
                        JSONObject temp_json2 = result.getJSONObject(3);
                        JSONObject personal_info_json = temp_json2.getJSONObject("personal_info");
                        String facebook_id = personal_info_json.getString("facebook_id");
                        String aadhar_id = personal_info_json.getString("aadhar_id");
                        String whatsapp_id = personal_info_json.getString("whatsapp_id");
                        String email_id = personal_info_json.getString("email");
                        String mobile = personal_info_json.getString("mobile");
                        // Fallback order for the stored mobile: personal_info mobile, then
                        // TELEPHONE if that is empty, then VC_MOBILE if still empty or if the
                        // value is the text "null"; for example, empty mobile with TELEPHONE "555"
                        // stores "555".
                        if (mobile.length() == 0) {
                            mobile = mobile2;
                        }
                        if (mobile.length() == 0) {
                            mobile = mobile1;
                        }
                        if (mobile.equalsIgnoreCase("null")) {
                            mobile = mobile1;
                        }
                        JSONObject temp_json4 = result.getJSONObject(6);
                        JSONObject service_json = temp_json4.getJSONObject("service");
                        String mac_address = service_json.getString("VC_MAC_ADDRESS");
                        String setup_box_no = service_json.getString("VC_SETUPBOX_NO");
                        String smart_card_no = service_json.getString("NU_SMART_CARD_NO");
                        String dg_plan = service_json.getString("GET_SERVICE_PLAN(M.VC_CATV_PLAN_CODE)");
                        String bb_plan = service_json.getString("GET_SERVICE_PLAN(M.VC_DATA_PLAN_CODE)");
                        // The value is not kept, but a missing CAS plan key still makes the login
                        // fail through the catch.
                        service_json.getString("GET_SERVICE_PLAN(M.VC_CAS_PLAN_CODE)");

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                        SharedPreferences.Editor editor_obj = pref.edit();
                        // Joins the three name parts with single spaces, so an empty middle name
                        // leaves two spaces between first and last name.
                        editor_obj.putString("VC_CUST_FIRST_NAME", firstname + " " + middlename + " " + lastname);
                        editor_obj.putString("whatsapp_id", whatsapp_id);
                        editor_obj.putString("email", email_id);
                        // The stored address uses only the first address line and the street name.
                        editor_obj.putString("ADDRESS", address1 + ", " + street_name);
                        editor_obj.putString("VC_MEMBERSHIP_NO", userid);
                        editor_obj.putString("VC_LOCATION_NAME", location_name);
                        editor_obj.putString("mobile", mobile);
                        editor_obj.putString("VC_STATE_NAME", state_name);
                        editor_obj.putString("aadhar_id", aadhar_id);
                        editor_obj.putString("facebook_id", facebook_id);
                        editor_obj.putString("VC_UNIT_NAME", unit_name);
                        editor_obj.putString("WEB_OPENING_BALANCE", opening_balance);
                        editor_obj.putString("WEB_PAYMENT_RECEIVED", payment_recieved);
                        editor_obj.putString("WEB_CURRENT_MONTH_BILL", current_month_bill);
                        editor_obj.putString("WEB_TOTAL_BILL_AMOUNT", total_bill_amount);
                        editor_obj.putString("MAC_NO", mac_address);
                        editor_obj.putString("BB_PLAN_NAME", bb_plan);
                        editor_obj.putString("SETUPBOX_NO", setup_box_no);
                        editor_obj.putString("SMART_CARD_NO", smart_card_no);
                        editor_obj.putString("DG_PLAN_NAME", dg_plan);
                        // Committed synchronously on the worker thread, so the values are in place
                        // before onPostExecute starts getLocation and the next screen reads them.
                        editor_obj.commit();
                    }
                }
            } catch (Exception e) {
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Cleared before chaining so the next getLocation takes the login branch: no new
            // dialog, Login_Status stored and BaseActivity opened; if that fetch fails,
            // Login_Status is left untouched.
            guest_user_click_status = false;
            if (status.equalsIgnoreCase("1")) {
                new getLocation().execute();
            } else {
                // On failure getLocation never runs, so this task must close the dialog it opened.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(LoginActivity.this, "Invalid Credential Or Please Try Again Later", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts page changes for this activity's pager.
        timer.cancel();
        super.onDestroy();
    }
}
