/*
 * A fragment that only inflates the about layout against its container, without attaching it, and
 * returns it. It keeps no state and handles no input.
 */
package com.dorvitra.mobile.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorvitra.mobile.R;

public class AboutFragment extends Fragment {
       
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View root = inflater.inflate(R.layout.about, container, false);        
        return root;
    }
}
