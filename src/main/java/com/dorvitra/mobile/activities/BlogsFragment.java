/*
 * Supplies BlogsActivity as the class that ActivityHostFragment asks for through getActivityClass.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class BlogsFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return BlogsActivity.class;
    }
}
