/*
 * Binds an array of referred-friend records to list rows. Each row shows the friend's name with
 * HTML entities unescaped and colored by class color, a profile photo loaded asynchronously, and
 * an invite-back button shown only when the record allows a reinvite. Tapping the photo or the
 * name opens UserProfileActivity with that friend's id, name, color and photo URL. Tapping
 * invite-back hands the row position and button to the hosting ReferralDashActivity, so the
 * adapter must be built with that activity. All click handlers share one timestamp, so a tap
 * within one second of any accepted tap on any row is ignored.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.ReferredFriendsItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The Class ReferralDashAdapter.
 * 
 */
public class ReferralDashAdapter extends BaseAdapter {

	/** The activity. */
	private Activity activity;

	/**
	 * Rows are read from this array by position; a null array is treated as empty by getCount.
	 */
	private ReferredFriendsItem[] referredFriendsItems;

	/** The inflater. */
	private LayoutInflater inflater = null;

	protected ImageLoader imageLoader;
	/**
	 * Shared by every row: one placeholder image covers loading, empty URI and failure; images are
	 * cached in memory and on disk, decoded as RGB_565 and scaled exactly.
	 */
	DisplayImageOptions options;

	/**
	 * Elapsed-realtime milliseconds of the last accepted tap, shared across all rows and buttons;
	 * starting at 0 lets the first tap through.
	 */
	private long mLastClickTime = 0;
	/**
	 * Instantiates a new referral dash adapter.
	 * 
	 * @param a
	 *            the activity
	 * @param items
	 *            the referred friends
	 */
	public ReferralDashAdapter(Activity a, ReferredFriendsItem[] items) {
		this.activity = a;
		this.referredFriendsItems = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * The adapter keeps the given array itself and asks the attached list to redraw with it.
	 */
	public void refill(ReferredFriendsItem[] items) {
		this.referredFriendsItems = items;
		notifyDataSetChanged();
	}
	

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return referredFriendsItems == null ? 0 : referredFriendsItems.length;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position rather than the record, so callers wanting the record must index
		// the array themselves.
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int imagePosition, View convertView, ViewGroup parent) {
		int position = imagePosition;
		View vi = convertView;
		// A recycled row is reused when the list offers one, so every visual setting below is
		// reapplied on each call instead of relying on the inflated defaults.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.referredfriends_item, null);
		}
		vi.setBackgroundColor(Color.parseColor("#323232"));

		TextView senderName = (TextView) vi.findViewById(R.id.senderName);
		senderName.setText(StringEscapeUtils.unescapeHtml4(referredFriendsItems[position].dname));
		String lClassColor = referredFriendsItems[position].lclass_color;
		if(lClassColor == null || lClassColor.length()==0)
			lClassColor = "FFFFFF";
		// The stored color is hex without '#', e.g. "FF8800" becomes "#FF8800"; a null or empty
		// value falls back to white.
		senderName.setTextColor(Color.parseColor("#"+lClassColor));
		
		Button inviteBack = (Button)vi.findViewById(R.id.inviteBack); 
		// Hidden first so that a recycled row from a reinvitable friend does not keep showing the
		// button.
		inviteBack.setVisibility(View.GONE);
		
		if(referredFriendsItems[position].reinvite)
			inviteBack.setVisibility(View.VISIBLE);
		
		/**
		 * User profile photo here
		 */
		String imageUrl = referredFriendsItems[position].photo_url;
		// A relative path such as "/photos/1.jpg" gets the site origin prepended; anything
		// starting with "http", https included, is used unchanged.
		if (!imageUrl.startsWith("http")) {
			imageUrl = "https://social-site.example" + imageUrl;
		}
		
		// If the loader field is null, the instance is fetched again and initialized with the
		// default configuration before use.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			final ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this.activity);
			// Initialize ImageLoader with created configuration.
			imageLoader.init(configuration);
			
			
		}
		imageLoader.displayImage(imageUrl,
				(ImageButton) vi.findViewById(R.id.image), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On out-of-memory failures both caches are emptied so later loads have
						// room; other failure types just leave the fail image shown.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						}

					}

				});
		
		// Captured as final so the click listeners below can read this row's record.
		final ReferredFriendsItem item = referredFriendsItems[position];

		ImageButton userImage = (ImageButton) vi.findViewById(R.id.image);
		// Keeping the image button unfocusable stops it from taking focus away from the list row.
		userImage.setFocusable(false);
		userImage.setFocusableInTouchMode(false);
		userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Taps under 1000 ms after the last accepted one are dropped; e.g. with the last
				// at 4700, a tap at 5400 is ignored and one at 5800 passes.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				Intent anotherProfileActivity = new Intent(activity,
						UserProfileActivity.class);

				anotherProfileActivity.putExtra("userId",
						item.user_id);
				anotherProfileActivity.putExtra("userName",
						item.dname);
				anotherProfileActivity.putExtra("userColor",
						item.lclass_color);
				anotherProfileActivity.putExtra("userImageUrl",
						item.photo_url);

				activity.startActivity(anotherProfileActivity);

			}
		});

		senderName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				Intent anotherProfileActivity = new Intent(activity,
						UserProfileActivity.class);

				anotherProfileActivity.putExtra("userId",
						item.user_id);
				anotherProfileActivity.putExtra("userName",
						item.dname);
				anotherProfileActivity.putExtra("userColor",
						item.lclass_color);
				anotherProfileActivity.putExtra("userImageUrl",
						item.photo_url);

				activity.startActivity(anotherProfileActivity);

			}
		});
		
		inviteBack.setOnTouchListener(new ButtonOnTouch(inviteBack));
		// The cast throws ClassCastException unless the adapter was created with a
		// ReferralDashActivity, which receives the original position and the tapped button.
		inviteBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				((ReferralDashActivity)activity).reinviteUser(imagePosition, (Button)view);
				
			}
		});
		
		

		return vi;
	}
}
