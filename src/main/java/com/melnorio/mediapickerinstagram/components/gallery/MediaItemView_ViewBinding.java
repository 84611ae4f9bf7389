/*
 * Binds the thumbnail image inside a MediaItemView to its mMediaThumb field by view id, and clears
 * that field again on unbind.
 */
package com.melnorio.mediapickerinstagram.components.gallery;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvitra.mobile.R;

public class MediaItemView_ViewBinding implements Unbinder {
  private MediaItemView target;

  public MediaItemView_ViewBinding(MediaItemView target) {
    // The item view also serves as the root that the thumbnail is looked up in.
    this(target, target);
  }

  public MediaItemView_ViewBinding(MediaItemView target, View source) {
    this.target = target;

    target.mMediaThumb = Utils.findRequiredViewAsType(source, R.id.mMediaThumb, "field 'mMediaThumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    MediaItemView target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaThumb = null;
  }
}
