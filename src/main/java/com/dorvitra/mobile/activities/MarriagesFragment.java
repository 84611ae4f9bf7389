/*
 * Supplies MarriagesActivity as the activity class that ActivityHostFragment hosts.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class MarriagesFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return MarriagesActivity.class;
	}
	
}
