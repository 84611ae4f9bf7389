/*
 * Supplies ThumbnailsActivity as the activity class its ActivityHostFragment base hosts.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class ThumbnailsFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return ThumbnailsActivity.class;
    }
}
