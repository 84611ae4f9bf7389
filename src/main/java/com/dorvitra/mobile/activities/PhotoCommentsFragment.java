/*
 * Returns PhotoCommentsActivity as the activity class for the ActivityHostFragment base.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class PhotoCommentsFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return PhotoCommentsActivity.class;
    }
}
