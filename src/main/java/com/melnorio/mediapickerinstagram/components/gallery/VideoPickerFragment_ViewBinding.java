/*
 * Connects VideoPickerFragment's annotated fields and click handlers to its layout. The
 * constructor looks up each required view by id, casts it to the field's type and stores it on the
 * target. For the NSFW, multi-select and profile buttons it also keeps the view and attaches a
 * debouncing click listener that calls the matching fragment method. unbind reverses this: it
 * nulls the fragment's view fields and detaches those listeners, and it may run only once.
 */
package com.melnorio.mediapickerinstagram.components.gallery;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvitra.mobile.R;
import com.google.android.material.appbar.AppBarLayout;

public class VideoPickerFragment_ViewBinding implements Unbinder {
  private VideoPickerFragment target;

  private View view7f09036b;

  private View view7f09036a;

  private View view7f09036d;

  public VideoPickerFragment_ViewBinding(final VideoPickerFragment target, View source) {
    this.target = target;

    View view;
    target.mGalleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.mGalleryRecyclerView, "field 'mGalleryRecyclerView'", RecyclerView.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.mPreview, "field 'mPreview'", ImageView.class);
    target.mAppBarContainer = Utils.findRequiredViewAsType(source, R.id.mAppBarContainer, "field 'mAppBarContainer'", AppBarLayout.class);
    // findRequiredView throws when the id is absent from source, so a layout without any of these
    // views fails here.
    view = Utils.findRequiredView(source, R.id.mNSFW, "field 'mNSFW' and method 'onNSFWTapped'");
    target.mNSFW = Utils.castView(view, R.id.mNSFW, "field 'mNSFW'", ImageView.class);
    // The button is kept so unbind can detach its listener after the fragment's fields have been
    // nulled.
    view7f09036b = view;
    // DebouncingOnClickListener drops clicks that arrive too close together, so a quick double tap
    // does not flip the NSFW toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNSFWTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.mMultiSelect, "field 'mMultiSelect' and method 'onMultiSelctTapped'");
    target.mMultiSelect = Utils.castView(view, R.id.mMultiSelect, "field 'mMultiSelect'", ImageView.class);
    view7f09036a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMultiSelctTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.mProfilePhoto, "field 'mProfilePhoto' and method 'onProfilePhotoTapped'");
    target.mProfilePhoto = Utils.castView(view, R.id.mProfilePhoto, "field 'mProfilePhoto'", ImageView.class);
    view7f09036d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProfilePhotoTapped();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of running twice.
    this.target = null;

    target.mGalleryRecyclerView = null;
    target.mPreview = null;
    target.mAppBarContainer = null;
    target.mNSFW = null;
    target.mMultiSelect = null;
    target.mProfilePhoto = null;

    // Detaching the listeners drops their reference to the fragment, which the anonymous listener
    // classes hold through the final target parameter.
    view7f09036b.setOnClickListener(null);
    view7f09036b = null;
    view7f09036a.setOnClickListener(null);
    view7f09036a = null;
    view7f09036d.setOnClickListener(null);
    view7f09036d = null;
  }
}
