/*
 * Shows the broadband plans offered at a chosen location as a scrolling list, and lets the user
 * request a plan or open its details. onCreateView reads a JSON map of location name to id from
 * default shared preferences and orders it by id. It fills the spinner with those names,
 * preselects the user's stored location and starts getPlan. getPlan posts location_id to the plan
 * list service and, on success, binds a new BroadbandAdapter to the RecyclerView. Each row can
 * start requestNow or open BroadbandDetailFragment. selected_location_id is shared state:
 * onCreateView and the spinner listener write it, and getPlan reads it on its background thread.
 */
package com.fennenia.ortel.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Activities.BaseActivity;
import com.fennenia.ortel.Activities.CustomItemClickListener;
import com.fennenia.ortel.Model.Plan_Details;
import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BroadbandPlanFragment extends Fragment {
    View root;
    ViewPager viewPager;
    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    Integer[] imageId = { R.drawable.image2, R.drawable.image3, R.drawable.image4};
    String[] imagesName = { "image2", "image3", "image4"};
    CircleIndicator indicator;
    TextView popular_,feature_,new_;
    MaterialSpinner spinner;
    HashMap<String, String> location_map;
    /**
     * Id of the chosen location, sent as location_id by getPlan; it stays empty until a stored
     * name matches a key or the fallback in onCreateView fills it.
     */
    String selected_location_id="";
    RecyclerView vehicle_status_list;
    String API_ACTION="plan_price_bb";
    public BroadbandPlanFragment() {
        // Required empty public constructor
    }
    public static BroadbandPlanFragment newInstance() {
        BroadbandPlanFragment fragment = new BroadbandPlanFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_plan, container, false);
        ((BaseActivity)getActivity()).setActionBarTitle("Broadband Plan");
        vehicle_status_list=(RecyclerView)root.findViewById(R.id.vehicle_status_list);

        Gson gson =new Gson();
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The LOCATION_MAP preference is expected to hold a JSON object mapping location name to
        // location id as strings.
        location_map= gson.fromJson(preferences.getString("LOCATION_MAP",null),new TypeToken<HashMap<String, String>>(){}.getType());
        // sortByValues returns a LinkedHashMap, so the key loop below sees names in id order; the
        // ids are strings, so the order is lexicographic, e.g. "10" comes before "9".
        location_map=sortByValues(location_map);
        spinner=(MaterialSpinner)root.findViewById(R.id.location_spinner);
        String user_loc=preferences.getString("VC_LOCATION_NAME",null);
        ArrayList<String> location_arr=new ArrayList<>();

        // Builds the spinner labels in sorted order and takes the id of the name that equals
        // VC_LOCATION_NAME ignoring case; equalsIgnoreCase(null) is false, so a missing stored
        // name matches nothing.
        for(String keys:location_map.keySet())
        {
            location_arr.add(keys);
            if(keys.equalsIgnoreCase(user_loc)){
                selected_location_id=String.valueOf(location_map.get(keys));

            }
        }
        spinner.setItems(location_arr);
        // j starts at 0, so with no match the first location in id order is preselected; if
        // several names match ignoring case, the last match wins, the same one the id loop picked.
        int j=0;
        for(int i=0;i<location_arr.size();i++)
        {
            if(location_arr.get(i).equalsIgnoreCase(user_loc)){
                j=i;
            }
        }
        spinner.setSelectedIndex(j);
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                // Each new selection resolves the id from the label and starts a fresh fetch,
                // which replaces the list shown for the previous location.
                selected_location_id=String.valueOf(location_map.get(item));
                new getPlan().execute();

            }
        });

        // No stored name matched, so the id is looked up from the label the spinner currently
        // shows.
        if(selected_location_id.length()==0)
        {
            selected_location_id=String.valueOf(location_map.get(spinner.getText().toString()));
        }
        new getPlan().execute();
        return root;
    }

    /**
     * Copies the entries into a list, sorts them by value through Comparable, and reinserts them
     * into a LinkedHashMap so iteration keeps that order; Collections.sort is stable, so equal
     * values keep their original HashMap order, and values that are not mutually comparable throw
     * ClassCastException.
     */
    private HashMap sortByValues(HashMap map) {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    /**
     * Converts dp to pixels using the screen density and rounds the result, e.g. 8 dp at density
     * 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only ACTION_DOWN is handled, so one back press acts once rather than on both
                // down and up; returning true consumes it so the default back handling does not
                // also run.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {

                        // Returns to the screen recorded in Constants.page_status; any other value
                        // restarts BaseActivity without animation and finishes the current
                        // activity.
                        if (Constants.page_status.equalsIgnoreCase("NewConnectionFragment")) {
                            NewConnectionFragment con=NewConnectionFragment.newInstance();
                            FragmentManager manager=getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction=manager.beginTransaction();
                            transaction.replace(R.id.frame_layout,con);
                            transaction.commit();
                        }
                        else if(Constants.page_status.equalsIgnoreCase("ServiceAvailedFragment")){
                            ServiceAvailedFragment con=ServiceAvailedFragment.newInstance();
                            FragmentManager manager=getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction=manager.beginTransaction();
                            transaction.replace(R.id.frame_layout,con);
                            transaction.commit();

                        }else {
                            Intent intent = new Intent(getActivity(),BaseActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        return true;
                    }

                }
                return false;
            }
        } );

    }

    /**
     * Loads the plan list for selected_location_id. status stays "1" unless any exception sets it
     * to "2"; a null response keeps "1" with an empty list, so an empty list is shown rather than
     * an error.
     */
    public class getPlan extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        String status="1",msg;
        ArrayList<Plan_Details> plan_details_arr=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show already displays the dialog; it is made non-cancelable so the
            // screen stays blocked until onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @SuppressWarnings("deprecation")
        protected String doInBackground(String... aurl) {
            JSONParser jsonParser = new JSONParser();
            List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
            // The id is read when doInBackground runs, so a selection made after the task started
            // is not reflected in this request.
            nameValuePairs1.add(new BasicNameValuePair("location_id",selected_location_id));
            try {
                JSONObject json = jsonParser.getJSONFromUrl("https://www.broadband-services.example/services/bb-plan-list.php?", nameValuePairs1);
                System.out.println("json==>>" + json);

                if (json != null) {

                    // Expects an object with a "plan_price_bb" array whose elements carry string
                    // fields id, planname, price, small_desc and location_id; a missing field
                    // throws, sets status "2" and the rows parsed so far are not shown.
                    JSONArray plan_arr = json.getJSONArray("plan_price_bb");
                    for (int i = 0; i < plan_arr.length(); i++) {
                        Plan_Details plan_details = new Plan_Details();
                        JSONObject object = plan_arr.getJSONObject(i);
                        plan_details.setId(object.getString("id"));
                        plan_details.setPlanname(object.getString("planname"));
                        plan_details.setPrice(object.getString("price"));
                        plan_details.setSmall_desc(object.getString("small_desc"));
                        plan_details.setLocation_id(object.getString("location_id"));
                        plan_details_arr.add(plan_details);
                    }
                }
            } catch (Exception e) {
                status = "2";
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String unused) {
            if (dialog != null)
                dialog.dismiss();
            // On success a new adapter and layout manager replace whatever the list showed before,
            // so every fetch rebuilds the list from scratch.
            if (status.equalsIgnoreCase("1")) {
                BroadbandAdapter adapter = new BroadbandAdapter(getActivity(), plan_details_arr, new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // A whole-row click is only logged; the row's own buttons carry the
                        // actions.
                        Log.d("ContentValues", "clicked position:" + position);
                    }

                });

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                vehicle_status_list.setLayoutManager(mLayoutManager);
                vehicle_status_list.setItemAnimator(new DefaultItemAnimator());
                vehicle_status_list.setAdapter(adapter);
            }
            else {
                Toast.makeText(getActivity(),"Please Try Again",Toast.LENGTH_LONG).show();
            }

        }


    }
    /**
     * Binds Plan_Details rows to broadband_items views. It keeps the list reference it is given,
     * and its two buttons start a plan request or open the plan details.
     */
    public class BroadbandAdapter extends RecyclerView.Adapter<BroadbandAdapter.MyViewHolder> {
        private Context mContext;
        CustomItemClickListener listener;


        ArrayList<Plan_Details> plan_details_arr;

        public BroadbandAdapter(Context context, ArrayList<Plan_Details> plan_details_arr, CustomItemClickListener listener) {
            this.mContext = context;
            this.listener = listener;
            this.plan_details_arr=plan_details_arr;
        }

        @Override
        public BroadbandAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {

            LayoutInflater inflater=LayoutInflater.from(parent.getContext());
            View v =inflater.inflate(R.layout.broadband_items, parent, false);
            final MyViewHolder mViewHolder = new MyViewHolder(v);
            // A click anywhere on the row reports the holder's current position to the listener
            // passed in by getPlan.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, mViewHolder.getPosition());
                }
            });

            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.small_desc.setText(plan_details_arr.get(position).getSmall_desc());
            // Formats the price string as given, e.g. "499" becomes "Rs. 499/".
            holder.price.setText("Rs. "+plan_details_arr.get(position).getPrice()+"/");
            holder.plan_name.setText(plan_details_arr.get(position).getPlanname());
            holder.request_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click creates a new requestNow, so repeated clicks send repeated
                    // requests for the plan bound at this position.
                    new requestNow(plan_details_arr.get(position).getPlanname()).execute();
                }
            });

            holder.details_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen plan's id and name go into static Constants fields before
                    // BroadbandDetailFragment replaces this fragment in frame_layout.
                    Constants.bbplan_id=plan_details_arr.get(position).getId();
                    Constants.bbplan_name=plan_details_arr.get(position).getPlanname();
                    BroadbandDetailFragment con = BroadbandDetailFragment.newInstance();
                    FragmentManager manager=getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction=manager.beginTransaction();
                    transaction.replace(R.id.frame_layout,con);
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return plan_details_arr.size();
        }

        // Provide a reference to the views for each data item
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView small_desc,price,plan_name;
            public TextView details_lay,request_now;
            public MyViewHolder(View v) {
                super(v);
                small_desc = (TextView) v.findViewById(R.id.small_desc);
                price = (TextView) v.findViewById(R.id.price);
                plan_name = (TextView) v.findViewById(R.id.plan_name);
                details_lay = (TextView) v.findViewById(R.id.details_lay);
                request_now = (TextView) v.findViewById(R.id.request_now);
            }
        }


        /**
         * Sends a request for one plan. User name, email and membership number are read from
         * preferences on the UI thread in onPreExecute; missing preferences are sent as null
         * values. The server's "status" and "msg" decide which toast appears.
         */
        public class requestNow extends AsyncTask<String, String, String> {
            ProgressDialog dialog;
            String status="1",msg;
            ArrayList<Plan_Details> plan_details_arr=new ArrayList<>();
            SharedPreferences preferences;
            String user_name,user_email,VC_MEMBERSHIP_NO;
            String plan_name,action;
            public requestNow(String plan_name){
                this.plan_name=plan_name;

            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
                dialog.setCancelable(false);
                dialog.show();
                preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
                user_name=preferences.getString("VC_CUST_FIRST_NAME",null);
                user_email=preferences.getString("email",null);
                VC_MEMBERSHIP_NO=preferences.getString("VC_MEMBERSHIP_NO",null);
            }

            @SuppressLint("SimpleDateFormat")
            @SuppressWarnings("deprecation")
            protected String doInBackground(String... aurl) {
                JSONParser jsonParser = new JSONParser();
                List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();


                nameValuePairs1.add(new BasicNameValuePair("VC_MEMBERSHIP_NO", VC_MEMBERSHIP_NO));
                nameValuePairs1.add(new BasicNameValuePair("FIRST_NAME", user_name));
                nameValuePairs1.add(new BasicNameValuePair("MIDDLE_NAME", ""));
                nameValuePairs1.add(new BasicNameValuePair("LAST_NAME", ""));
                nameValuePairs1.add(new BasicNameValuePair("email", user_email));
                nameValuePairs1.add(new BasicNameValuePair("plan_name", plan_name));

                // The new-connection endpoint is used only when page_status is
                // "NewConnectionFragment" ignoring case; every other value posts to the general
                // request endpoint.
                if (!Constants.page_status.equalsIgnoreCase("NewConnectionFragment")) {
                    action="https://www.broadband-services.example/services/request-for-bb-plan.php?";
                }else {
                    action="https://www.broadband-services.example/services/new-connection-request-for-bb-plan.php?";
                }

                try {
                    JSONObject json = jsonParser.getJSONFromUrl(action, nameValuePairs1);
                    System.out.println("json==>>" + json);

                    if (json != null) {
                        // The server's status replaces the default "1"; any value other than "1"
                        // shows the generic retry toast instead of the server's message.
                        status=json.getString("status");
                        msg=json.getString("msg");

                    }
                } catch (Exception e) {
                    status = "2";
                    e.printStackTrace();
                }
                return null;
            }

            protected void onProgressUpdate(String... progress) {

            }

            @Override
            protected void onPostExecute(String unused) {
                if (dialog != null)
                    dialog.dismiss();
                if (status.equalsIgnoreCase("1")) {
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();

                }
                else {
                    Toast.makeText(getActivity(),"Please Try Again",Toast.LENGTH_LONG).show();
                }

            }


        }
    }


    /**
     * Gives each grid cell offsets so that gaps between columns are equal. With includeEdge, the
     * outer edges also get the full spacing; without it, they get none.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount=spanCount;
            this.spacing=spacing;
            this.includeEdge=includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position, e.g. position 7 with 3 spans is column
            // 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and
                // right 10, 20, 30, so every gap between neighbours sums to 30 (10+20, 20+10);
                // integer division truncates when spacing is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every item gets a bottom one, which both
                // separates rows and pads the last row.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 0, 10, 20 and right
                // 20, 10, 0, keeping inner gaps at 30 (20+10, 10+20) with no outer margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row after the first gets a top offset, giving a gap between rows and none
                // above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
