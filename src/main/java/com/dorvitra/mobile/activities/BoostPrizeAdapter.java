/*
 * Shows boost prizes in boost_prizes_item rows on a black background: type, name and cost as plain
 * text, plus an image loaded asynchronously into the row's ImageView. refill replaces the array
 * and notifies observers; a null array yields zero rows. The rows have no click handling.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BoostPrizeItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BoostPrizeAdapter extends BaseAdapter {

	/**
	 * Indexed directly by list position; may be null, in which case getCount reports zero.
	 */
	private BoostPrizeItem[] 	boostPrizeItems;
	private Activity 			activity;
	/**
	 * Per instance; set by the constructor.
	 */
	private LayoutInflater inflater	= null;
	private long 				mLastClickTime = 0;

	protected ImageLoader 		imageLoader;
	DisplayImageOptions 		options;

	public BoostPrizeAdapter(Activity activity, BoostPrizeItem[] lboostPrizeItems) {
		this.activity 		= activity;
		this.boostPrizeItems 	= lboostPrizeItems;

		inflater 			= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader 		= ImageLoader.getInstance();

		// emptyimage covers the loading, empty-URI and failure cases. RGB_565 halves bitmap memory
		// compared with four-byte pixels, and EXACTLY scales each image to the target view;
		// results are cached in memory and on disc.
		options 			= new DisplayImageOptions.Builder()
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
	 * notifyDataSetChanged makes the host call getCount and getView again for the new array.
	 */
	public void refill( BoostPrizeItem[] lboostPrizeItems ) { 
		this.boostPrizeItems 	= lboostPrizeItems;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if ( boostPrizeItems == null ) 	return 0;
		return boostPrizeItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the BoostPrizeItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int boostPrizePosition, View convertView, ViewGroup parent) {
		// A reused row keeps its old views, so every text and the image are set again below.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.boost_prizes_item, null);

		vi.setBackgroundColor(Color.parseColor("#000000"));
		(( TextView )vi.findViewById(R.id.type)).setText( boostPrizeItems[boostPrizePosition].type );
		(( TextView )vi.findViewById(R.id.name)).setText( boostPrizeItems[boostPrizePosition].name );
		(( TextView )vi.findViewById(R.id.cost)).setText( boostPrizeItems[boostPrizePosition].cost );

		String img 	= boostPrizeItems[boostPrizePosition].img;
		// Relative paths get the site host prepended, e.g. "/b/x.png"; any value starting with
		// "http" is used unchanged.
		if (!img.startsWith("http")) {
			img = "https://social.example" + img;
		}

		// Reached only if the field was cleared after construction; the singleton is then fetched
		// again and given the default configuration.
		if (imageLoader==null) {
			imageLoader 	= ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		// An out-of-memory failure clears both caches to release memory. Other failure types just
		// leave the emptyimage fail placeholder.
		imageLoader.displayImage(img, (ImageView)vi.findViewById(R.id.blingImg), options, new SimpleImageLoadingListener() {			
																public void onLoadingFailed(String imageUri, View view,
																		FailReason failReason) {
																	switch (failReason.getType()){
																	case OUT_OF_MEMORY:
																		//force clear the caches if out of memory
																		imageLoader.clearMemoryCache();
																		imageLoader.clearDiscCache();
																		break;
																	}
																}
													} );

		return vi;
	}
}
