/*
 * Supplies AbilitiesLogActivity as the activity class that the ActivityHostFragment base works
 * with.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class AbilitiesFragment  extends ActivityHostFragment {
	
	protected  Class<?extends Activity> getActivityClass(){
		return AbilitiesLogActivity.class;
	}
	

}
