/*
 * Supplies MyGiftsActivity as the class that ActivityHostFragment gets from getActivityClass.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class MyGiftsFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return MyGiftsActivity.class;
    }
}
