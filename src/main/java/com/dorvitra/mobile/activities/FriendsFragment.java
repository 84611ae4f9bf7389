/*
 * Tells ActivityHostFragment to host FriendsActivity by returning that class from
 * getActivityClass.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class FriendsFragment extends ActivityHostFragment {

    protected Class<? extends Activity> getActivityClass() {
        return FriendsActivity.class;
    }

}
