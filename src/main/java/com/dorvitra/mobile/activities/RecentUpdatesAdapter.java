/*
 * Binds an array of change-log entries to list rows. Each row shows the entry's time, its text
 * rendered from HTML, and the author's name tinted with the entry's hex color. The array can be
 * swapped through refill, which tells the attached list to redraw. Row views handed back by the
 * list are reused, so every field of a row is set again on each call to getView.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.ChangeLogItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class RecentUpdatesAdapter extends BaseAdapter {

	/**
	 * Per instance, so each adapter inflates rows with the inflater bound to its own activity.
	 */
	private LayoutInflater inflater = null;
	DisplayImageOptions options;
	private ChangeLogItem[] changeLogItems;
	private Activity activity;
	protected ImageLoader imageLoader;

	public RecentUpdatesAdapter(Activity a, ChangeLogItem[] changeLogItems) {
		activity = a;
		this.changeLogItems = changeLogItems;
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
	 * Replaces the array and notifies observers, so the list calls getCount and getView again. A
	 * null array shows an empty list, because getCount returns 0 for it.
	 */
	public void refill(ChangeLogItem[] changeLogItems) {
		this.changeLogItems = changeLogItems;
		notifyDataSetChanged();
	}

	public int getCount() {
		if (this.changeLogItems == null)
			return 0;
		return this.changeLogItems.length;
	}

	/**
	 * Returns the position itself rather than the entry, so callers that need the entry index the
	 * array with it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recent_updates_item, null);
		}

		((TextView) convertView.findViewById(R.id.date))
				.setText(changeLogItems[position].time);
		((TextView) convertView.findViewById(R.id.change))
				.setText(Html.fromHtml(changeLogItems[position].txt));

		((TextView) convertView.findViewById(R.id.userName))
				.setText("- " + changeLogItems[position].name);

		// Only null falls back to white. A non-null value is prefixed with '#' and must be a hex
		// color that Color.parseColor accepts, e.g. 'FF8800' becomes '#FF8800'.
		String color = changeLogItems[position].lclass_color;
		if (color == null) {
			color = "FFFFFF";
		}
		((TextView) convertView.findViewById(R.id.userName))
				.setTextColor(Color.parseColor("#" + color));

		return convertView;
	}

}
