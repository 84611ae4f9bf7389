/*
 * Feeds a grid of calendar days, where each CalendarItem supplies a day label, a title and three
 * images loaded with Glide, plus a redeem button. The activity passes the item array to the
 * constructor, or later to refill, which also asks the grid to redraw. getView resolves relative
 * image paths against Server.getBaseDomain. A click writes the chosen item and its position into
 * the hosting CalendarGameActivity before calling openGift or unlockConfirm on it, so the activity
 * passed in must be a CalendarGameActivity.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.CalendarItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CalendarGameAdapter extends BaseAdapter
{
	private CalendarItem[] calendarItems;
	/**
	 * Held by this instance only; the constructor sets it to an inflater from its own
	 * activity.
	 */
	private LayoutInflater inflater=null;
	private Activity activity;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Time of the last accepted redeem click, shared by every row, so a tap on any row within a
     * second of a tap on another row is ignored.
     */
    private long mLastClickTime = 0;
	DisplayImageOptions options;
	
	public CalendarGameAdapter(Activity a, CalendarItem[] items )
	{
		activity = a;
		calendarItems = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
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
	 * Only the array reference is swapped; passing null leaves an empty grid, because getCount
	 * then returns zero.
	 */
	public void refill(CalendarItem[] items)
	{
		
		calendarItems =items;
		 
		notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		if (calendarItems==null)
		{
			return 0;			
		}
		else
		{			
			return calendarItems.length;
		}
	}

	/**
	 * Returns the position itself rather than the CalendarItem, so callers that need the item must
	 * index the array.
	 */
	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	public View getView(final int blingPosition, View view, ViewGroup parent) 
	{
		View vi = view;     

		// Recycled cells are reused as they are; every text, image and listener below is set
		// again, so nothing from the previously shown day stays.
		if(vi==null)        
			vi = inflater.inflate(R.layout.calendar_grid_item, null);
		
		
			
		TextView giftDay = (TextView)vi.findViewById(R.id.day);
		giftDay.setText(calendarItems[blingPosition].day_text);
		
		TextView giftName = (TextView)vi.findViewById(R.id.giftName);
		giftName.setText(calendarItems[blingPosition].display_title);
		
		

		String giftFrameUrl = calendarItems[blingPosition].display_frame;

		// A null path becomes an empty string before it reaches Glide; a relative path such as
		// "/gifts/frame1.png" becomes the base domain plus "/gifts/frame1.png", while a value
		// starting with "http" is used unchanged.
		if (giftFrameUrl==null)
		{
			giftFrameUrl="";
		}
		else
		{
			if (!giftFrameUrl.startsWith("http"))
			{
				giftFrameUrl=Server.getBaseDomain() + giftFrameUrl;
			}
		}

		Glide.with(vi).load(giftFrameUrl).into((ImageView)vi.findViewById(R.id.giftFrame));


		((ImageView)vi.findViewById(R.id.giftFrame)).setScaleType(ImageView.ScaleType.FIT_XY);
		

		String giftImgUrl = calendarItems[blingPosition].display_img;

		if (giftImgUrl==null)
		{
			giftImgUrl="";
		}
		else
		{
			if (!giftImgUrl.startsWith("http"))
			{
				giftImgUrl=Server.getBaseDomain() + giftImgUrl;
			}
		}

		Glide.with(vi).load(giftImgUrl).into((ImageView)vi.findViewById(R.id.giftImg));

		
		String blingImgUrl = calendarItems[blingPosition].bling_img;

		if (blingImgUrl==null)
		{
			blingImgUrl="";
		}
		else
		{
			if (!blingImgUrl.startsWith("http"))
			{
				blingImgUrl=Server.getBaseDomain() + blingImgUrl;
			}
		}

		Glide.with(vi).load(blingImgUrl).into((ImageView)vi.findViewById(R.id.blingImg));

		
		Button redeemButton = (Button)vi.findViewById(R.id.redeem);
		// Keeping the button unfocusable stops it from taking focus away from the grid cell that
		// contains it.
		redeemButton.setFocusable(false);
		redeemButton.setFocusableInTouchMode(false);
	    redeemButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				
			    // Example: after a click accepted at 4000 ms, a tap at 4600 ms (600 < 1000) is
			    // dropped, and a tap at 5100 ms is accepted and becomes the new mark.
			    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
	            {
	              return;
	            }
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// The redeem and purchase flags are checked independently, so if both are true,
				// openGift and unlockConfirm both run; if neither is true, the click only resets
				// the timer.
				if (calendarItems[blingPosition].redeem)
				{
					((CalendarGameActivity)activity).selectedDate=calendarItems[blingPosition];
					((CalendarGameActivity)activity).selectedBling=blingPosition;
					((CalendarGameActivity)activity).openGift(calendarItems[blingPosition].day_num);
				}
				if (calendarItems[blingPosition].purchase)
				{
					((CalendarGameActivity)activity).selectedDate=calendarItems[blingPosition];
					((CalendarGameActivity)activity).selectedBling=blingPosition;
					((CalendarGameActivity)activity).unlockConfirm(calendarItems[blingPosition].day_num,calendarItems[blingPosition].display_title);			
				}
				
			}	    

	    }); 		
	    	    
	    return vi;		
	}	
}
