/*
 * Supplies LotteriesActivity as the activity class that ActivityHostFragment hosts.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class LotteriesFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return LotteriesActivity.class;
	}

}
