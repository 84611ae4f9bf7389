/*
 * Builds one list row per owned member item, showing the name in the item's hex color, the
 * description, and a photo loaded through Universal Image Loader. Tapping a row opens
 * UserProfileActivity for that member. The item array is replaced through refill, which asks the
 * list to redraw, and a null array counts as zero rows. Rows that come back as convertView are
 * reused, so getView rebinds every field and sets a new click listener on each call.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MyCrushesAdapter extends BaseAdapter{
	
	private Activity activity;
    private OwnedMembersItem[] ownedItems;
    private LayoutInflater inflater=null;
    
    DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
	/**
	 * Shared by the click listeners of all rows, so one accepted tap blocks taps on every row for
	 * the next second.
	 */
	private long mLastClickTime = 0;
    
    public MyCrushesAdapter(Activity a, OwnedMembersItem[] ownedItems) {
	    this.activity = a;
        this.ownedItems = ownedItems;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
        imageLoader = ImageLoader.getInstance();
        
        // The emptyimage drawable is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disc and decoded as RGB_565, which uses two bytes per pixel.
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
	
	public void refill (OwnedMembersItem[] ownedItems) {
		this.ownedItems = ownedItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (ownedItems == null){
			return 0;
		} else {
			return ownedItems.length;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the item, so code needing the item must
		// index the array itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        
        if(convertView==null)
            vi = inflater.inflate(R.layout.my_crushes_item, null);
        
        ((TextView)vi.findViewById(R.id.memberName)).setText(ownedItems[position].dname);
        ((TextView)vi.findViewById(R.id.desc)).setText(ownedItems[position].desc);
        
		String color = ownedItems[position].lclass_color;
        // A missing color falls back to white, so "FFFFFF" becomes "#FFFFFF". A string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if (color == null || color.length() == 0){
        	color = "FFFFFF";
        }
        
        ((TextView)vi.findViewById(R.id.memberName)).setTextColor(Color.parseColor("#" + color));
        
        String mUrl = ownedItems[position].photo_url;
        // relative photo paths are resolved against the site host
        if (mUrl != null && !mUrl.startsWith("http")){
        	mUrl = "https://site.example" + mUrl;
        }
        
        // The constructor already sets imageLoader, so this only fetches and initializes the
        // loader when the field is null.
        if(imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }      
        imageLoader.displayImage(mUrl , ((ImageView)vi.findViewById(R.id.memberImg)), options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    switch (failReason.getType()) {
			        // An out-of-memory failure clears both caches. Other failures only show the
			        // failure image.
			        case OUT_OF_MEMORY:
			         	imageLoader.clearMemoryCache();
			         	imageLoader.clearDiscCache();
			         	break;
			         default:
			         	break;
			    }			
			}  
		});
        // A final copy is needed so the listener opens the item bound in this call, even after the
        // row is reused.
        final OwnedMembersItem item = ownedItems[position];
		
        ((LinearLayout)vi.findViewById(R.id.ownedMember)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// ignore repeated taps within one second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    // The time is stored only after a tap passes the check, so the one-second window
			    // is measured from the last accepted tap.
			    mLastClickTime = SystemClock.elapsedRealtime();
				
				Intent profileScreen = new Intent(activity, UserProfileActivity.class);
				// The extras carry the raw photo_url and lclass_color, not the resolved URL or the
				// white fallback.
				profileScreen.putExtra("userId",  item.user_id);
				profileScreen.putExtra("userName", item.dname);
				profileScreen.putExtra("userColor", item.lclass_color);
				profileScreen.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(profileScreen);
				
			}    
        });
        
        return vi;
	}

}
