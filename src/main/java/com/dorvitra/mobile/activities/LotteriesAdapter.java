/*
 * Binds an array of LotteryItem records to list rows for a LotteriesActivity, inflating a row view
 * or reusing one and filling its text fields for each position. Each row's enter and gift buttons
 * call back into the owning activity with the row position, so the activity must index the same
 * array it passed in or through refill. One click timestamp is shared by every button in every
 * row, which gives a single one-second debounce for the whole list.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LotteryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LotteriesAdapter extends BaseAdapter {

    private Activity activity;
	/**
	 * May be null, in which case getCount reports an empty list; refill replaces it wholesale.
	 */
	private LotteryItem[] lotteryItems;
	/**
	 * Per instance; the constructor sets it.
	 */
	private LayoutInflater inflater = null;
	
	protected ImageLoader imageLoader;
	 DisplayImageOptions options;

	/**
	 * Shared by all listeners this adapter creates, so a tap on any row blocks taps on every other
	 * row for one second; e.g. after a tap at 5000 ms elapsed, a tap at 5600 ms returns early,
	 * while one at 6100 ms goes through.
	 */
	private long mLastClickTime = 0;
	
	public LotteriesAdapter(Activity a, LotteryItem[] lotteryItems) {
		activity = a;
		this.lotteryItems = lotteryItems;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage)
		.showImageOnFail(R.drawable.emptyimage)
		.cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}
	
	/**
	 * Swaps in a new array and asks attached views to redraw; the adapter keeps the reference, so
	 * later edits to the array appear only after another notify.
	 */
	public void refill(LotteryItem[] lotteryItems) {
		this.lotteryItems = lotteryItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (lotteryItems == null)
			return 0;
		return lotteryItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the LotteryItem.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.lotteries_item, null);
		
		// Set on every bind so a recycled row always starts with the same background.
		vi.setBackgroundColor(Color.parseColor("#323232"));
		
		final LotteryItem item;

		((TextView) vi.findViewById(R.id.name)).setText(lotteryItems[position].name);
		((TextView) vi.findViewById(R.id.desc)).setText(lotteryItems[position].desc);
		((TextView) vi.findViewById(R.id.cost)).setText(lotteryItems[position].cost);
		((TextView) vi.findViewById(R.id.win)).setText(lotteryItems[position].prize_desc);
		((TextView) vi.findViewById(R.id.time)).setText(lotteryItems[position].duration);
		((TextView) vi.findViewById(R.id.info)).setText(lotteryItems[position].info);
		
		((LinearLayout) vi.findViewById(R.id.canplayLayout)).setVisibility(View.GONE);
		// The layout is hidden first and shown only when canplay is true, so a recycled row never
		// keeps the previous item's visible state.
		if(lotteryItems[position].canplay) {
			((LinearLayout) vi.findViewById(R.id.canplayLayout)).setVisibility(View.VISIBLE);
		}

		item = lotteryItems[position];
		
		((Button) vi.findViewById(R.id.enter))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				// Stamped only when the tap is accepted, so ignored taps do not extend the wait;
				// the activity must be a LotteriesActivity or the cast below throws
				// ClassCastException on click.
				mLastClickTime = SystemClock.elapsedRealtime();
				
				
				((LotteriesActivity) activity).enterLotteryConf(position);
				
			}
		});
		
		((Button) vi.findViewById(R.id.gift))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				// Same shared stamp as the enter button, so enter and gift taps debounce each
				// other.
				mLastClickTime = SystemClock.elapsedRealtime();
				
				((LotteriesActivity) activity).showRecipeints(position);
				
			}
		});
		
		
		return vi;
	}
	
	@Override
	public long getItemId(int position) {
		// Row id equals position, so ids are not stable across refill.
		return position;
	}

}
