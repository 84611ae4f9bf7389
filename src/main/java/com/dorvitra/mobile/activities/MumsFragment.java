/*
 * Supplies MumsActivity as the activity class for ActivityHostFragment to host.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class MumsFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return MumsActivity.class;
    }
}
