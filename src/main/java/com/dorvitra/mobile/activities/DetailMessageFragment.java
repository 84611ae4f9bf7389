/*
 * Supplies DetailMessageActivity as the activity class that the ActivityHostFragment base asks
 * for.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class DetailMessageFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return DetailMessageActivity.class;
	}

}
