/*
 * Shows guest visitors the broadband or digital TV plans for a chosen location, and lets them send
 * feedback, all on one screen with three tabs. Each plan tab sets the shared fields bb_btn_status,
 * API_ACTION and API_URL, then starts a getPlan task. That task posts selected_location_id to
 * API_URL in the background and parses the array keyed by API_ACTION. Its onPostExecute picks
 * GuestBroadbandAdapter or GuestDigitalAdapter from bb_btn_status, so those fields must be set
 * before the task starts. The location list comes from a JSON map in default SharedPreferences
 * under LOCATION_MAP, and sendFeedBack posts the feedback form once local checks pass.
 */
package com.fennenia.ortel.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Model.Plan_Details;
import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.ConnectionDetector;
import com.fennenia.ortel.Util.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GuestPlanActivity extends AppCompatActivity {
    RecyclerView vehicle_status_list;
    TextView broad_band, digital, feedback, plan_detail;
    ImageView back_imag;
    HashMap<String, String> location_map;
    MaterialSpinner spinner;
    /**
     * Location id sent as location_id on every plan request; it stays empty until onCreate finds
     * the default location or the spinner picks one.
     */
    String selected_location_id = "";
    RelativeLayout list_lay;
    /**
     * True makes getPlan.onPostExecute use the broadband adapter and false the digital one; only
     * the two plan tabs change it, so the feedback tab keeps the last value.
     */
    boolean bb_btn_status = true;
    /**
     * JSON key of the plan array in the response, which must match API_URL; each plan tab sets the
     * two together.
     */
    String API_ACTION = "plan_price_bb";
    String API_URL = "https://www.cableisp.example/services/bb-plan-list.php?";

    CardView header_view;
    ArrayList<String> location_names;

    EditText feedback_email, description;
    CardView pay_button, feedback_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_plan);

        vehicle_status_list = (RecyclerView) findViewById(R.id.vehicle_status_list);
        broad_band = (TextView) findViewById(R.id.broad_band);
        digital = (TextView) findViewById(R.id.digital);
        feedback = (TextView) findViewById(R.id.feedback);
        plan_detail = (TextView) findViewById(R.id.plan_detail);
        back_imag = (ImageView) findViewById(R.id.back_imag);
        list_lay = (RelativeLayout) findViewById(R.id.list_lay);
        header_view = (CardView) findViewById(R.id.header_view);
        feedback_lay = (CardView) findViewById(R.id.feedback_lay);

        // The starting tab style matches the broadband defaults of bb_btn_status, API_ACTION and
        // API_URL, so the first request in onCreate loads broadband plans.
        broad_band.setBackgroundResource(R.drawable.buttom_border);
        digital.setBackgroundResource(R.drawable.normal_border);
        broad_band.setTypeface(null, Typeface.BOLD);
        digital.setTypeface(null, Typeface.NORMAL);

        list_lay.setVisibility(View.VISIBLE);
        header_view.setVisibility(View.VISIBLE);
        feedback_lay.setVisibility(View.GONE);

        broad_band.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPlan reads these fields later on its worker and UI steps, so they are set
                // before the task is started.
                bb_btn_status = true;

                API_ACTION = "plan_price_bb";
                plan_detail.setText("Broadband Plan");
                API_URL = "https://www.cableisp.example/services/bb-plan-list.php?";
                list_lay.setVisibility(View.VISIBLE);
                feedback_lay.setVisibility(View.GONE);
                header_view.setVisibility(View.VISIBLE);

                broad_band.setBackgroundResource(R.drawable.buttom_border);
                digital.setBackgroundResource(R.drawable.normal_border);
                feedback.setBackgroundResource(R.drawable.normal_border);

                broad_band.setTypeface(null, Typeface.BOLD);
                digital.setTypeface(null, Typeface.NORMAL);
                feedback.setTypeface(null, Typeface.NORMAL);

                new getPlan().execute();
            }
        });
        digital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bb_btn_status = false;
                API_ACTION = "plan_price_digital";
                API_URL = "https://www.cableisp.example/services/digital-plan-list.php?";
                plan_detail.setText("Digital Cable TV Plan");
                list_lay.setVisibility(View.VISIBLE);
                feedback_lay.setVisibility(View.GONE);
                header_view.setVisibility(View.VISIBLE);

                broad_band.setBackgroundResource(R.drawable.normal_border);
                digital.setBackgroundResource(R.drawable.buttom_border);
                feedback.setBackgroundResource(R.drawable.normal_border);

                broad_band.setTypeface(null, Typeface.NORMAL);
                digital.setTypeface(null, Typeface.BOLD);
                feedback.setTypeface(null, Typeface.NORMAL);

                new getPlan().execute();
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plan_detail.setText("Feedback");
                // Hides the plan list and location header and shows the feedback form; the plan
                // fields keep their last values.
                list_lay.setVisibility(View.GONE);
                feedback_lay.setVisibility(View.VISIBLE);
                header_view.setVisibility(View.GONE);

                broad_band.setBackgroundResource(R.drawable.normal_border);
                digital.setBackgroundResource(R.drawable.normal_border);
                feedback.setBackgroundResource(R.drawable.buttom_border);

                broad_band.setTypeface(null, Typeface.NORMAL);
                digital.setTypeface(null, Typeface.NORMAL);
                feedback.setTypeface(null, Typeface.BOLD);

                // Starting getPlan here fetches the last selected plan type again for the current
                // location while the list stays hidden.
                new getPlan().execute();
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GuestPlanActivity.this);
        Gson gson = new Gson();
        // Reads the location name-to-id map stored as JSON; Gson rebuilds it as a HashMap with no
        // useful order, so it is sorted next.
        String json = preferences.getString("LOCATION_MAP", null);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        location_map = gson.fromJson(json, type);
        // After sorting, the keys iterate in ascending order of their id strings, and this sets
        // the spinner order. The ids are compared as strings, so for example id "10" comes before
        // "9".
        location_map = sortByValues(location_map);

        spinner = (MaterialSpinner) findViewById(R.id.location_spinner);
        ArrayList<String> location_names = new ArrayList<>();
        // Collects the names in sorted order and records the id of Bhubaneswar, the default
        // location; if that name is absent, selected_location_id stays empty.
        for (String key : location_map.keySet()) {
            location_names.add(key);
            if (key.equalsIgnoreCase("Bhubaneswar")) {
                selected_location_id = String.valueOf(location_map.get(key));
            }
        }

        spinner.setItems(location_names);
        // Index of the default location in the spinner; it stays at the first entry when no name
        // matches.
        int pos = 0;
        for (int i = 0; i < location_names.size(); i++) {
            if (location_names.get(i).equalsIgnoreCase("Bhubaneswar")) {
                pos = i;
            }
        }
        spinner.setSelectedIndex(pos);

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Looks up the id by the chosen name; String.valueOf turns a missing entry into
                // the text "null".
                selected_location_id = String.valueOf(location_map.get(item));
                new getPlan().execute();
            }
        });

        back_imag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation always returns to LoginActivity and finishes this screen, so
                // this activity is not left on the stack.
                Intent i = new Intent(GuestPlanActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        });


        // First load, using the broadband defaults and the default location chosen above.
        new getPlan().execute();

        feedback_email = (EditText) findViewById(R.id.feedback_email);
        description = (EditText) findViewById(R.id.description);
        pay_button = (CardView) findViewById(R.id.pay_button);

        pay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank after trimming. Only the first empty one gets an
                // error, and the request is sent only when a connection is detected.
                if (feedback_email.getText().toString().trim().length() == 0) {
                    feedback_email.setError("Please insert email");
                } else if (description.getText().toString().trim().length() == 0) {
                    description.setError("Please insert description");
                } else {
                    ConnectionDetector cn = new ConnectionDetector(GuestPlanActivity.this);
                    boolean isConnected = cn.isConnectingToInternet();
                    if (isConnected) {
                        new sendFeedBack().execute();
                    } else {
                        Toast.makeText(GuestPlanActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    // Returns a copy of the map whose iteration order follows ascending values
    private HashMap sortByValues(HashMap map) {
        // Copies the entries into a list and sorts them by value, casting each value to
        // Comparable, so every value must be comparable with the others.
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        // A LinkedHashMap keeps insertion order, so putting the sorted entries back keeps the
        // value order while the declared return type stays HashMap.
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }


    /**
     * Loads one plan list: it shows a blocking progress dialog, posts the location id to API_URL
     * in the background, and on success binds the RecyclerView to a new adapter.
     */
    public class getPlan extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * "1" means success and "2" means failure. It starts as success, so a null response leaves
         * status "1" and the list is shown empty.
         */
        String status = "1";
        String msg;
        /**
         * Each task starts with its own empty list; an AsyncTask instance can run only once, so
         * every trigger creates a new getPlan.
         */
        ArrayList<Plan_Details> plan_details_arr = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(GuestPlanActivity.this, null, "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        protected String doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("location_id", selected_location_id));

            try {
                JSONObject json1 = jsonParser.getJSONFromUrl(API_URL, params);
                System.out.println("json==>>" + json1);

                if (json1 != null) {
                    // A missing key or field throws into the catch below, which marks the whole
                    // load as failed, so partly parsed plans are never shown.
                    JSONArray planJsonArray = json1.getJSONArray(API_ACTION);

                    for (int j = 0; j < planJsonArray.length(); j++) {
                        Plan_Details plan_details = new Plan_Details();
                        JSONObject obj1 = planJsonArray.getJSONObject(j);
                        plan_details.setId(obj1.getString("id"));
                        plan_details.setPlanname(obj1.getString("planname"));
                        plan_details.setPrice(obj1.getString("price"));
                        plan_details.setSmall_desc(obj1.getString("small_desc"));
                        plan_details.setLocation_id(obj1.getString("location_id"));
                        plan_details_arr.add(plan_details);
                    }
                }

            } catch (Exception e) {
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(final String s) {


            // Dismisses the dialog opened in onPreExecute before either outcome is handled.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (status.equalsIgnoreCase("1")) {
                // bb_btn_status is read when the task finishes, not when it started, so the
                // adapter type follows the tab state at completion.
                if (bb_btn_status) {
                    GuestBroadbandAdapter adapter = new GuestBroadbandAdapter(GuestPlanActivity.this, plan_details_arr, new CustomItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            Log.d("ContentValues", "clicked position:" + position);
                        }
                    });
                    // The layout manager and item animator are set again on each successful load,
                    // together with the new adapter.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(GuestPlanActivity.this);
                    vehicle_status_list.setLayoutManager(mLayoutManager);
                    vehicle_status_list.setItemAnimator(new DefaultItemAnimator());
                    vehicle_status_list.setAdapter(adapter);

                } else {
                    GuestDigitalAdapter adapter = new GuestDigitalAdapter(GuestPlanActivity.this, plan_details_arr, new CustomItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            Log.d("ContentValues", "clicked position:" + position);
                        }
                    });
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(GuestPlanActivity.this);
                    vehicle_status_list.setLayoutManager(mLayoutManager);
                    vehicle_status_list.setItemAnimator(new DefaultItemAnimator());
                    vehicle_status_list.setAdapter(adapter);

                }
            } else {
                Toast.makeText(GuestPlanActivity.this, "Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds broadband plans to broadband_items rows; tapping a row only logs its position, while
     * the request and details buttons start navigation.
     */
    private class GuestBroadbandAdapter extends RecyclerView.Adapter<GuestBroadbandAdapter.MyViewHolder> {
        ArrayList<Plan_Details> plan_details_arr;
        private Context mContext;
        CustomItemClickListener listener;

        public GuestBroadbandAdapter(Context mContext, ArrayList<Plan_Details> plan_details_arr, CustomItemClickListener listener) {
            this.mContext = mContext;
            this.listener = listener;
            this.plan_details_arr = plan_details_arr;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView small_desc, price, plan_name;
            public TextView details_lay, request_now;

            public MyViewHolder(View view) {
                super(view);
                small_desc = (TextView) view.findViewById(R.id.small_desc);
                price = (TextView) view.findViewById(R.id.price);
                plan_name = (TextView) view.findViewById(R.id.plan_name);
                details_lay = (TextView) view.findViewById(R.id.details_lay);
                request_now = (TextView) view.findViewById(R.id.request_now);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.broadband_items, parent, false);
            final MyViewHolder mViewHolder = new MyViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's position at tap time, not the position it had when it
                    // was created.
                    listener.onItemClick(v, mViewHolder.getPosition());
                }
            });
            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.small_desc.setText(plan_details_arr.get(position).getSmall_desc());
            // Price is shown as "Rs. " + price + "/"; for example, a price of 499 gives "Rs.
            // 499/".
            holder.price.setText("Rs. " + plan_details_arr.get(position).getPrice() + "/");
            holder.plan_name.setText(plan_details_arr.get(position).getPlanname());
            holder.request_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens signup with the plan name and the service tag "broadband" as extras.
                    Intent signup = new Intent(mContext, SignupActivity.class);
                    signup.putExtra("plan_name", plan_details_arr.get(position).getPlanname());
                    signup.putExtra("service_name", "broadband");
                    mContext.startActivity(signup);
                }
            });

            holder.details_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected plan's id and name are handed over through static fields on
                    // Constants, not Intent extras.
                    Constants.bbplan_id = plan_details_arr.get(position).getId();
                    Constants.bbplan_name = plan_details_arr.get(position).getPlanname();
                    Intent intent = new Intent(GuestPlanActivity.this, BroadBandDetailsActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return plan_details_arr.size();
        }
    }

    /**
     * Has the same structure as GuestBroadbandAdapter, but inflates digital_items, tags signup
     * with "digital", and hands only the plan id to DigitalPlanDetailActivity.
     */
    private class GuestDigitalAdapter extends RecyclerView.Adapter<GuestDigitalAdapter.MyViewHolder> {
        ArrayList<Plan_Details> plan_details_arr;
        private Context mContext;
        CustomItemClickListener listener;

        public GuestDigitalAdapter(Context mContext, ArrayList<Plan_Details> plan_details_arr, CustomItemClickListener listener) {
            this.mContext = mContext;
            this.listener = listener;
            this.plan_details_arr = plan_details_arr;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView description, price, plan_name, details_lay, request_now;

            public MyViewHolder(View view) {
                super(view);
                // The description field is bound to the small_desc view id of the digital row.
                description = (TextView) view.findViewById(R.id.small_desc);
                price = (TextView) view.findViewById(R.id.price);
                plan_name = (TextView) view.findViewById(R.id.plan_name);
                details_lay = (TextView) view.findViewById(R.id.details_lay);
                request_now = (TextView) view.findViewById(R.id.request_now);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.digital_items, parent, false);
            final MyViewHolder mViewHolder = new MyViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, mViewHolder.getPosition());
                }
            });
            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.description.setText(plan_details_arr.get(position).getSmall_desc());
            holder.price.setText("Rs. " + plan_details_arr.get(position).getPrice() + "/");
            holder.plan_name.setText(plan_details_arr.get(position).getPlanname());
            holder.request_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent signup = new Intent(mContext, SignupActivity.class);
                    signup.putExtra("plan_name", plan_details_arr.get(position).getPlanname());
                    signup.putExtra("service_name", "digital");
                    mContext.startActivity(signup);
                }
            });


            holder.details_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.dgplan_id = plan_details_arr.get(position).getId();
                    Intent intent = new Intent(GuestPlanActivity.this, DigitalPlanDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return plan_details_arr.size();
        }
    }


    /**
     * Posts the feedback email and message to the feedback service and shows the server's reply.
     */
    public class sendFeedBack extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * Starts as failure "2"; only a response whose status field is "1" counts as success, so a
         * null response or an exception leads to the retry toast.
         */
        String status = "2", msg;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(GuestPlanActivity.this, null, "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        protected String doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The EditText contents are read here on the worker thread, after the click handler
            // has checked they are non-blank.
            params.add(new BasicNameValuePair("email", feedback_email.getText().toString()));
            params.add(new BasicNameValuePair("message", description.getText().toString()));

            try {

                JSONObject json1 = jsonParser.getJSONFromUrl("https://www.cableisp.example/services/feedback.php?", params);
                System.out.println("json==>>" + json1);
                if (json1 != null) {
                    status = json1.getString("status");
                    msg = json1.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(final String s) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // On success the form is cleared and the server's own message is shown.
            if (status.equalsIgnoreCase("1")) {
                feedback_email.setText("");
                description.setText("");
                Toast.makeText(GuestPlanActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(GuestPlanActivity.this, "Please Try After Sometimes", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; LoginActivity is then opened explicitly.
        super.onBackPressed();
        Intent i = new Intent(GuestPlanActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
    }
}
