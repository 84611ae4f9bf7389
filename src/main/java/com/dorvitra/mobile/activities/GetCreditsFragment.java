/*
 * Supplies GetCreditsActivity as the hosted activity class and logs each activity result.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GetCreditsFragment extends ActivityHostFragment {

    protected Class<? extends Activity> getActivityClass() {
        return GetCreditsActivity.class;
    }
    
    /**
     * Logging only; super still receives every result unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("GetCreditsFragment", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
