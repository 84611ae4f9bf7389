/*
 * Names WeeklyBonusActivity as the activity class that the ActivityHostFragment base gets from
 * getActivityClass.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class WeeklyBonusFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return WeeklyBonusActivity.class;
    }
    
}
