/*
 * Hosts LeaderboardsActivity inside a fragment by returning its class to ActivityHostFragment.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class LeaderboardsFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return LeaderboardsActivity.class;
	}
}
