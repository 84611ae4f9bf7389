/*
 * Hosts LevelupActivity in a fragment by returning its class to ActivityHostFragment.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class LevelupFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return LevelupActivity.class;
    }

}
