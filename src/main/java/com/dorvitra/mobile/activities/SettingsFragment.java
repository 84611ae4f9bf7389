/*
 * Hosts SettingsActivity inside a fragment and forwards profile-picture refresh requests to that
 * hosted activity.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class SettingsFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return SettingsActivity.class;
    }
	

	public void updateProfilePicture() {
        ((SettingsActivity) getHostedActivity()).updateProfilePicture();
	}
    
}
