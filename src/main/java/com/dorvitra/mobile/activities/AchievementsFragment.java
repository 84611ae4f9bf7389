/*
 * Supplies AchievementsActivity as the activity that the hosting fragment base class starts and
 * embeds.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class AchievementsFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return AchievementsActivity.class;
    }
}
