/*
 * Fills a list with level-up requirement rows, one per LevelupItem. Each row shows a label, an
 * HTML description, a progress line of the form "value of required unit", and a done or cross icon
 * chosen by the item's status. The list calls getCount and getView to draw rows, and refill swaps
 * in a new array and tells the list to redraw. The constructor also builds an image loader and its
 * display options, but getView here never loads an image.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LevelupItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LevelupAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held by reference and may be null, in which case getCount reports 0 rows; refill replaces
	 * it.
	 */
	private LevelupItem[] levelupItems;
	/**
	 * Per instance, so each adapter uses the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Options used when images are loaded: the emptyimage drawable while loading, for an empty URI
	 * and on failure, memory and disk caching, RGB_565 bitmaps and exact scaling.
	 */
	DisplayImageOptions options;

	protected ImageLoader imageLoader;

	public LevelupAdapter(Activity a, LevelupItem[] items) {
		activity = a;
		levelupItems = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	 * Accepts null, which empties the list. notifyDataSetChanged makes the attached list call
	 * getCount and getView again.
	 */
	public void refill(LevelupItem[] objects) {
		levelupItems = objects;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(levelupItems == null) return 0;

		return levelupItems.length;
	}

	/**
	 * Returns the boxed position, not the LevelupItem, so callers that need the data must index
	 * the array themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row keeps the texts and icon of its previous position, so every field below
		// is set again on each call.
		if(convertView == null) {
			vi = inflater.inflate(R.layout.levelup_item, null);
		}

		((TextView)vi.findViewById(R.id.label)).setText(levelupItems[position].label);
		((TextView)vi.findViewById(R.id.desc)).setText(Html.fromHtml(levelupItems[position].desc));
		String value = levelupItems[position].value;
		// A missing or empty value is shown as "0": a null value with required 10 and unit_label
		// "posts" reads "0 of 10 posts".
		if(value == null || value.length() == 0) value = "0";
		
		// Only status 1 counts as met: the value is drawn white with the done icon. Any other
		// status, 0 included, draws the value red with the cross icon, while "required unit" stays
		// green in both cases.
		if(levelupItems[position].status == 1) {
			((TextView)vi.findViewById(R.id.required)).setText(
					Html.fromHtml("<font color='#FFFFFF'>" + value + " of </font><font color='#00FF00'>" + levelupItems[position].required + " " + levelupItems[position].unit_label + "</font>"));
			((ImageView)vi.findViewById(R.id.status)).setImageDrawable(activity.getResources().getDrawable(R.drawable.done));
		}
		else {
			((TextView)vi.findViewById(R.id.required)).setText(
					Html.fromHtml("<font color='#FF0000'>" + value + "</font><font color='#FFFFFF'> of </font><font color='#00FF00'>" + levelupItems[position].required + " " + levelupItems[position].unit_label + "</font>"));
			((ImageView)vi.findViewById(R.id.status)).setImageDrawable(activity.getResources().getDrawable(R.drawable.cross));
		}
		

		return vi;
	}
}
