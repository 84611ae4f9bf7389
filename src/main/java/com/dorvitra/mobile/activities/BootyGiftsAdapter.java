/*
 * Feeds an array of BootyGifts into a list or grid view, where each row shows a gift's description
 * and an image that the Universal Image Loader singleton loads asynchronously. The constructor
 * sets the array, and refill can swap it later, which triggers a redraw. getView reads entries by
 * position, so the array must stay in step with getCount.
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
import com.dorvitra.mobile.siteObjects.BootyGifts;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BootyGiftsAdapter extends BaseAdapter {
 
    private Activity activity;
    /**
     * May be null, in which case getCount reports zero rows and getView is not asked for any.
     */
    private BootyGifts[] bootyGifts;
    DisplayImageOptions options;
    /**
     * Per instance, taken from this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    protected ImageLoader imageLoader;
	private long mLastClickTime = 0;

    public BootyGiftsAdapter(Activity a, BootyGifts[] d) {
        activity = a;
        bootyGifts = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance();
        
        // The placeholder shows while loading, for empty URIs and on failure; RGB_565 uses half
        // the bitmap memory of ARGB_8888, and both memory and disc caching are on.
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
     * Passing null empties the view, since getCount maps null to zero.
     */
    public void refill(BootyGifts[] d){
    	bootyGifts = d;
    	notifyDataSetChanged();
    }
 
    public int getCount() {
    	if(bootyGifts == null) return 0;
        return bootyGifts.length;
    }
 
    /**
     * Returns the position itself, not the gift object.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    @SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses a recycled row when the view supplies one and inflates a fresh row only
        // otherwise.
        if(convertView==null)
            vi = inflater.inflate(R.layout.booty_gift_item, null);
        
        // setBackground exists only from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {  
        	((LinearLayout)vi.findViewById(R.id.bootyGiftItem)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bootycustomborder));
    	} else {
    		((LinearLayout)vi.findViewById(R.id.bootyGiftItem)).setBackground(activity.getResources().getDrawable(R.drawable.bootycustomborder));
    	}

        TextView bootyGiftDesc = (TextView)vi.findViewById(R.id.bootyGiftDesc);
        
        bootyGiftDesc.setText(bootyGifts[position].desc);
        
        // relative image paths are resolved against the site host
        String c = bootyGifts[position].img;
        // Any value starting with "http", https included, is kept as is; for example "/img/a.png"
        // gets the host prepended.
        if(!c.startsWith("http")){
        	c = "https://giftsite.example"+c;
        }
        
        if (imageLoader == null){
    		imageLoader = ImageLoader.getInstance();
    		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
    	}
        
        imageLoader.displayImage(c, ((ImageView)vi.findViewById(R.id.bootyGiftImg)), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				switch (failReason.getType()) {
                // When memory runs out, both caches are dropped so later loads have room; other
                // failures just leave the placeholder in place.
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
