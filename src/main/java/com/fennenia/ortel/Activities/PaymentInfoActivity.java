/*
 * Shows the customer's bill summary from default shared preferences, rotates a banner pager
 * automatically and starts a payment with the amount the user enters. onCreate parses the
 * BannerImage JSON list into the pager adapter and schedules a Timer. Its background ticks post a
 * Runnable to a main-thread Handler that advances the page. The amount field is prefilled with
 * WEB_TOTAL_BILL_AMOUNT. The pay button checks the entered amount, stores it in
 * Constants.amount_to_pay and opens QuickPayPaymentActivity. onDestroy cancels the timer so the
 * rotation stops with the activity.
 */
package com.fennenia.ortel.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.fennenia.ortel.Adapters.BannerAdapter;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class PaymentInfoActivity extends AppCompatActivity {
    CardView pay_button;
    String WEB_TOTAL_BILL_AMOUNT;
    EditText edt_payment_amount;
    ViewPager viewPager;
    CircleIndicator indicator;
    ArrayList<String> all_banner;
    Timer timer;
    /**
     * Index of the next banner to show, shared by the Runnable ticks and wrapped back to 0 after
     * the last banner.
     */
    int currentPage = 0;
    /**
     * With these values, the first page change comes half a second after onCreate and then one
     * every three seconds.
     */
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000; // time in milliseconds between successive task executions.

    Integer[] imageId = {
            R.drawable.banner1,
            R.drawable.banner2,
            R.drawable.banner3,
            R.drawable.banner4
    };

    String[] imagesName = {"image2","image3","image4"};

    MaterialSpinner spinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pay_button = (CardView)findViewById(R.id.pay_button);
        viewPager = (ViewPager)findViewById(R.id.banner_lay);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "[]" default makes Gson return an empty list rather than null when no banners were
        // saved.
        String banner_json = preferences.getString("BannerImage", "[]");

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        all_banner = gson.fromJson(banner_json, type);

        BannerAdapter adapter = new BannerAdapter(this, all_banner);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With 3 banners, currentPage moves 0, 1, 2; when it reaches 3 it resets to 0 and
                // the pager returns to the first page. With an empty list, every tick resets to 0.
                if (currentPage == all_banner.size()) {
                    currentPage = 0;
                }
                // The post-increment shows the current index and leaves the next one ready for the
                // following tick.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the page change is posted to the
                // main-thread Handler, where view calls must run.
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
        pay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double amount_to_pay;
                boolean isCheckAmount = true;
                try{
                    // Reads edt_payment_amount at click time; the field is assigned later in
                    // onCreate, but before any click can arrive. Empty or non-numeric text throws
                    // and is caught below.
                    amount_to_pay = Double.valueOf(edt_payment_amount.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                    amount_to_pay = 0;
                    isCheckAmount = false;
                }

                // Rejects both an unparseable value and an exact zero; "0.00" parses to 0 and is
                // refused as well.
                if(amount_to_pay!=0 && isCheckAmount){

                    // The amount passes to the next screen through this static field instead of
                    // through intent extras.
                    Constants.amount_to_pay = amount_to_pay;

                    Intent intent = new Intent(PaymentInfoActivity.this,QuickPayPaymentActivity.class);
                     startActivity(intent);
                }else{
                    edt_payment_amount.setError("Please insert valid amount");
                }

            }
        });
        SharedPreferences record = PreferenceManager.getDefaultSharedPreferences(PaymentInfoActivity.this);
        String WEB_OPENING_BALANCE = record.getString("WEB_OPENING_BALANCE",null);
        String WEB_PAYMENT_RECEIVED = record.getString("WEB_PAYMENT_RECEIVED",null);
        String WEB_CURRENT_MONTH_BILL = record.getString("WEB_CURRENT_MONTH_BILL",null);
         // Kept in a field as well, because the same value prefills the editable amount below.
         WEB_TOTAL_BILL_AMOUNT = record.getString("WEB_TOTAL_BILL_AMOUNT",null);

        String VC_LOCATION_NAME = record.getString("VC_LOCATION_NAME",null);

        String VC_CUST_FIRST_NAME =  record.getString("VC_CUST_FIRST_NAME",null);
        String VC_MEMBERSHIP_NO =  record.getString("VC_MEMBERSHIP_NO",null);

        TextView id = (TextView)findViewById(R.id.id);
        TextView name = (TextView)findViewById(R.id.name);
        TextView city_town = (TextView)findViewById(R.id.city_town);
        TextView previous_balance = (TextView)findViewById(R.id.previous_balance);
        TextView payment_receieve = (TextView)findViewById(R.id.payment_receieve);
        TextView current_month_bill = (TextView)findViewById(R.id.current_month_bill);
        TextView total_amount_due = (TextView)findViewById(R.id.total_amount_due);
         edt_payment_amount= (EditText) findViewById(R.id.edt_payment_amount);

        previous_balance.setText("₹ "+WEB_OPENING_BALANCE);
        payment_receieve.setText("₹ "+WEB_PAYMENT_RECEIVED);
        current_month_bill.setText("₹ "+WEB_CURRENT_MONTH_BILL);
        total_amount_due.setText("₹ "+WEB_TOTAL_BILL_AMOUNT);
        edt_payment_amount.setText(WEB_TOTAL_BILL_AMOUNT);
        city_town.setText(VC_LOCATION_NAME);
        id.setText(VC_MEMBERSHIP_NO);
        name.setText(VC_CUST_FIRST_NAME);

        // Posted to the view so it runs after onCreate finishes, placing the cursor after the
        // prefilled amount.
        edt_payment_amount.post(new Runnable() {
            @Override
            public void run() {
                edt_payment_amount.setSelection(edt_payment_amount.getText().length());
            }
        });


    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onDestroy() {
        // Without this cancel, the timer thread would keep posting page changes to a destroyed
        // activity.
        timer.cancel();
        super.onDestroy();
    }
}
