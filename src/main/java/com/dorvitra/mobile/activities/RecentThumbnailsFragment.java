/*
 * Supplies RecentThumbnailsActivity as the activity class that ActivityHostFragment requests
 * through getActivityClass.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class RecentThumbnailsFragment extends ActivityHostFragment {
    public RecentThumbnailsFragment() {
    }

    protected Class<? extends Activity> getActivityClass() {
        return RecentThumbnailsActivity.class;
    }
}
