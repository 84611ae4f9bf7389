/*
 * Hosts SetEmailPwdActivity through the ActivityHostFragment base by returning that class.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class SetEmailPasswordFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return SetEmailPwdActivity.class;
    }
}
