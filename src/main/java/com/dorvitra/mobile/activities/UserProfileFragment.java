/*
 * Names UserProfileActivity as the hosted activity and forwards profile-picture refreshes to that
 * hosted instance, whose cast requires that type.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class UserProfileFragment extends ActivityHostFragment{

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return UserProfileActivity.class;
	}

	public void updateProfilePicture(){
		final UserProfileActivity ea = (UserProfileActivity)getHostedActivity();
		ea.updateProfilePicture();
	}
}
