/*
 * Binds WinnerItem records to rows that show a winner photo and a button opening that winner's
 * profile. For each row, a relative photo path gets the site origin prepended before the shared
 * ImageLoader loads it into the row image with the constructor's display options. The profile
 * button starts UserProfileActivity with the winner's id, name, colour and stored photo value as
 * extras. One timestamp shared across all rows debounces these taps.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.WinnerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LotteryWinnerAdapter extends BaseAdapter {

    private Activity activity;
	/**
	 * Null means an empty list; refill replaces the reference and redraws.
	 */
	private WinnerItem[] lotteryWinnerItems;
	/**
	 * Per instance; the constructor sets it.
	 */
	private LayoutInflater inflater = null;
	
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private long mLastClickTime = 0;

	
	public LotteryWinnerAdapter(Activity a, WinnerItem[] lotteryWinnerItems) {
		activity = a;
		this.lotteryWinnerItems = lotteryWinnerItems;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.imageLoader = ImageLoader.getInstance();
		// Every load shows the same empty image while loading, for an empty URI or on failure,
		// decodes as RGB_565 and is cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage)
				.cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
			

	}
	
	public void refill(WinnerItem[] items) {
		lotteryWinnerItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (lotteryWinnerItems == null)
			return 0;
		return lotteryWinnerItems.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.lottery_winner_item, null);

		
		// photo is dereferenced without a null check, so each WinnerItem must carry one; any value
		// not starting with "http", e.g. "/img/a.jpg", is prefixed with the site origin.
		String photo_url = lotteryWinnerItems[position].photo;
		if (photo_url.startsWith("http") == false) {
			photo_url = "https://site.example"
					+ photo_url;
		}
		
		// Initialises the singleton with default configuration when the field holds no loader.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));	
		}         

		imageLoader.displayImage(photo_url,
				(ImageView) vi.findViewById(R.id.winnerImg), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Only OUT_OF_MEMORY triggers action, clearing both caches; other failure
						// types leave the fail image from options in place.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						}
					}
				});
		
		// Captured as final so the listener below reads this row's item.
		final WinnerItem item = lotteryWinnerItems[position];
		
		((Button) vi.findViewById(R.id.showWinner))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				// Stamped only when the tap is accepted; the field is shared by every row, so taps
				// less than 1000 ms apart anywhere in the list are dropped.
				mLastClickTime = SystemClock.elapsedRealtime();
				
				Intent i = new Intent(activity, UserProfileActivity.class);
				i.putExtra("userId", item.user_id);
				i.putExtra("userName", item.user_name);
				i.putExtra("userColor", item.lclass_color);
				// Passes the photo field as stored, which may be relative, not the prefixed
				// photo_url built above.
				i.putExtra("userImageUrl", item.photo);
				activity.startActivity(i);

			}
		});

		return vi;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

}
