package com.dorvitra.mobile;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for MainActivity's hosted screens: Robolectric's ShadowActivity.getParent()
 * ignores the parent that LocalActivityManager gives an activity (Activity.mParent), which a
 * device returns; this falls back to it.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}
