/*
 * Supplies CalendarGameActivity as the activity class that the ActivityHostFragment base asks for
 * through getActivityClass.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

/**
 * Basic fragment class used for Calendar Game content.
 */
public class CalendarGameFragment extends ActivityHostFragment {
    public CalendarGameFragment() {
    }

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return CalendarGameActivity.class;
    }
}
