/*
 * Renders an array of PostingsItem records as blog posting rows, each showing a title and body
 * parsed from HTML plus the post date as plain text. refill swaps the array and triggers a redraw,
 * and a null array gives an empty list.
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
import com.dorvitra.mobile.siteObjects.PostingsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PostingsAdapter extends BaseAdapter{
	private Activity activity;
	private PostingsItem[] alertItems;
	/**
	 * Per-instance inflater, set by the constructor.
	 */
	private LayoutInflater inflater=null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private long mLastClickTime = 0;

	/**
	 * The image options match those used for avatars elsewhere: the emptyimage drawable for
	 * missing or failed images, RGB_565 bitmaps, and caching in memory and on disc.
	 */
	public PostingsAdapter(Activity activity, PostingsItem[] alertItems) {
		this.activity = activity;
		this.alertItems = alertItems;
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
	 * Null is accepted; getCount then reports zero rows.
	 */
	public void refill(PostingsItem[] alertItems){
		this.alertItems = alertItems;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(alertItems == null){return 0;}
		return alertItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View vi=convertView;
		// A recycled row already holds blog_posting_item views, so a layout is inflated only when
		// convertView is null.
		if(convertView==null)
			vi = inflater.inflate(R.layout.blog_posting_item, null);
		vi.setBackgroundColor(Color.parseColor("#323232"));
		TextView duserName = (TextView)vi.findViewById(R.id.blogTitle);
		// title and post go through Html.fromHtml, so their tags render as styling; post_date is
		// set verbatim.
		duserName.setText(Html.fromHtml(alertItems[position].title));
		
		TextView messageTime = (TextView)vi.findViewById(R.id.postTime); 
		messageTime.setText(alertItems[position].post_date);
		
		TextView messageId = (TextView)vi.findViewById(R.id.blogPost); 
		messageId.setText(Html.fromHtml(alertItems[position].post));
		
		return vi;
	}
}
