/*
 * Shows ChatActivity inside a fragment by returning it as the hosted activity class.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class ChatFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ChatActivity.class;
	}
}
