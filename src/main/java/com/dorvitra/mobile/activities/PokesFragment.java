/*
 * Hosts PokesActivity inside a fragment by returning it as the activity class.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class PokesFragment extends ActivityHostFragment{

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return PokesActivity.class;
	}
}
