/*
 * Returns OwnedActivity as the activity class for its ActivityHostFragment parent.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class OwnedFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return OwnedActivity.class;
	}
}
