/*
 * Shows a reduced billing screen: the same banner carousel and pay form as the home screen, but
 * only the four bill amounts from default SharedPreferences. onCreateView builds everything, and a
 * Timer thread posts carousel steps to the main thread. The pay card parses the amount into
 * Constants.amount_to_pay before swapping a PaymentFragment into R.id.frame_layout. onResume takes
 * over the back key to relaunch BaseActivity, and onDestroyView cancels the timer started in
 * onCreateView.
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
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenia.ortel.Activities.BaseActivity;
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

public class InfoFragment extends Fragment {
    View root;
    /**
     * The pay control here is a CardView rather than a Button; only its click listener is used.
     */
    CardView pay_button;
    String WEB_TOTAL_BILL_AMOUNT;

    EditText edt_payment_amount;

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    ViewPager viewPager;
    CircleIndicator indicator;
    MaterialSpinner spinner;
    /**
     * Next banner index, kept across timer ticks and changed only by Update on the main thread.
     */
    int currentPage = 0;
    ArrayList<String> all_banner;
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
            "image2",
            "image3",
            "image4",
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_info, container, false);

        pay_button = (CardView) root.findViewById(R.id.pay_button);



        viewPager = (ViewPager) root.findViewById(R.id.banner_lay);
        indicator = (CircleIndicator) root.findViewById(R.id.indicator);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String banner_json = settings.getString("BannerImage","[]");
        Gson gson=new Gson();

        // An absent "BannerImage" key falls back to "[]", which gives an empty list, so Update can
        // call all_banner.size() without a null check.
        all_banner=gson.fromJson(banner_json,
                new TypeToken<ArrayList<String>>(){}.getType());
        BannerAdapter adapter=new BannerAdapter(getActivity(),all_banner);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps when the index reaches the list size: for four banners the steps are 0, 1,
                // 2, 3, 0 and so on. The post-increment moves the index past the slide just shown.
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
                // Only the hop to the main thread happens on the timer thread; Update itself runs
                // where the ViewPager lives.
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);


        pay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                boolean flag=false;
                double amount=0;
                try {
                    String string_amount=edt_payment_amount.getText().toString();
                    // Blank or non-numeric input throws here and is caught, which leaves flag
                    // false and leads to the error message below.
                    amount=Double.valueOf(string_amount);
                    flag=true;
                }catch (Exception e){
                    e.printStackTrace();
                    flag=false;
                }

                // Requires both a successful parse and a nonzero value: "0" parses but is still
                // rejected.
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

        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());



        String WEB_OPENING_BALANCE = mPref.getString("WEB_OPENING_BALANCE", null);
        String WEB_PAYMENT_RECEIVED = mPref.getString("WEB_PAYMENT_RECEIVED", null);
        String WEB_CURRENT_MONTH_BILL = mPref.getString("WEB_CURRENT_MONTH_BILL", null);
        WEB_TOTAL_BILL_AMOUNT = mPref.getString("WEB_TOTAL_BILL_AMOUNT", null);


        TextView previous_balance=(TextView)root.findViewById(R.id.previous_balance);
        TextView payment_receive=(TextView)root.findViewById(R.id.payment_receieve);
        TextView current_month_bill=(TextView)root.findViewById(R.id.current_month_bill);
        TextView total_bill_amount=(TextView)root.findViewById(R.id.total_amount_due);
        edt_payment_amount=(EditText) root.findViewById(R.id.edt_payment_amount);


        // A missing preference becomes the visible text "₹ null" through string concatenation.
        previous_balance.setText("₹ "+WEB_OPENING_BALANCE);
        payment_receive.setText("₹ "+WEB_PAYMENT_RECEIVED);
        current_month_bill.setText("₹ "+WEB_CURRENT_MONTH_BILL);
        total_bill_amount.setText("₹ "+WEB_TOTAL_BILL_AMOUNT);
        // Prefills the pay box with the unformatted total, so pressing pay straight away submits
        // the full amount due.
        edt_payment_amount.setText(WEB_TOTAL_BILL_AMOUNT);

        edt_payment_amount.post(new Runnable() {
            @Override
            public void run() {
                edt_payment_amount.setSelection(edt_payment_amount.length());
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused in touch mode, or it would never receive the
        // back key event.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down half; the matching key-up falls through to return
                // false. Back starts BaseActivity without a transition and finishes the host
                // activity instead of the normal back behaviour, and returning true marks the
                // event as consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        Intent intent = new Intent(getActivity(), BaseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        getActivity().finish();
                        return true;
                    }

                }
                return false;
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Cancels the timer before the view goes, so Update is not posted against a destroyed
        // ViewPager.
        timer.cancel();
        super.onDestroyView();
    }
}
