/*
 * Fills five fields from values stored in default SharedPreferences. On change plan it sets
 * page_status and replaces the contents of frame_layout with BroadbandPlanFragment.
 */
package com.fennenia.ortel.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;

/**
 * The customer's stored services. The plan list opens from here with page_status naming this
 * fragment, so Back returns here.
 */
public class ServiceAvailedFragment extends Fragment {

    public static ServiceAvailedFragment newInstance() {
        return new ServiceAvailedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_service_availed, container, false);
        // Each lookup defaults to null, which a TextView shows as empty, so a missing key leaves
        // its field blank rather than failing.
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((TextView) root.findViewById(R.id.bb_plan_name)).setText(mPref.getString("BB_PLAN_NAME", null));
        ((TextView) root.findViewById(R.id.mac_no)).setText(mPref.getString("MAC_NO", null));
        ((TextView) root.findViewById(R.id.dg_plan_name)).setText(mPref.getString("DG_PLAN_NAME", null));
        ((TextView) root.findViewById(R.id.set_top_no)).setText(mPref.getString("SETUPBOX_NO", null));
        ((TextView) root.findViewById(R.id.smart_no)).setText(mPref.getString("SMART_CARD_NO", null));
        root.findViewById(R.id.change_plan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the replace so the plan list opened next sees this fragment as its
                // opener.
                Constants.page_status = "ServiceAvailedFragment";
                // Replaces without adding to the back stack, so returning here relies on
                // page_status rather than the fragment manager.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, BroadbandPlanFragment.newInstance()).commit();
            }
        });
        return root;
    }
}
