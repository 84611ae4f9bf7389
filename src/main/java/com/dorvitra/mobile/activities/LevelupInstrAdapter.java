/*
 * Fills a list with instruction rows, each holding a text and an image named by the item's img
 * field. For each row getView first looks for a drawable bundled with the app under that name. If
 * none exists it loads the image through Universal Image Loader from a URL built from img. refill
 * swaps the backing array and tells the list to redraw.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LevelupInstrAdapter extends BaseAdapter {

	private Activity activity;
	private LevelupInstrItem[] levelupInstrItems;
	private LayoutInflater inflater = null;
	/**
	 * Display options for the remote path: emptyimage as placeholder while loading, for an empty
	 * URI and on failure, memory and disk caching, RGB_565, exact scaling.
	 */
	DisplayImageOptions options;

	protected ImageLoader imageLoader;

	public LevelupInstrAdapter(Activity a, LevelupInstrItem[] items) {
		activity = a;
		levelupInstrItems = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();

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
	 * Accepts null, which makes getCount return 0. notifyDataSetChanged then makes the list
	 * rebuild its rows.
	 */
	public void refill(LevelupInstrItem[] objects) {
		levelupInstrItems = objects;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(levelupInstrItems == null) return 0;

		return levelupInstrItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row is reused as is, so the text and image are set again for the current
		// position.
		if(convertView == null) {
			vi = inflater.inflate(R.layout.levelupinstr_item, null);
		}

		((TextView)vi.findViewById(R.id.txt)).setText(levelupInstrItems[position].text);
		
		String img = levelupInstrItems[position].img;
		// Use a bundled drawable of that name if there is one, otherwise load the image remotely
		try {
			// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
			// throws Resources.NotFoundException. The code relies on that exception to reach the
			// catch block and load the image remotely.
			Drawable drawable = activity.getResources().getDrawable(activity.getResources().getIdentifier(img, "drawable",  activity.getPackageName()));   
			// A recycled ImageView may still have a remote load pending from an earlier row.
			// Cancelling it stops that download from later replacing the bundled drawable.
			// isInited keeps this call off a loader that was never initialised.
			if(imageLoader != null && imageLoader.isInited()) imageLoader.cancelDisplayTask((ImageView)vi.findViewById(R.id.img));
			((ImageView)vi.findViewById(R.id.img)).setImageDrawable(drawable);
		}
		catch (Exception ex) {
			// A relative path gets the site's base address put in front. Anything already starting
			// with "http", https included, is used unchanged.
			if(!img.startsWith("http")) img = "https://social.example" + img;
			if(imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
			} 
			// The load runs asynchronously. The stub image shows until it finishes, and the view
			// is updated later.
			imageLoader.displayImage(img, (ImageView)vi.findViewById(R.id.img), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					switch (failReason.getType()) {
						// After an out-of-memory failure both the memory and disk caches are
						// emptied, so later loads start with nothing cached. The failed view keeps
						// the emptyimage drawable from showImageOnFail, and other failure types do
						// nothing more.
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						default:
							break;
					}
				}
			});
		}
		
		return vi;
	}
}
