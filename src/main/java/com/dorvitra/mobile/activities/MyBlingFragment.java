/*
 * Supplies MyBlingActivity to ActivityHostFragment through its getActivityClass override.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class MyBlingFragment extends ActivityHostFragment
{
    @Override
    protected Class<? extends Activity> getActivityClass()
    {
        return MyBlingActivity.class;
    }
}
