/*
 * Supplies SinglePhotoActivity as the activity the ActivityHostFragment base hosts.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class SinglePhotoFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return SinglePhotoActivity.class;
	}

}
