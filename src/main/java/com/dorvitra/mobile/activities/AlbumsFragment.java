/*
 * Supplies AlbumsActivity as the activity that ActivityHostFragment hosts.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class AlbumsFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return AlbumsActivity.class;
	}
}
