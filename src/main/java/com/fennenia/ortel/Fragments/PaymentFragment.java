/*
 * Shows the amount to pay and starts AmountPayableActivity with the chosen payment route; both
 * buttons share pay, differing only in the MODE string.
 */
package com.fennenia.ortel.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenia.ortel.Activities.AmountPayableActivity;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;

/**
 * Shows Constants.amount_to_pay and opens AmountPayableActivity with the chosen route as MODE:
 * "PAYTM", or "GATEWAY" for the payment gateway.
 */
public class PaymentFragment extends Fragment {

    /**
     * Takes no arguments; the amount is read from Constants when the view is built, so it must be
     * set before the fragment is shown.
     */
    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_payment, container, false);
        TextView pay_amount = (TextView) root.findViewById(R.id.pay_amount);
        // The double is concatenated as is, so 499 shows as "₹ 499.0" and an unset amount as "₹
        // 0.0".
        pay_amount.setText("₹ " + Constants.amount_to_pay);
        root.findViewById(R.id.paytm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay("PAYTM");
            }
        });
        root.findViewById(R.id.gateway_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay("GATEWAY");
            }
        });
        return root;
    }

    /**
     * MODE is the only extra set; the amount travels separately through Constants.amount_to_pay.
     */
    private void pay(String mode) {
        Intent intent = new Intent(getActivity(), AmountPayableActivity.class);
        intent.putExtra("MODE", mode);
        startActivity(intent);
    }
}
