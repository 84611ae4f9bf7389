/*
 * Hosts MessagesActivity inside a fragment through the getActivityClass hook.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class MessagesFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return MessagesActivity.class;
    }
}
