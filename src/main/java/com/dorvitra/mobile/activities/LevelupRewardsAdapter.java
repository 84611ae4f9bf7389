/*
 * Fills a grid with level-up rewards, one cell per LevelupRewardItem, each showing a name, a
 * description and an image. Every image is loaded remotely through Universal Image Loader, using
 * display options built once in the constructor. refill swaps the backing array and makes the grid
 * redraw.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LevelupRewardItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LevelupRewardsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * May be null, which makes getCount report 0. refill replaces it by reference.
	 */
	private LevelupRewardItem[] levelupRewardItems;
	private LayoutInflater inflater = null;
	DisplayImageOptions options;

	protected ImageLoader imageLoader;

	public LevelupRewardsAdapter(Activity a, LevelupRewardItem[] items) {
		activity = a;
		levelupRewardItems = items;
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
	 * Passing null empties the grid. notifyDataSetChanged makes the grid call getCount and getView
	 * again.
	 */
	public void refill(LevelupRewardItem[] objects) {
		levelupRewardItems = objects;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(levelupRewardItems == null) return 0;

		return levelupRewardItems.length;
	}

	/**
	 * Returns the boxed position rather than the LevelupRewardItem.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	private long mLastClickTime = 0;

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled cell is reused and each of its fields is set again below.
		if(convertView == null) {
			vi = inflater.inflate(R.layout.levelup_reward_grid_item, null);
		}
		
		// The background is set again on every bind, so a recycled cell always gets this colour
		// whatever was set on it before.
		vi.setBackgroundColor(Color.parseColor("#323232"));

		((TextView)vi.findViewById(R.id.name)).setText(levelupRewardItems[position].name);
		((TextView)vi.findViewById(R.id.desc)).setText(levelupRewardItems[position].desc);
		
		String img = levelupRewardItems[position].img;
		// Relative image paths get the site's base address in front. A value starting with "http"
		// is used as is.
		if(!img.startsWith("http")) img = "https://social.example" + img;
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		} 

		// Asynchronous load with the constructor's options: emptyimage shows while loading, for an
		// empty URI and on failure.
		imageLoader.displayImage(img, (ImageView)vi.findViewById(R.id.img), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				switch (failReason.getType()) {
					// On out of memory both caches are cleared, so later images are fetched fresh.
					// Other failures only leave the fail placeholder shown.
					case OUT_OF_MEMORY:
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						break;
					default:
						break;
				}
			}
		});
		
		return vi;
	}
}
