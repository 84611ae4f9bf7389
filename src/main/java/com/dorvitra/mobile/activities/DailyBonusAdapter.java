/*
 * Feeds an array of daily bonus entries to an adapter view, one daily_bonus_item row per entry
 * except the final one. getView fills each row's texts and bordered background and loads its image
 * through the shared Universal Image Loader, using the options built in the constructor. When an
 * entry's dest is "invite", drawing its row also copies that entry's pitch, url, msg and
 * achievement into static Server fields. refill swaps in a new array and asks the view to bind its
 * rows again.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.DailyBonusList;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class DailyBonusAdapter extends BaseAdapter {
	private Activity activity;
 
	private DailyBonusList[] dailyBonus;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private long mLastClickTime = 0;
	/**
	 * Per instance, taken from this adapter's own activity.
	 */
	private LayoutInflater inflater=null;
	
	public DailyBonusAdapter(Activity a, DailyBonusList[] _dailyBonus) {
        activity = a;
        dailyBonus = _dailyBonus;

        // Uses an inflater bound to this activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		// Every placeholder (while loading, for an empty URI, on failure) is the same empty image.
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and EXACTLY decodes the
		// image down to the target view's size.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.emptyimage)
			.showImageForEmptyUri(R.drawable.emptyimage)
			.showImageOnFail(R.drawable.emptyimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }
	
	/**
	 * Replacing the array and then notifying makes the view call getCount and getView again
	 * against the new data; passing null empties the list.
	 */
	public void refill(DailyBonusList[] _dailyBonus)
	{
		dailyBonus = _dailyBonus;
		notifyDataSetChanged();
	}
	
	/**
	 * Null or empty data counts as zero rows.
	 */
	@Override
	public int getCount() {
		// Five entries give four rows at positions 0 to 3, so getView never reads index 4 and
		// never copies that entry's invite data; a single entry gives zero rows.
		if(dailyBonus == null || dailyBonus.length == 0) return 0;
		// the last entry is not listed
		return dailyBonus.length-1;
	}

	/**
	 * Returns the position itself, not the DailyBonusList entry.
	 */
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
		View gridItem = convertView;
        if (convertView == null)
        	gridItem = inflater.inflate(R.layout.daily_bonus_item, null);
        
        String img;
        
        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable;
        // the border is set on every bind, recycled rows included.
        if(Build.VERSION.SDK_INT < 16)
        	((LinearLayout)gridItem.findViewById(R.id.dailyBonusItem)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.customborder));
        else
        	((LinearLayout)gridItem.findViewById(R.id.dailyBonusItem)).setBackground(activity.getResources().getDrawable(R.drawable.customborder));
        
    	((TextView) gridItem.findViewById(R.id.dailyBonusDesc)).setText(dailyBonus[position].desc);
    	((TextView) gridItem.findViewById(R.id.dailyBonusName)).setText(dailyBonus[position].name);
    	((TextView) gridItem.findViewById(R.id.dailyBonusDest)).setText(dailyBonus[position].dest);
    	
    	// Only rows that are actually drawn update these static fields, so they hold the values
    	// from the most recently bound invite row; non-invite rows leave them unchanged.
    	if(dailyBonus[position].dest.equals("invite"))
    	{
    		Server.invitePitch = dailyBonus[position].pitch;
    		Server.inviteUrl = dailyBonus[position].url;
    		Server.inviteMsg = dailyBonus[position].msg;
    		Server.inviteAchievement = dailyBonus[position].achievement;
    	}
    		
    	img = dailyBonus[position].img;
    	// Relative paths get the site's base address prepended; anything starting with "http",
    	// https included, is used as it is.
    	if(!dailyBonus[position].img.startsWith("http"))
    		img = "https://dorvitra.com" + img;
    	
    	
		// The constructor sets this field, so this branch runs only if it has been set to null
		// since; it then takes the shared loader and initialises it with the library's default
		// configuration.
		if(imageLoader==null){
	        imageLoader=ImageLoader.getInstance();
	        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
	    }
	    imageLoader.displayImage(img, (ImageView)gridItem.findViewById(R.id.dailyBonusImg), options, new SimpleImageLoadingListener() {
	 	   @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	 	       // Only an out-of-memory failure does anything, clearing both memory and disk
	 	       // caches; every other failure type leaves the fail image from the options in place.
	 	       switch (failReason.getType()) {
	 	           case IO_ERROR:
	 	               break;
	 	           case DECODING_ERROR:
	 	               break;
	 	           case NETWORK_DENIED:
	 	               break;
	 	           case OUT_OF_MEMORY:
	 	        	   imageLoader.clearMemoryCache();
	 	        	   imageLoader.clearDiscCache();
	 	               break;
	 	           case UNKNOWN:
	 	               break;
	 	       }
	 	   }
	 	   
	 	});
	    
	    return gridItem;
	}

}
