/*
 * Hosts MembersActivity and forwards bottom-bar refreshes and back presses to it; the hosted
 * activity must be a MembersActivity for either cast.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class MembersFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return MembersActivity.class;
	}
	
	public void updateBottomBar() {
		((MembersActivity)this.getHostedActivity()).refreshBottomBar();
	}
	
	public void onBackPressed() {
		((MembersActivity)this.getHostedActivity()).onBackPressed();
	}
}
