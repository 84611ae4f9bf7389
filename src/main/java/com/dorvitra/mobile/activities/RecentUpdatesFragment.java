/*
 * Gives its host-fragment base RecentUpdatesActivity as the activity class to use.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class RecentUpdatesFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return RecentUpdatesActivity.class;
    }
}
