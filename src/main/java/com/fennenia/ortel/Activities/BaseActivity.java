package com.fennenia.ortel.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fennenia.ortel.Fragments.BroadbandPlanFragment;
import com.fennenia.ortel.Fragments.ComplantFragment;
import com.fennenia.ortel.Fragments.HomeFragment;
import com.fennenia.ortel.Fragments.InfoFragment;
import com.fennenia.ortel.Fragments.NewConnectionFragment;
import com.fennenia.ortel.Fragments.ServiceAvailedFragment;
import com.fennenia.ortel.R;
import com.fennenia.ortel.Util.Constants;

/**
 * The customer's main screen. HomeFragment shows in frame_layout at start, and the options menu
 * opens the other customer screens there.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
    }

    /**
     * Runs after a subclass's onCreate: one that sets a layout of its own, such as
     * CheckoutActivity, has no frame_layout and gets no fragments.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null && hostsFragments()) {
            show(HomeFragment.newInstance());
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        return hostsFragments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                show(HomeFragment.newInstance());
                return true;
            case R.id.menu_bill:
                show(InfoFragment.newInstance());
                return true;
            case R.id.menu_plans:
                // Names neither plan-opening fragment, so Back from the plans returns here.
                Constants.page_status = "";
                show(BroadbandPlanFragment.newInstance());
                return true;
            case R.id.menu_new_connection:
                show(NewConnectionFragment.newInstance());
                return true;
            case R.id.menu_services:
                show(ServiceAvailedFragment.newInstance());
                return true;
            case R.id.menu_complaint:
                show(ComplantFragment.newInstance());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean hostsFragments() {
        return findViewById(R.id.frame_layout) != null;
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }
}
