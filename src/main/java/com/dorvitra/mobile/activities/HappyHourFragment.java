/*
 * Hosts HappyHourActivity inside a fragment by naming it as the activity class.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class HappyHourFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return HappyHourActivity.class;
    }
}
