/*
 * Hosts MyAlertsActivity inside a fragment by naming its class to ActivityHostFragment.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class MyAlertsFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return MyAlertsActivity.class;
    }
}
