package com.fennenia.ortel.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fennenia.ortel.Fragments.PaymentFragment;

/**
 * Quick pay's choice of payment route: PaymentFragment as a screen of its own.
 */
public class QuickPayPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PaymentFragment.newInstance()).commit();
        }
    }
}
