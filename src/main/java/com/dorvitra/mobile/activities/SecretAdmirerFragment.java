/*
 * Supplies SecretAdmirerActivity as the activity class the ActivityHostFragment base asks for.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class SecretAdmirerFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return SecretAdmirerActivity.class;
    }
}
