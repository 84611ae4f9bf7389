/*
 * Binds an array of weekly bonus entries to list rows, writing each entry's day, date and bonus
 * text into three TextViews of a recycled or newly inflated row. A null array gives an empty list,
 * and refill replaces the array and notifies the list to redraw.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.WeeklyBonusItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WeeklyBonusAdapter extends BaseAdapter
{

	private Activity activity;
	/**
	 * Per instance, so each adapter uses the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	private WeeklyBonusItem[] weeklyBonusItems = null;

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * The array is kept by reference, so later changes to the caller's elements show on the next
	 * redraw.
	 */
	public WeeklyBonusAdapter(Activity a, WeeklyBonusItem[] levelupInstrItems)
	{
		this.activity = a;
		this.weeklyBonusItems = levelupInstrItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage).showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	public void refill(WeeklyBonusItem[] items)
	{
		weeklyBonusItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null array counts as zero rows, so the list stays empty until refill supplies data.
		if (weeklyBonusItems == null)
			return 0;
		else
			return weeklyBonusItems.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the bonus entry.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		// Rows are reused when the list recycles them; only new rows are inflated, without
		// attaching them to parent.
		if (convertView == null) vi = inflater.inflate(R.layout.weekly_bonus_item, null);

		// R.id.day gets day, R.id.date gets date and R.id.bonus gets bonus. All three are
		// rewritten on each call, so a recycled row keeps no stale text.
		TextView titleTV = (TextView) vi.findViewById(R.id.day);
		titleTV.setText(weeklyBonusItems[position].day);
		TextView usernameTV = (TextView) vi.findViewById(R.id.date);
		usernameTV.setText(weeklyBonusItems[position].date);
		TextView date = (TextView) vi.findViewById(R.id.bonus);
		date.setText(weeklyBonusItems[position].bonus);
		return vi;
	}

}
