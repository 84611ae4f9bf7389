/*
 * Grid adapter for PhotoItem thumbnails. Each bound cell stores the photo checksum in a TextView,
 * resets its frame to the default border and switches to a green border for new photos, then loads
 * the full-size image instead of the thumbnail. Image loading goes through the shared Universal
 * Image Loader singleton with an empty-image placeholder. An out-of-memory load failure clears
 * both the memory and disc caches, so later loads start from empty caches. refill swaps the array
 * and redraws the grid.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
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
import com.dorvitra.mobile.siteObjects.PhotoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ThumbnailsAdapter extends BaseAdapter {

    private Activity activity;
    private PhotoItem[] photoItems;
    /**
     * Per instance; the constructor sets it.
     */
    private LayoutInflater inflater = null;

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;

    public ThumbnailsAdapter(Activity a, PhotoItem[] p) {
        activity = a;
        photoItems = p;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage) // if empty URI 
		.showImageOnFail(R.drawable.emptyimage) // any failure 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
   }
    
    /**
     * The array is stored, not copied; null is allowed and gives a count of 0.
     */
    public void refill(PhotoItem[] p) {
    	photoItems = p;
    	notifyDataSetChanged();
    }

    public int getCount() {
    	if (photoItems == null) return 0;
        return photoItems.length;
    }

    /**
     * Returns the position itself, not the PhotoItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    } 

    /**
     * The default border is set on every bind because a recycled cell may still carry the green
     * border of an earlier item. Below API 16 setBackgroundDrawable is used, since setBackground
     * only exists from API 16, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.thumbnails_grid_item, null);
        
        // Set photo checksum
        ((TextView) vi.findViewById(R.id.photoId)).setText(photoItems[position].checksum);
      
        // Set default frame
        if (Build.VERSION.SDK_INT < 16) {
        	((LinearLayout) vi.findViewById(R.id.cellLayout)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.customborder));
        } else {
            ((LinearLayout) vi.findViewById(R.id.cellLayout)).setBackground(activity.getResources().getDrawable(R.drawable.customborder));        	
        }

        // Set new photo
        if (!photoItems[position].new_photo.equals("0")) {
        	// Any new_photo value other than "0" counts as new.
        	if (Build.VERSION.SDK_INT < 16) {
        		((LinearLayout) vi.findViewById(R.id.cellLayout)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.greenborder));        		
        	} else {
                ((LinearLayout) vi.findViewById(R.id.cellLayout)).setBackground(activity.getResources().getDrawable(R.drawable.greenborder));        		
        	}
        }

        // Load full-size image instead of the thumbnail
        String existingImageUrl = photoItems[position].url.replaceAll("tn_","");
		// we need to fix this url by adding domain name
		if (!existingImageUrl.startsWith("http")) existingImageUrl = "https://site.example" + existingImageUrl;

		// By here every "tn_" has been removed from the URL, so "/p/tn_a.jpg" becomes "/p/a.jpg"
		// before the site prefix is added. The loader is initialised with defaults only if the
		// field is still null.
		if (imageLoader == null) {
	    	imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	    	imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
  		}		
		// Only OUT_OF_MEMORY failures clear the caches; other failures just leave the emptyimage
		// placeholder.
		imageLoader.displayImage(existingImageUrl, (ImageView) vi.findViewById(R.id.friendImg), options, new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		        if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
		        	imageLoader.clearMemoryCache();
		        	imageLoader.clearDiscCache();
		        }
		    }
		});

        return vi;
    }
}
