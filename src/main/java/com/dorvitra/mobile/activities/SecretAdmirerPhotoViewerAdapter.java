package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.SecretAdmirerItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Pager adapter for the "Find People" tab of SecretAdmirerActivity: one page per person with the
 * photo, name, age and place, status and photo count. The activity's Match button acts on the page
 * on screen; the photo opens the person's profile and the page's button adds them to the family.
 * Each page is inflated fresh, and the inflated view itself is the key object handed back to the
 * pager.
 */
public class SecretAdmirerPhotoViewerAdapter extends PagerAdapter {
	private Activity activity;
	private SecretAdmirerItem[] secretAdmirerItems;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	private long mLastClickTime = 0;

	public SecretAdmirerPhotoViewerAdapter(Activity a, SecretAdmirerItem[] items) {
		activity = a;
		secretAdmirerItems = items;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Takes the whole (appended) array. As in MembersPhotoViewerAdapter, pages already built keep
	 * their content; the count and pages built later see the new array.
	 */
	public void refill(SecretAdmirerItem[] items) {
		secretAdmirerItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (secretAdmirerItems == null) return 0;
		return secretAdmirerItems.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.secret_admirer_photo_item, null);
		final SecretAdmirerItem item = secretAdmirerItems[position];

		((TextView) layout.findViewById(R.id.memberName)).setText(StringEscapeUtils.unescapeHtml4(item.dname));
		String colorCode = item.lclass_color;
		if (colorCode == null || colorCode.length() == 0) {
			colorCode = "FFFFFF";
		}
		((TextView) layout.findViewById(R.id.memberName)).setTextColor(Color.parseColor("#" + colorCode));

		// dob carries the age; a value over 100 or one that does not parse is left out, and the
		// separator appears only when both parts are present.
		String age = item.dob;
		String location = item.place == null ? "" : item.place;
		try {
			if (Integer.parseInt(age) > 100) {
				age = "";
			}
		} catch (Exception e) {
			age = "";
		}
		if (age.length() > 0 && location.length() > 0) {
			((TextView) layout.findViewById(R.id.memberAgeLocation)).setText(age + " - " + location);
		} else {
			((TextView) layout.findViewById(R.id.memberAgeLocation)).setText(age + location);
		}

		String status = item.status;
		if (status != null && status.length() > 0) {
			status = "Status : " + status;
		} else {
			status = "";
		}
		((TextView) layout.findViewById(R.id.memberStatus)).setText(StringEscapeUtils.unescapeHtml4(status));
		((TextView) layout.findViewById(R.id.photoCount)).setText(" " + item.photo_count + " Photos");

		((ImageView) layout.findViewById(R.id.online)).setVisibility(item.isonline ? View.VISIBLE : View.GONE);

		String imageUrl = item.photo_url == null ? "" : item.photo_url;
		if (imageUrl.length() > 0 && !imageUrl.startsWith("http")) {
			imageUrl = "https://members.example" + imageUrl;
		}
		final ProgressBar spinner = (ProgressBar) layout.findViewById(R.id.loading);
		ImageButton imgView = (ImageButton) layout.findViewById(R.id.image);
		imageLoader.displayImage(imageUrl, imgView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				switch (failReason.getType()) {
					case OUT_OF_MEMORY:
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						break;
					default:
						break;
				}
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});

		// Show profile
		imgView.setOnTouchListener(new ButtonOnTouchHighlighter(imgView));
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(intent);
			}
		});

		// Add to family
		final Button addToFamily = (Button) layout.findViewById(R.id.addToFamily);
		addToFamily.setOnTouchListener(new ButtonOnTouch(addToFamily));
		addToFamily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				((SecretAdmirerActivity) activity).addToFamily(item.user_id);
			}
		});

		((ViewPager) container).addView(layout, 0);
		return layout;
	}

	/**
	 * Removes exactly the view returned by instantiateItem. Nothing is cached for reuse.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
