/*
 * Tells ActivityHostFragment to host FriendRequestsActivity by returning that class from
 * getActivityClass.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class FriendRequestsFragment extends ActivityHostFragment {

    protected Class<? extends Activity> getActivityClass() {
        return FriendRequestsActivity.class;
    }

}
