package com.dorvitra.mobile.activities;

import android.app.Activity;

/**
 * Hosts OffersActivity inside a fragment.
 */
public class OffersFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return OffersActivity.class;
    }
}
