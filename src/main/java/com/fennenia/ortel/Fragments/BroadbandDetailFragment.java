/*
 * onCreateView shows the plan name from Constants and starts getPlanDetail, which posts
 * Constants.bbplan_id. On a background thread it collects each feature and value pair from the
 * bb_details array, then inflates one key/value row per pair into detail_contains. Both Constants
 * values must be set before this fragment is shown.
 */
package com.fennenia.ortel.Fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BroadBandDetailsActivity's feature and value rows inside BaseActivity, for the plan in
 * Constants.bbplan_id.
 */
public class BroadbandDetailFragment extends Fragment {
    LinearLayout detail_contains;

    public static BroadbandDetailFragment newInstance() {
        return new BroadbandDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_broad_band_details, container, false);
        detail_contains = (LinearLayout) root.findViewById(R.id.detail_contains);
        ((TextView) root.findViewById(R.id.plan_name)).setText(Constants.bbplan_name);
        new getPlanDetail().execute();
        return root;
    }

    public class getPlanDetail extends AsyncTask<String, String, String> {
        /**
         * Starts at "1", unlike the other request tasks: a reply that is not JSON leaves it
         * unchanged, so the screen shows no rows and no error.
         */
        String status = "1";
        ProgressDialog dialog;
        /**
         * Parallel lists filled together; if reading a value throws after its key was added,
         * keyArr ends one longer, but status is then "2" and no rows are drawn.
         */
        ArrayList<String> keyArr = new ArrayList<>();
        ArrayList<String> valueArr = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // A null bbplan_id is sent as an empty value by JSONParser.
            params.add(new BasicNameValuePair("bb_plan_id", Constants.bbplan_id));
            try {
                JSONObject json = new JSONParser().getJSONFromUrl("http://api.isp.example/services/bb-details.php?", params);
                if (json != null) {
                    // A reply without bb_details throws here and is reported as failure.
                    JSONArray details = json.getJSONArray("bb_details");
                    for (int i = 0; i < details.length(); i++) {
                        keyArr.add(details.getJSONObject(i).getString("bb_feature"));
                        valueArr.add(details.getJSONObject(i).getString("bb_value"));
                    }
                }
            } catch (Exception e) {
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // Dismissed first so the dialog closes on both paths.
            dialog.dismiss();
            if (!status.equalsIgnoreCase("1")) {
                Toast.makeText(getActivity(), "Please Try Again", Toast.LENGTH_LONG).show();
                return;
            }
            for (int i = 0; i < keyArr.size(); i++) {
                // Inflated with attachToRoot false so the parent supplies layout params, then
                // added by hand; five pairs give five rows in order.
                View rowView = getLayoutInflater().inflate(R.layout.bb_detail_item, detail_contains, false);
                ((TextView) rowView.findViewById(R.id.key)).setText(keyArr.get(i));
                ((TextView) rowView.findViewById(R.id.value)).setText(valueArr.get(i));
                detail_contains.addView(rowView);
            }
        }
    }
}
