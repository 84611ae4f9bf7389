/*
 * Shows an array of cards as rows, each with a title and an image. The images are loaded by the
 * universal image loader with the empty image as the stub and failure image. refill swaps the
 * array and redraws. getView inflates or reuses a row, sets the title, builds the full image
 * address, and starts the load. A listener clears the memory and disc caches when a load runs out
 * of memory.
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
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.VdayCardsItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class VdayCardsAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Per instance; the constructor sets it.
	 */
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	DisplayImageOptions options;

	private VdayCardsItem[] vdayCardsItem; 

	public VdayCardsAdapter(Activity a, VdayCardsItem[] cards) {
		activity = a;
		vdayCardsItem = cards;

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage)
		.showImageOnFail(R.drawable.emptyimage)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(
				Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	public int getCount() {
		if (vdayCardsItem == null) 
			return 0;
		else
			return vdayCardsItem.length;
	}

	/**
	 * Replaces the array and calls notifyDataSetChanged; null results in an empty list.
	 */
	public void refill(VdayCardsItem[] cards) {
		vdayCardsItem = cards;
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView == null)
			vi = inflater.inflate(R.layout.vday_cards_item, null);


		((TextView)vi.findViewById(R.id.cardName)).setText(vdayCardsItem[position].title);

		// A card path not starting with "http" is relative and gets Server.getBaseDomain()
		// prepended, so "/c.jpg" becomes the base domain followed by "/c.jpg".
		String img = vdayCardsItem[position].card_url;
		if (!img.startsWith("http"))
			img = Server.getBaseDomain() + img;

		// If the field has been set to null, the singleton is fetched again and initialised with
		// the default configuration for this activity before any display call.
		if (imageLoader == null){
			imageLoader=ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}

		// Uses the constructor's options, so the empty image shows while loading, for an empty
		// address and on failure; the listener only adds behaviour for failed loads.
		imageLoader.displayImage(img, ((ImageView)vi.findViewById(R.id.cardImg)), options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				switch (failReason.getType()) {
				case OUT_OF_MEMORY:
					// Free cached images so later loads have memory to work with
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					break;
				// These failure types take no further action; the failure image from the options
				// is what the row shows.
				case IO_ERROR:
					break;
				case DECODING_ERROR:
					break;
				case NETWORK_DENIED:
					break;
				case UNKNOWN:
					break;
				}
			}
		} );        



		return vi;
	}
}
