/*
 * Supplies BlastsActivity as the activity class for ActivityHostFragment.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class BlastsFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return BlastsActivity.class;
    }
}
