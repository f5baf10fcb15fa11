/*
 * Shows an animated splash text while banner image URLs are fetched and cached, then moves on to
 * BaseActivity or LoginActivity. onCreate starts getImages. Its background step stores the URL
 * list as a JSON array in default SharedPreferences under BannerImage, and its post step chooses
 * the next screen by whether a Login_Status key exists. Navigation happens once the fetch ends,
 * whether it succeeded or not.
 */
package com.fennenia.ortel.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity {

    Animation animMove;
    TextView welcome_txt;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        preferences = PreferenceManager.getDefaultSharedPreferences(LauncherActivity.this);

        animMove = AnimationUtils.loadAnimation(this, R.anim.move);
        welcome_txt = findViewById(R.id.welcome_txt);
        welcome_txt.startAnimation(animMove);

        new getImages().execute();
    }


    public class getImages extends AsyncTask<String, String, String> {
        /**
         * "1" means success and becomes "2" only when parsing or saving throws; a null response
         * keeps "1" and leaves any earlier BannerImage value unchanged.
         */
        String status = "1";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressLint("SimpleDateFormat")
        protected String doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                JSONObject json1 = jsonParser.getJSONFromUrl("https://www.cableisp.example/services/banner-image.php?", params);
                System.out.println("json==>>" + json1);
                ArrayList<String> image_urls = new ArrayList<>();
                if (json1 != null) {
                    JSONArray jsonArray = json1.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is stored through toString, so non-string elements
                        // are kept as their JSON text.
                        image_urls.add(jsonArray.get(i).toString());
                    }

                    Gson gson = new Gson();
                    String banner_image_json = gson.toJson(image_urls);
                    SharedPreferences preferences;
                    preferences = PreferenceManager.getDefaultSharedPreferences(LauncherActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("BannerImage", banner_image_json);
                    // commit writes synchronously; this runs on the worker thread, before
                    // navigation in onPostExecute.
                    editor.commit();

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

            if (!status.equalsIgnoreCase("1")) {
                // Banners are optional: the failure is shown and the app still moves on.
                Toast.makeText(LauncherActivity.this, "Please try after sometimes", Toast.LENGTH_LONG).show();
            }
            // Only the presence of the Login_Status key is checked, not its value.
            if (preferences.contains("Login_Status")) {
                Intent i = new Intent(LauncherActivity.this, BaseActivity.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(LauncherActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }

        }
    }

}
