/*
 * Shows the complaint screen by inflating fragment_complent and returning it as the fragment's
 * view, with no further setup or data loading.
 */
package com.fennenia.ortel.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennenia.ortel.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Timer;

import me.relex.circleindicator.CircleIndicator;

public class ComplantFragment extends Fragment {
    View root;
    ViewPager viewPager;
    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    Integer[] imageId = { R.drawable.image2, R.drawable.image3, R.drawable.image4};
    String[] imagesName = { "image2", "image3", "image4"};
    CircleIndicator indicator;

    MaterialSpinner spinner;
    /**
     * The framework uses this no-argument constructor to re-create the fragment after a
     * configuration change or process restart.
     */
    public ComplantFragment() {
        // Required empty public constructor
    }
    /**
     * Builds the fragment with no arguments bundle, so a re-created instance needs no saved
     * arguments.
     */
    public static ComplantFragment newInstance() {
        ComplantFragment fragment = new ComplantFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_complent, container, false);

        return root;
    }
}
