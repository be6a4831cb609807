/*
 * Shows the change screen: newInstance takes no arguments, and onCreateView only inflates the
 * change layout, passing false so the fragment manager attaches the returned view itself.
 */
package com.brilazo.bittrex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.bittrex.R;

public class ChangeFragment extends Fragment
{
    public static ChangeFragment newInstance()
    {
        return new ChangeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_change, container, false);
    }
}
