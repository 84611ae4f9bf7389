/*
 * Grid adapter that turns an array of drawable resource names into sticker images. Each name is
 * resolved to a resource id when its cell is bound and loaded through the shared Universal Image
 * Loader with a transparent placeholder; refill swaps in a new array and redraws the grid.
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

import com.dorvitra.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class StickersAdapter extends BaseAdapter {

    private Activity activity;
    private String[] stickers;
    /**
     * Per instance; the constructor sets it.
     */
    private LayoutInflater inflater = null;
    private long mLastClickTime = 0;

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;

    public StickersAdapter(Activity a, String[] s) {
        activity = a;
        stickers = s;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// UNIVERSAL IMAGE CACHER INIT
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// Transparent placeholders make a missing or failed sticker show as an empty cell.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.transparent_image)
		.showImageForEmptyUri(R.drawable.transparent_image) // if empty URI 
		.showImageOnFail(R.drawable.transparent_image) // any failure 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
   }
    
    /**
     * The array is stored, not copied; null is allowed and gives a count of 0.
     */
    public void refill(String[] s) {
    	stickers = s;
    	notifyDataSetChanged();
    }

    public int getCount() {
    	if (stickers == null) return 0;
        return stickers.length;
    }

    /**
     * Returns the position itself, not the sticker name.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    } 

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.sticker_grid_item, null);

        int id = activity.getResources().getIdentifier(stickers[position], "drawable", vi.getContext().getPackageName());        
        imageLoader.displayImage("drawable://" + id, (ImageView) vi.findViewById(R.id.stickerImg), options);
        
        return vi;
    }
}
