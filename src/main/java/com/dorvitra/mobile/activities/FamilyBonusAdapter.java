/*
 * Binds an array of family bonus entries to family_bonus_grid_item tiles, showing their name,
 * description, time and cost as HTML-styled text. Each tile's look follows its can_purchase flag:
 * a green border with bright text when true, grey otherwise. A tap on a purchasable tile calls
 * creditCheck on the host, which must be a FamilyBonusActivity, and one one-second throttle guards
 * taps across all tiles. refill swaps the array and triggers a new bind.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.FamilyBonusItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class FamilyBonusAdapter extends BaseAdapter {
	private Activity activity;
 
	private FamilyBonusItem[] familyBonusItems;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private long mLastClickTime = 0;
	/**
	 * Per adapter instance, taken from its activity.
	 */
	private LayoutInflater inflater=null;
	
	public FamilyBonusAdapter(Activity a, FamilyBonusItem[] _familyBonusItems) {
        activity = a;
        familyBonusItems = _familyBonusItems;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.emptyimage)
			.showImageForEmptyUri(R.drawable.emptyimage)
			.showImageOnFail(R.drawable.emptyimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }
	
	public void refill(FamilyBonusItem[] _familyBonusItems)
	{
		familyBonusItems = _familyBonusItems;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Every entry is shown; null data gives zero tiles.
		if(familyBonusItems == null) return 0;
		return familyBonusItems.length;
	}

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
		// Recycled tiles are reused as they are. The four texts below go through Html.fromHtml,
		// which turns markup into styled text, e.g. "<b>50</b>" shows a bold 50.
		View gridItem = convertView;
        if (convertView == null)
        	gridItem = inflater.inflate(R.layout.family_bonus_grid_item, null);

    	((TextView) gridItem.findViewById(R.id.familyBonusName)).setText(Html.fromHtml(familyBonusItems[position].name));
    	((TextView) gridItem.findViewById(R.id.familyBonusDesc)).setText(Html.fromHtml(familyBonusItems[position].desc));
    	((TextView) gridItem.findViewById(R.id.familyBonusTime)).setText(Html.fromHtml(familyBonusItems[position].time));
    	((TextView) gridItem.findViewById(R.id.familyBonusCost)).setText(Html.fromHtml(familyBonusItems[position].cost));
    	
    	// Both branches set the background and all four text colours, so a recycled tile never
    	// keeps the previous entry's styling.
    	if(familyBonusItems[position].can_purchase)
    	{
    		((LinearLayout)gridItem.findViewById(R.id.familyBonusItem)).setBackground(activity.getDrawable(R.drawable.greenborder));
    		
    		((TextView) gridItem.findViewById(R.id.familyBonusName)).setTextColor(Color.parseColor("#FFCC00"));
    		((TextView) gridItem.findViewById(R.id.familyBonusDesc)).setTextColor(Color.WHITE);
    		((TextView) gridItem.findViewById(R.id.familyBonusTime)).setTextColor(Color.GREEN);
    		((TextView) gridItem.findViewById(R.id.familyBonusCost)).setTextColor(Color.YELLOW);
    	}
    	else
    	{
    		((LinearLayout)gridItem.findViewById(R.id.familyBonusItem)).setBackground(activity.getDrawable(R.drawable.customborder));
    		
    		((TextView) gridItem.findViewById(R.id.familyBonusName)).setTextColor(Color.GRAY);
    		((TextView) gridItem.findViewById(R.id.familyBonusDesc)).setTextColor(Color.GRAY);
    		((TextView) gridItem.findViewById(R.id.familyBonusTime)).setTextColor(Color.GRAY);
    		((TextView) gridItem.findViewById(R.id.familyBonusCost)).setTextColor(Color.GRAY);
    	}
    	
    	((LinearLayout)gridItem.findViewById(R.id.familyBonusItem)).setOnClickListener(new View.OnClickListener() {
    		@Override public void onClick(View v) {
    			// A tap within 1000 ms of the last accepted one on any tile is dropped. The
    			// timestamp moves even when the tile cannot be purchased, so tapping a grey tile
    			// also blocks a purchasable one for a second.
    			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		        	return;
    			}
    			mLastClickTime = SystemClock.elapsedRealtime();
    			// can_purchase is read from the current array at tap time, so after a refill the
    			// position indexes the new data.
    			if(familyBonusItems[position].can_purchase)
    				((FamilyBonusActivity)activity).creditCheck(position);
			}
		});
	    
	    return gridItem;
	}

}
