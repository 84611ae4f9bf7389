/*
 * Hosts LikesRatesViewsActivity in a fragment by returning its class to ActivityHostFragment.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class LikesRatesViewsFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return LikesRatesViewsActivity.class;
    }

}
