/*
 * Fills a list with one row per blast level, showing its length and price and turning a tap into a
 * purchase step. getView binds each row from the array given to the constructor or to refill. When
 * Server.getGiftBlastsCount() parses above zero, the last row shows its raw cost and a tap on it
 * opens GiftBlastsActivity. Any other tap stores the row index on the host and calls its
 * confirmAddBlast, so the host must be a BlastPurchaseActivity. A one-second guard, shared by all
 * rows, drops repeated taps.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlastLevelItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BlastPurchaseAdapter extends BaseAdapter {
    private Activity activity;
    private BlastLevelItem[] blastLevelItems;
    /**
     * Instance field, so each adapter holds only its own activity's inflater.
     */
    private LayoutInflater inflater=null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Holds the elapsedRealtime of the last accepted tap. There is one value for the whole
	 * adapter, so a tap on any row blocks taps on every row for a second.
	 */
	private long mLastClickTime = 0;
	
    public BlastPurchaseAdapter(Activity a, BlastLevelItem[] blastLevelItems) {
        activity = a;
        this.blastLevelItems = blastLevelItems;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
    }
    
    /**
     * Swaps in the new array, where null gives an empty list, and notifies the list so that
     * visible rows rebind.
     */
    public void refill(BlastLevelItem[] blastLevelItems){ 
        this.blastLevelItems = blastLevelItems;
        notifyDataSetChanged();
    }

    public int getCount() {
    	if (this.blastLevelItems == null){
    		return 0;
    	}else{
    		return this.blastLevelItems.length;
    	}
    }

    /**
     * Returns the position itself, not the BlastLevelItem.
     */
    public Object getItem(int position) {
    	
    	return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row skips inflation, so every field it shows must be set again below.
        if (convertView == null) {
        	vi = inflater.inflate(R.layout.blast_purchase_item, null);
        	
        }
		TextView blastLength = (TextView) vi.findViewById(R.id.blastlength);
		blastLength.setText(blastLevelItems[position].desc+" Blast");
		
		// parseInt throws on a count that is not a number. Example: with 4 levels and a count of
		// 2, row 3 is the gift row and shows cost as is.
		if (Integer.parseInt(Server.getGiftBlastsCount()) > 0 
			&& position == blastLevelItems.length - 1){
			TextView cost = (TextView) vi.findViewById(R.id.cost);
			cost.setText(blastLevelItems[position].cost);
		}else{
			
			TextView cost = (TextView) vi.findViewById(R.id.cost);
			
			// Example: a purchase_type of "fubucks" with fubuck_cost 50 shows "50 fubucks", and
			// any other type shows credits followed by the type.
			if (blastLevelItems[position].purchase_type.equals("fubucks")){
				cost.setText(blastLevelItems[position].fubuck_cost+" "+blastLevelItems[position].purchase_type);
			}else{
				cost.setText(blastLevelItems[position].credits+" "+blastLevelItems[position].purchase_type);
			}
		}
		
		LinearLayout addButton = (LinearLayout) vi.findViewById(R.id.blastPurchaseItem);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               // A tap less than 1000 ms after the last accepted one is ignored, and the time is
               // only updated when a tap passes.
               if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                   return;
               }
               mLastClickTime = SystemClock.elapsedRealtime();
                
				// The gift count is read again at tap time, so it can differ from when the row was
				// drawn. In the other branch the position is stored on the host before
				// confirmAddBlast is called.
				if (Integer.parseInt(Server.getGiftBlastsCount()) > 0 
						&& position == blastLevelItems.length - 1){
		        	Intent intent = new Intent(activity, GiftBlastsActivity.class);
		            activity.startActivity(intent);
				}else{
					((BlastPurchaseActivity) activity).selectedBlastLevel = position;
					
					((BlastPurchaseActivity) activity).confirmAddBlast();
				}
			}
		});


        return vi;
    }

}
