package com.fennenia.ortel.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;

/**
 * Asks for a new connection: the plan list opens from here with page_status naming this
 * fragment, so its "request now" goes to the new-connection endpoint and Back returns here.
 */
public class NewConnectionFragment extends Fragment {

    public static NewConnectionFragment newInstance() {
        return new NewConnectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_connection, container, false);
        root.findViewById(R.id.new_connection_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.page_status = "NewConnectionFragment";
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, BroadbandPlanFragment.newInstance()).commit();
            }
        });
        return root;
    }
}
