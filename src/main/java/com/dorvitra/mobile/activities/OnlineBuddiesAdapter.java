/*
 * Binds each online member to a row that shows the name in its class colour and a photo, and opens
 * ChatActivity for that member when the row is tapped. OnlineBuddiesActivity creates it with the
 * first fetched array and later swaps arrays through refill, which redraws the list.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.OnlineBuddiesItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class OnlineBuddiesAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The inflater belongs to this adapter and comes from its own activity.
	 */
	private LayoutInflater inflater = null;
	private OnlineBuddiesItem[] onlineBuddiesItems;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private long mLastClickTime = 0;

	/**
	 * Takes the image loader singleton without initialising it, so it expects init to have run
	 * already, as OnlineBuddiesActivity.onCreate does.
	 */
	public OnlineBuddiesAdapter(Activity ownerActivity,
			OnlineBuddiesItem[] onlineBuddieItemsObj) {
		activity = ownerActivity;
		onlineBuddiesItems = onlineBuddieItemsObj;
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
	 * Replaces the array reference and asks the list to redraw; a null array gives zero rows
	 * through getCount.
	 */
	public void refill(OnlineBuddiesItem[] onlineBuddiesItemsObj) {
		onlineBuddiesItems = onlineBuddiesItemsObj;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (onlineBuddiesItems == null)
			return 0;
		else
			return onlineBuddiesItems.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled row when given one, so every text, image and listener below is set
		// again on each bind.
		if (convertView == null)
			view = inflater.inflate(R.layout.online_buddies_item, null);

		final TextView userName = (TextView) view.findViewById(R.id.userName);
		userName.setText(onlineBuddiesItems[position].dname);

		final String lclassColor = onlineBuddiesItems[position].lclass_color;
		String useLclassColor = lclassColor;
		// A null or empty class colour falls back to white. Any other invalid hex colour makes
		// parseColor throw.
		if(lclassColor==null || lclassColor.length()==0) {
			useLclassColor="FFFFFF";
		}
		// Example: a class colour of "00FF00" becomes "#00FF00"; an empty one becomes "#FFFFFF".
		userName.setTextColor(Color.parseColor("#"+useLclassColor));
		
		String imgUrl = onlineBuddiesItems[position].photo_url;
		// A relative photo path gets the site host prefixed; a null URL shows the empty image set
		// in options.
		if (imgUrl != null && !imgUrl.startsWith("http")) {
			imgUrl = "https://social.example" + imgUrl;
		}
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(activity));
		}

		imageLoader.displayImage(imgUrl,
				(ImageButton) view.findViewById(R.id.image), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Only an out-of-memory failure clears the memory and disc caches; other
						// failures just leave the fail image in place.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						default:
							break;
						}

					}
				});

		// Captured on each bind so the listener opens the member this row holds now, not one bound
		// earlier to a recycled view.
		final OnlineBuddiesItem item = this.onlineBuddiesItems[position];
		LinearLayout onlineButtonLayout = (LinearLayout) view
				.findViewById(R.id.online_buddies_layout);
		onlineButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps within 1000 ms of the last accepted tap on any row of this adapter are
				// ignored.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				final Intent i = new Intent(activity,
						ChatActivity.class);
				i.putExtra("userId", item.user_id);
				activity.startActivity(i);

			}

		});
		return view;

	}
}
