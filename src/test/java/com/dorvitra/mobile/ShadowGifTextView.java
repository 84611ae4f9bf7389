package com.dorvitra.mobile;

import android.graphics.drawable.Drawable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextView;
import pl.droidsonroids.gif.GifTextView;

/**
 * GifTextView as on a device for a picture that is no GIF (the Valentine's card button's PNG):
 * the GIF decoder refuses it and the view shows the plain drawable. The decoder is a native
 * library built for Android only, which cannot be loaded here.
 */
@Implements(GifTextView.class)
public class ShadowGifTextView extends ShadowTextView {
    @RealObject
    private GifTextView real;

    @Implementation
    protected Drawable getGifOrDefaultDrawable(int resId) {
        return resId == 0 ? null : real.getResources().getDrawable(resId, real.getContext().getTheme());
    }
}
