/*
 * Shows the details of one digital plan by loading the web page for the plan id held in
 * Constants.dgplan_id into a WebView with JavaScript enabled. Pressing back closes the screen.
 */
package com.fennenia.ortel.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Timer;

import me.relex.circleindicator.CircleIndicator;

public class DigitalPlanDetailActivity extends AppCompatActivity {
    RecyclerView vehicle_status_list;
    MaterialSpinner spinner;
    WebView dd_details_web_view;
    ViewPager viewPager;
    CircleIndicator indicator;
    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    Integer[] imageId = {R.drawable.image2,
            R.drawable.image3,
            R.drawable.image4};
    String[] imagesName = {"image2",
            "image3",
            "image4"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_plan_detail);

        dd_details_web_view = (WebView)findViewById(R.id.dd_details_lay);
        // The plan id comes from a shared static value, so it must be set before this activity
        // starts. The built URL is passed through JSONParser.toBackend before it is loaded.
        String dd_details_url= "http://www.telecom-portal.example/content.php?id="+Constants.dgplan_id;
        dd_details_web_view.getSettings().setJavaScriptEnabled(true);
        dd_details_web_view.loadUrl(JSONParser.toBackend(dd_details_url));
        dd_details_web_view.setHorizontalScrollBarEnabled(false);

    }
    @Override
    public void onBackPressed() {
        // Finishing here closes this screen and returns to whatever activity sits below it in the
        // back stack.
        finish();
    }
}
