/*
 * Fills grid cells with activated bling icons and shows how long each one has left. Glide loads
 * each icon. Remaining time is the item's seconds value minus the whole seconds elapsed since
 * Server.blingIconsStartTime, so every cell counts down from that one shared start. A cell with
 * less than a minute left, or already expired, gets an empty label and a hidden icon.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingIcons;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ActivatedPowerupsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Per instance; set by the constructor.
	 */
	private LayoutInflater inflater=null;
	
	private BlingIcons[] blingIcons;
	private long mLastClickTime = 0;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
	public ActivatedPowerupsAdapter(Activity a, BlingIcons[] data) {
	
		activity = a;
		blingIcons = data;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		imageLoader = ImageLoader.getInstance();
				
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.emptyimage) // resource or drawable
		.showImageForEmptyUri(R.drawable.emptyimage) // resource or drawable
		.showImageOnFail(R.drawable.emptyimage) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
	}
	
	public void refill(BlingIcons[] data) {
		blingIcons = data;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		if (blingIcons == null) return 0;
		return blingIcons.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.activated_powerup_grid_item, null);

		((ImageView)vi.findViewById(R.id.blingImg)).setVisibility(View.VISIBLE);
		
		// A relative path gets the site's base address put in front of it, while a value that
		// already starts with "http" is kept.
		String imgUrl = blingIcons[position].img;
		if (!imgUrl.startsWith("http")) {
			imgUrl = "https://social-site.example" + imgUrl;
		}
		
		Glide.with(vi).load(imgUrl).into((ImageView)vi.findViewById(R.id.blingImg));
		
		String timerText = "";
		
		long now = System.currentTimeMillis();
		
		// Seconds elapsed since the bling icons were loaded
		now = now - Server.blingIconsStartTime;
        
        // Converts milliseconds to whole seconds; integer division drops the remainder.
        now = now / 1000;
        
        // The seconds field must parse as a long, or a NumberFormatException leaves getView.
        long secondsLeft = Long.parseLong(blingIcons[position].seconds) - now;
        
	    // For example, 7500 seconds left gives h = 2 and the label " 2h", because %2d pads to
	    // width two. 3599 seconds gives h = 0, m = 59 and "59m". 59 seconds gives m = 0 and an
	    // empty label. A negative value gives h and m of zero or below, so the label is also
	    // empty.
	    int h = (int) (secondsLeft / 3600);
	    int mRaw = (int) (secondsLeft % 3600);
	    int m = mRaw / 60;

	    if (h > 0) {
	    	timerText = String.format("%2d", h) + "h";
	    } else {
	    	if ((h == 0) && (m > 0)) {
	    		timerText = String.format("%2d", m) + "m";
	    	}
	    }
	    
	    ((TextView)vi.findViewById(R.id.blingTimer)).setText(timerText);
	    
	    // An empty label means less than a minute is left or the time has run out, so the icon is
	    // hidden.
	    if (timerText.equals("")) {
	    	((ImageView)vi.findViewById(R.id.blingImg)).setVisibility(View.GONE);
	    }
		
		return vi;
		
	}
	
}
