/*
 * Shows a static screen: newInstance builds the fragment with no arguments, and onCreateView
 * inflates the assets layout with false so the fragment manager attaches the view itself.
 */
package com.brilazo.bittrex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.bittrex.R;

public class AssetsFragment extends Fragment {
    public static AssetsFragment newInstance() {
        return new AssetsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assets, container, false);
    }
}
