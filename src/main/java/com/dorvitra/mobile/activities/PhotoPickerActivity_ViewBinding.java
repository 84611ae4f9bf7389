/*
 * Binds PhotoPickerActivity's views and tab-label strings and later clears them, as a ButterKnife
 * Unbinder. The constructor resolves each required view from a source view, by default the
 * activity's decor view, and assigns it to the activity's field. unbind clears those view fields
 * and can run only once.
 */
package com.dorvitra.mobile.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvitra.mobile.R;
import com.google.android.material.tabs.TabLayout;

public class PhotoPickerActivity_ViewBinding implements Unbinder {
    private PhotoPickerActivity target;

    @UiThread
    public PhotoPickerActivity_ViewBinding(PhotoPickerActivity target) {
        // Uses the window's decor view as the root, so every id in the activity's content can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotoPickerActivity_ViewBinding(PhotoPickerActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
        // quoted field name appears in that error.
        target.mMainTabLayout = Utils.findRequiredViewAsType(source, R.id.mMainTabLayout, "field 'mMainTabLayout'", TabLayout.class);
        target.mMainViewPager = Utils.findRequiredViewAsType(source, R.id.mMainViewPager, "field 'mMainViewPager'", ViewPager.class);
        target.featureTitle   = Utils.findRequiredViewAsType(source, R.id.featureTitle,"field 'featureTitle'", TextView.class);

        target.closeBtn       = Utils.findRequiredViewAsType(source, R.id.closeBtn,"field 'closeBtn'", Button.class);
        target.infoBtn        = Utils.findRequiredViewAsType(source, R.id.infoBtn,"field 'infoBtn'", Button.class);
        target.selectBtn      = Utils.findRequiredViewAsType(source, R.id.selectBtn,"field 'selectBtn'", Button.class);
        target.uploadBtn      = Utils.findRequiredViewAsType(source, R.id.uploadBtn,"field 'uploadBtn'", Button.class);

        // The three tab labels come from the resources of the source view's context.
        Context context = source.getContext();
        Resources res = context.getResources();
        target._tabGallery        = res.getString(R.string.tab_gallery);
        target._tabPhoto          = res.getString(R.string.tab_photo);
        target._tabVideo          = res.getString(R.string.tab_video);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoPickerActivity target = this.target;
        // A second unbind throws, because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view fields are cleared; the three label strings stay set on the activity.
        target.mMainTabLayout = null;
        target.mMainViewPager = null;
        target.featureTitle = null;

        target.closeBtn    = null;
        target.infoBtn     = null;
        target.selectBtn   = null;
        target.uploadBtn   = null;
    }
}
