/*
 * Shows the bill amount on a screen topped by a rotating banner carousel and forwards the user to
 * a payment screen. onCreate loads banner entries saved as a JSON string list in default
 * SharedPreferences and binds them to a ViewPager through BannerAdapter. It then starts a Timer
 * that, after 500 ms and then every 3000 ms, posts a page-advance Runnable to a Handler created on
 * the main thread. The process button chooses between two payment activities by the MODE intent
 * extra, and onDestroy cancels the timer so no further advances are posted.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class AmountPayableActivity extends AppCompatActivity {

    TextView amt_payable;
    EditText customer_id_edt;
    CardView process_button;
    /**
     * Index of the next banner page to show; it is read and advanced only inside the Update
     * runnable, which runs on the main thread.
     */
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
        setContentView(R.layout.activity_amount_payable);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        viewPager = (ViewPager) findViewById(R.id.banner_lay);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // The "[]" default makes a first run with nothing saved yield an empty list instead of
        // null, so the adapter and the size check in Update get a list to work with.
        all_banner = gson.fromJson(pref.getString("BannerImage", "[]"), new TypeToken<ArrayList<String>>() {}.getType());
        BannerAdapter adapter = new BannerAdapter(AmountPayableActivity.this, all_banner);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps before showing: with three banners the pages shown are 0, 1, 2, then
                // currentPage reaches 3, is reset, and 0 is shown again.
                if (currentPage == all_banner.size()) {
                    currentPage = 0;
                }
                // Post-increment shows the current index and only then moves to the next one; true
                // animates the scroll.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the page change is handed to the
                // main-thread Handler because a ViewPager may only be changed from the UI thread.
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AmountPayableActivity.this);
        // Null when the key has never been saved.
        String amount = sp.getString("WEB_TOTAL_BILL_AMOUNT", null);
        Intent si = getIntent();
        // Declared final so the click listener below can read it.
        final String MODE = si.getStringExtra("MODE");
        amt_payable = (TextView)findViewById(R.id.amt_payable);
        amt_payable.setText(amount);
        customer_id_edt = (EditText)findViewById(R.id.customer_id_edt);
        process_button = (CardView)findViewById(R.id.process_button);
        customer_id_edt.setText(String.valueOf(Constants.amount_to_pay));
        process_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // "PAYTM" is matched case-insensitively; any other MODE opens the payment
              // gateway's CheckoutActivity.
              if(MODE.equalsIgnoreCase("PAYTM")){
                  Intent it = new Intent(AmountPayableActivity.this, PAytmActivity.class);
                  startActivity(it);
              }else{
                  Intent it = new Intent(AmountPayableActivity.this, CheckoutActivity.class);
                  startActivity(it);
              }

            }
        });

        TextView back_edt = (TextView) findViewById(R.id.back_edt);
        back_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(AmountPayableActivity.this,PaymentInfoActivity.class);
                startActivity(it);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this the Timer thread keeps posting page changes to a ViewPager whose activity
        // is gone.
        timer.cancel();
        super.onDestroy();
    }
}
