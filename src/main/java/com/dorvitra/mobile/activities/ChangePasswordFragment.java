/*
 * Shows ChangePasswordActivity inside a fragment by returning it as the hosted activity class.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class ChangePasswordFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ChangePasswordActivity.class;
	}
}
