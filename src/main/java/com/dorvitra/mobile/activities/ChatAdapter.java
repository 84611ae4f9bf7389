/*
 * Binds an array of ShoutboxItem to chat_item rows for ChatActivity's list. The array is held by
 * reference. refill swaps in a new array and calls notifyDataSetChanged so the ListView redraws.
 * getView reuses convertView when the list supplies one, then fills in the date and time, the
 * message rendered from HTML, and the sender name coloured by from_lclass.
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
import com.dorvitra.mobile.siteObjects.ShoutboxItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ChatAdapter extends BaseAdapter {
	private Activity				                activity;
	private ShoutboxItem[]				            shoutboxItems;
	/**
	 * Per instance, assigned by the constructor.
	 */
	private LayoutInflater		inflater	= null;
	protected com.nostra13.universalimageloader.core.ImageLoader	imageLoader;
	DisplayImageOptions	options;
	/**
	 * Replaces the whole array, not individual rows. Passing null makes getCount return 0.
	 */
	public void refill(ShoutboxItem[] shoutboxItems) {
		this.shoutboxItems=shoutboxItems;
		notifyDataSetChanged();
	}
	public ChatAdapter(Activity a, ShoutboxItem[] data) {
		activity = a;

		shoutboxItems = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage).showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * A null array means zero rows, so an adapter built or refilled with null draws nothing.
	 */
	public int getCount() {
		if (shoutboxItems == null) {
			return 0;
		}

		return shoutboxItems.length;
	}

	/**
	 * Returns the position itself rather than the ShoutboxItem. Callers that need the item must
	 * index the array.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.chat_item, null);
		}
		
		((TextView)vi.findViewById(R.id.date)).setText(shoutboxItems[position].date+" "+shoutboxItems[position].time);
		((TextView)vi.findViewById(R.id.msg)).setText(Html.fromHtml(shoutboxItems[position].html_msg));
		((TextView)vi.findViewById(R.id.userName)).setText(shoutboxItems[position].from_dname);
		// from_lclass is used as a hex colour without the "#". A null value falls back to
		// "FFFFFF", which becomes "#FFFFFF", white. A value that is not 6 or 8 hex digits makes
		// Color.parseColor throw IllegalArgumentException.
		String color=shoutboxItems[position].from_lclass;
		if(color==null) color="FFFFFF";
		((TextView)vi.findViewById(R.id.userName)).setTextColor(Color.parseColor("#"+color));

		return vi;
	}
}
