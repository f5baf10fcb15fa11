/*
 * Shows the customer's home screen: an auto-advancing banner carousel, profile, bill and device
 * details read from default SharedPreferences, and a pay form prefilled with the total due.
 * onCreateView does all the setup in one pass. A java.util.Timer thread drives the carousel by
 * posting page changes back to the main thread through a Handler. The pay button parses the typed
 * amount, stores it in Constants.amount_to_pay and replaces the content of R.id.frame_layout with
 * a PaymentFragment. onDestroyView cancels the timer, so it must stay paired with the schedule
 * call in onCreateView.
 */
package com.fennenia.ortel.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenia.ortel.Activities.EditProfileActivity;
import com.fennenia.ortel.Adapters.BannerAdapter;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class HomeFragment extends Fragment {
    View root;
    TextView update_profile;
    Button pay_button;
    /**
     * Total bill string read from preferences in onCreateView; it is kept as a field and also
     * copied into the payment box as its starting text.
     */
    String WEB_TOTAL_BILL_AMOUNT;

    /**
     * Looked up near the end of onCreateView, after the pay listener that reads it is attached;
     * this works because a click can only arrive once the view has been returned and shown.
     */
    EditText edt_payment_amount;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    ViewPager viewPager;
    CircleIndicator indicator;
    MaterialSpinner spinner;
    /**
     * Index of the next banner to show; only the Update runnable changes it, on the main thread,
     * so its value carries over between timer ticks.
     */
    int currentPage = 0;
    ArrayList<String> all_banner;
    Timer timer;
    /**
     * The first carousel step runs 500 ms after scheduling, then one runs every 3000 ms.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    Integer[] imageId = {
            R.drawable.banner1,
            R.drawable.banner2,
            R.drawable.banner3,
            R.drawable.banner4
    };

    String[] imagesName = {
            "image2",
            "image3",
            "image4",
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_home, container, false);

        update_profile = (TextView) root.findViewById(R.id.update_profile);
        pay_button = (Button) root.findViewById(R.id.pay_bill);



        viewPager = (ViewPager) root.findViewById(R.id.banner_lay);
        indicator = (CircleIndicator) root.findViewById(R.id.indicator);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The banner list is stored as a JSON array of strings; the "[]" default makes Gson return
        // an empty list rather than null when the key has never been written.
        String banner_json = settings.getString("BannerImage","[]");
        Gson gson=new Gson();

        all_banner=gson.fromJson(banner_json,
                new TypeToken<ArrayList<String>>(){}.getType());
        BannerAdapter adapter=new BannerAdapter(getActivity(),all_banner);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Post-increment shows currentPage and then points at the next slide: with three
                // banners the pages go 0, 1, 2, then currentPage equals 3, is reset and the
                // carousel scrolls back to 0. With no banners the index stays at 0.
                if (currentPage == all_banner.size()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        timer = new Timer(); // This will create a new Thread
        // The TimerTask runs on the timer's own thread, so it only posts Update to the Handler
        // created above on the main thread, where the ViewPager may be touched.
        timer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);


        pay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard only while some view in the activity holds focus, using
                // the clicked button's window token.
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // flag records whether parsing succeeded; empty or non-numeric text makes
                // Double.valueOf throw, which is caught and leaves flag false.
                boolean flag=false;
                double amount=0;
                try {
                    String string_amount=edt_payment_amount.getText().toString();
                    amount=Double.valueOf(string_amount);
                    flag=true;
                }catch (Exception e){
                    e.printStackTrace();
                    flag=false;
                }

                // Any parsed value other than zero is accepted: "499.50" passes, while "0" or
                // "0.00" shows the error instead. The amount is passed on through the static
                // Constants.amount_to_pay, and the payment screen replaces this fragment in
                // R.id.frame_layout without being added to the back stack.
                if (!(amount==0)&&flag) {
                    Constants.amount_to_pay=amount;
                    PaymentFragment subFragment = PaymentFragment.newInstance();
                    FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    trans.replace(R.id.frame_layout, subFragment);
                    trans.commit();
                }else {
                    edt_payment_amount.setError("Please insert valid amount");
                }
            }
        });

        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile editor as a separate activity.
                Intent intent=new Intent(getActivity(),EditProfileActivity.class);
                startActivity(intent);

            }
        });

        // Each key defaults to null when absent; these values come from the same default
        // preferences as the banner list.
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String first_name = mPref.getString("VC_CUST_FIRST_NAME", null);
        String email = mPref.getString("email", null);
        String membership_no = mPref.getString("VC_MEMBERSHIP_NO", null);
        String facebook_id = mPref.getString("facebook_id", null);
        String aadhar_id = mPref.getString("aadhar_id", null);
        String whatsapp_id = mPref.getString("whatsapp_id", null);
        String mobile = mPref.getString("mobile", null);
        String state = mPref.getString("VC_STATE_NAME", null);
        String city = mPref.getString("VC_LOCATION_NAME", null);
        String address = mPref.getString("ADDRESS", null);
        String WEB_OPENING_BALANCE = mPref.getString("WEB_OPENING_BALANCE", null);
        String WEB_PAYMENT_RECEIVED = mPref.getString("WEB_PAYMENT_RECEIVED", null);
        String WEB_CURRENT_MONTH_BILL = mPref.getString("WEB_CURRENT_MONTH_BILL", null);
        WEB_TOTAL_BILL_AMOUNT = mPref.getString("WEB_TOTAL_BILL_AMOUNT", null);
        String MAC_NO = mPref.getString("MAC_NO", null);
        String BB_PLAN_NAME = mPref.getString("BB_PLAN_NAME", null);
        String SETUPBOX_NO = mPref.getString("SETUPBOX_NO", null);
        String SMART_CARD_NO = mPref.getString("SMART_CARD_NO", null);
        String DG_PLAN_NAME = mPref.getString("DG_PLAN_NAME", null);


        TextView txt_header_user=(TextView)root.findViewById(R.id.header_user);
        TextView customer_id=(TextView)root.findViewById(R.id.cus_id);
        TextView customer_name=(TextView)root.findViewById(R.id.user_name);
        TextView address_detail=(TextView)root.findViewById(R.id.address);
        TextView address_city=(TextView)root.findViewById(R.id.city);
        TextView state_detail=(TextView)root.findViewById(R.id.state);
        TextView mobile_number=(TextView)root.findViewById(R.id.mob_no);
        TextView whatsapp_number=(TextView)root.findViewById(R.id.wht_no);
        TextView email_detail=(TextView)root.findViewById(R.id.email);
        TextView aadhar_detail=(TextView)root.findViewById(R.id.aadher_no);
        TextView facebook_detail=(TextView)root.findViewById(R.id.fb_no);
        TextView previous_balance=(TextView)root.findViewById(R.id.previous_balance);
        TextView payment_receive=(TextView)root.findViewById(R.id.payment_receieve);
        TextView current_month_bill=(TextView)root.findViewById(R.id.current_month_bill);
        TextView total_bill_amount=(TextView)root.findViewById(R.id.total_amount_due);
        TextView mac_no_detail=(TextView)root.findViewById(R.id.mac_no);
        TextView bb_plan_detail=(TextView)root.findViewById(R.id.bb_plan_name);
        TextView set_top_no=(TextView)root.findViewById(R.id.set_top_no);
        TextView smart_card_no=(TextView)root.findViewById(R.id.smart_no);
        TextView dg_plan_name=(TextView)root.findViewById(R.id.dg_plan_name);
        edt_payment_amount=(EditText) root.findViewById(R.id.edt_payment_amount);


        // The customer id field shows VC_MEMBERSHIP_NO; the mobile field shows the separate
        // "mobile" key.
        customer_id.setText(membership_no);
        customer_name.setText(first_name);
        address_detail.setText(address);
        address_city.setText(city);
        state_detail.setText(state);
        mobile_number.setText(mobile);
        whatsapp_number.setText(whatsapp_id);
        email_detail.setText(email);
        aadhar_detail.setText(aadhar_id);
        facebook_detail.setText(facebook_id);
        txt_header_user.setText(first_name);

        // String concatenation turns a missing value into the visible text "₹ null", while the
        // plain setText calls above pass null straight to the TextView.
        previous_balance.setText("₹ "+WEB_OPENING_BALANCE);
        payment_receive.setText("₹ "+WEB_PAYMENT_RECEIVED);
        current_month_bill.setText("₹ "+WEB_CURRENT_MONTH_BILL);
        total_bill_amount.setText("₹ "+WEB_TOTAL_BILL_AMOUNT);
        // The payment box starts with the raw total, without the currency prefix, so
        // Double.valueOf can parse it when pay is pressed.
        edt_payment_amount.setText(WEB_TOTAL_BILL_AMOUNT);

        mac_no_detail.setText(MAC_NO);
        bb_plan_detail.setText(BB_PLAN_NAME);
        set_top_no.setText(SETUPBOX_NO);
        smart_card_no.setText(SMART_CARD_NO);
        dg_plan_name.setText(DG_PLAN_NAME);

        // Deferred until the view is attached so the cursor lands after the prefilled total and
        // the user edits from the end.
        edt_payment_amount.post(new Runnable() {
            @Override
            public void run() {
                edt_payment_amount.setSelection(edt_payment_amount.length());
            }
        });


        return root;
    }



    /**
     * Toggles update_profile between visible and invisible every 500 ms without end. Each round
     * sleeps on a fresh background thread, flips the visibility on the Handler's thread, then
     * calls itself again. The Handler binds to the calling thread's Looper, so this must be
     * started from the main thread.
     */
    private void blink() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (update_profile.getVisibility() == View.VISIBLE) {
                            update_profile.setVisibility(View.INVISIBLE);
                        } else {
                            update_profile.setVisibility(View.VISIBLE);
                        }
                        blink();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        // Stops the timer thread so no further page changes are posted once the ViewPager's view
        // is torn down; the next onCreateView builds the view again and schedules a new timer.
        timer.cancel();
        super.onDestroyView();
    }
}
