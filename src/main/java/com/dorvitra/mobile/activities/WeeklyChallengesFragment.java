/*
 * Supplies WeeklyChallengesActivity as the activity class that its ActivityHostFragment base
 * hosts.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class WeeklyChallengesFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return WeeklyChallengesActivity.class;
	}
}
