/*
 * Lists calendar unlock packs, one row per CalendarUnlockItem, showing its unlocks text and its
 * cost. Tapping a row stores the row position in the hosting CalendarUnlockPurchaseActivity's
 * selectedCalendarUnlockPack field and then calls confirmCalendarUnlockPack. That method therefore
 * reads the choice from the field rather than from an argument, and the activity passed in must be
 * of that type. refill swaps in a new array and redraws the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.CalendarUnlockItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CalendarUnlockPurchaseAdapter extends BaseAdapter
{
	private CalendarUnlockItem[] calendarUnlockItems;
	private LayoutInflater inflater=null;
	private Activity activity;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;
	
    /**
     * One timestamp for all rows, so a tap on any row within a second of the last accepted tap is
     * ignored.
     */
    private long mLastClickTime = 0;
    
	public CalendarUnlockPurchaseAdapter(Activity a, CalendarUnlockItem[] items )
	{
		activity = a;
		calendarUnlockItems = items;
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

	public void refill(CalendarUnlockItem[] items)
	{		
		calendarUnlockItems=items;		 
		notifyDataSetChanged();
	}
	
	
	public int getCount()
	{
		// A null array shows no rows, so refill(null) clears the list.
		if (calendarUnlockItems==null)
		{
			return 0;			
		}
		else
		{			
			return calendarUnlockItems.length;
		}
	}
	
	
	public Object getItem(int position) 
	{
		// Returns the position, not the CalendarUnlockItem.
		return position;
	}

	
	public long getItemId(int position) 
	{
		return position;
	}
	
	public View getView(final int calendarUnlockPurchaseItemPosition, View view, ViewGroup parent) 
	{
		View vi = view;     

		if(vi==null)        
			vi = inflater.inflate(R.layout.calendar_unlock_purchase_item, null);
		
		TextView title = (TextView)vi.findViewById(R.id.pack);
        title.setText(calendarUnlockItems[calendarUnlockPurchaseItemPosition].unlocks);
		
        TextView cost = (TextView)vi.findViewById(R.id.cost);
        cost.setText(calendarUnlockItems[calendarUnlockPurchaseItemPosition].cost);
        
		// The listener sits on the whole row layout, so a tap anywhere in the row selects the
		// pack.
		LinearLayout giftLayout = (LinearLayout)vi.findViewById(R.id.calendarUnlockPurchaseItem);
		giftLayout.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
			
				// Example: after a tap accepted at 2000 ms, a tap at 2800 ms is dropped and a tap
				// at 3000 ms is accepted.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
			    {
			      return;
			    }
				mLastClickTime = SystemClock.elapsedRealtime();

				((CalendarUnlockPurchaseActivity)activity).selectedCalendarUnlockPack = calendarUnlockPurchaseItemPosition;
				((CalendarUnlockPurchaseActivity)activity).confirmCalendarUnlockPack();
				
			}	    
		});	

         return vi;		
	}	
}
