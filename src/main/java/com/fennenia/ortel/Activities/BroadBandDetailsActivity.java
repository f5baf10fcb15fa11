/*
 * Lists the features of the chosen broadband plan, one key/value row per feature. onCreate shows
 * Constants.bbplan_name and starts getPlanDetail, which puts up a non-cancelable progress dialog.
 * On a background thread it posts Constants.bbplan_id to the plan-details service and collects
 * each bb_feature/bb_value pair into two parallel lists. Back on the main thread, onPostExecute
 * dismisses the dialog and inflates the rows into detail_contains, or shows a retry toast when the
 * fetch failed.
 */
package com.fennenia.ortel.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BroadBandDetailsActivity extends AppCompatActivity {

    RecyclerView vehicle_status_list;
    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    Integer[] imageId = {
            R.drawable.image2, R.drawable.image3,
            R.drawable.image4
    };
    String[] imagesName = {
            "image2", "image3",
            "image4"
    };
    ViewPager viewPager;
    CircleIndicator indicator;

    ViewGroup containerr;
    LinearLayout detail_contains;
    MaterialSpinner spinner;
    TextView plan_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad_band_details);
        detail_contains = (LinearLayout)findViewById(R.id.detail_contains);
        plan_name = (TextView)findViewById(R.id.plan_name);
        plan_name.setText(Constants.bbplan_name);
        new getPlanDetail().execute();


    }

    /**
     * The outcome travels from doInBackground to onPostExecute through the status field and the
     * two lists rather than through the String result, which is always null.
     */
    public class getPlanDetail extends AsyncTask<String, String, String> {
        /**
         * Starts as "1", so a null response counts as success and simply adds no rows; only a
         * thrown exception sets "2".
         */
        String status = "1", msg;
        ProgressDialog dialog;
        /**
         * keyArr and valueArr are filled in the same loop pass, so index i in one always pairs
         * with index i in the other.
         */
        ArrayList<String> keyArr = new ArrayList<>();
        ArrayList<String> valueArr = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            dialog = ProgressDialog.show(BroadBandDetailsActivity.this, null,
                    "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(String... aurl) {

            JSONParser sd = new JSONParser();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("bb_plan_id",Constants.bbplan_id));
            JSONObject json = null;

            try {
                json = sd.getJSONFromUrl("http://api.isp.example/services/bb-details.php?", params);
                System.out.println("json==>>"+json);
                if (json != null) {
                    // getJSONArray and getString throw when a key is missing, which lands in the
                    // catch and marks the fetch as failed even if some pairs were already
                    // collected.
                    JSONArray jarr1 = json.getJSONArray("bb_details");

                    for(int i =0;i<jarr1.length();i++){
                        JSONObject obj1 = jarr1.getJSONObject(i);
                        String feature = obj1.getString("bb_feature");
                        String value = obj1.getString("bb_value");
                        keyArr.add(feature);
                        valueArr.add(value);
                    }


                }
            } catch (final Exception e) {
                status = "2";
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }



        @Override
        protected void onPostExecute(String str) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Rows are drawn only on status "1", so pairs gathered before a failure are never
            // shown.
            if (status.equalsIgnoreCase("1")) {
                for(int i=0;i<keyArr.size();i++) {
                    // Inflated with no parent, so the row root's layout_ attributes are dropped
                    // and addView gives it the container's default layout params.
                    View rowView=getLayoutInflater().inflate(R.layout.bb_detail_item, null, false);
                    TextView key = (TextView)rowView.findViewById(R.id.key);
                    TextView value = (TextView)rowView.findViewById(R.id.value);
                    key.setText(keyArr.get(i));
                    value.setText(valueArr.get(i));
                    // Rows are appended without clearing the container, so running the task again
                    // would add a second copy of every row.
                    detail_contains.addView(rowView);
                }

            } else if (status.equalsIgnoreCase("2")) {
                Toast.makeText(BroadBandDetailsActivity.this, "Please Try Again", Toast.LENGTH_LONG).show();

            }
        }


    }
    @Override
    public void onBackPressed() {
        // Back simply closes this screen and returns to whatever activity lies beneath it in the
        // back stack.
        finish();
    }
}
