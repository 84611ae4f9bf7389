package com.dorvitra.mobile.activities;

import android.app.Activity;

/**
 * Hosts SpotlightActivity inside a fragment, for MainActivity's side menu.
 */
public class SpotlightFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return SpotlightActivity.class;
    }

}
