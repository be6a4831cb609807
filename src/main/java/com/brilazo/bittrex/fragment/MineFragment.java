/*
 * Shows the "mine" tab layout, whose login button opens LoginActivity.
 */
package com.brilazo.bittrex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.activitys.LoginActivity;

/**
 * Tab whose one control opens LoginActivity.
 */
public class MineFragment extends Fragment {
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called on the fragment rather than the activity, so the result comes back to
                // this fragment with request code 1.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        });
        return view;
    }
}
