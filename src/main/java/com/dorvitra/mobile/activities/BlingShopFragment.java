package com.dorvitra.mobile.activities;

import android.app.Activity;

/**
 * Fragment that hosts the bling shop activity.
 */
public class BlingShopFragment extends ActivityHostFragment {
    /**
     * The activity that this host fragment embeds.
     */
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return BlingShopActivity.class;
    }
}
