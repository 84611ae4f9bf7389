/*
 * Builds grid cells for an array of gift items. Each cell shows the name, the price in fuBucks, an
 * optional buzz percentage, an optional creator line, a border that switches to a VIP variant when
 * the item's vic is "1", and an image fetched asynchronously through Universal Image Loader. The
 * constructor stores the activity, the array, the shared loader and one set of display options.
 * getView reuses a recycled cell when given one, so every optional element is first reset to its
 * default and then set again for the current position.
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
import com.dorvitra.mobile.siteObjects.GiftItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class GiftAdapter extends BaseAdapter {

	private Activity activity;
	private GiftItem[] giftItems;
	/**
	 * Per instance, taken from this adapter's own activity.
	 */
	private LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	/**
	 * Built once and reused for every cell: the stub, empty-URI and failure images are all
	 * emptyimage, results are cached in memory and on disc, and RGB_565 stores 2 bytes per pixel
	 * instead of ARGB_8888's 4.
	 */
	DisplayImageOptions options;

	public GiftAdapter(Activity a, GiftItem[] gifts) {
		activity = a;
		giftItems = gifts;
		inflater = (LayoutInflater)activity.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getInstance returns the process-wide loader singleton; this constructor does not
		// initialise it.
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

	public int getCount() {
		// A null array gives an empty grid instead of an exception.
		return (giftItems == null)?0:giftItems.length;
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the GiftItem, so callers must index the array
		// themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// A recycled cell keeps the visibility and background from its previous position, which is
		// why each optional element below is reset before use.
		if(convertView==null) {
			vi = inflater.inflate(R.layout.gift_grid_item, null);
		}
		((TextView)vi.findViewById(R.id.blingName)).setText(this.giftItems[position].name);
		((TextView)vi.findViewById(R.id.blingCredits)).setText(this.giftItems[position].fubucks + " fuBucks");
		((TextView)vi.findViewById(R.id.buzz)).setVisibility(View.GONE);
		String buzzvalue = this.giftItems[position].buzz;
		
		// buzz must be non-null; an empty string leaves the field hidden, while "15" shows "15% ".
		if(buzzvalue.length() > 0) {
			((TextView)vi.findViewById(R.id.buzz)).setVisibility(View.VISIBLE);
	    	((TextView)vi.findViewById(R.id.buzz)).setText(buzzvalue + "% ");
		}

		((ImageView)vi.findViewById(R.id.vip)).setVisibility(View.GONE);

		// setBackground only exists from API 16, so older devices use setBackgroundDrawable; the
		// plain border is applied first so a recycled VIP cell reverts.
		if (Build.VERSION.SDK_INT < 16) {
			((LinearLayout)vi.findViewById(R.id.cellLayout)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.customborder));
		} else {
			((LinearLayout)vi.findViewById(R.id.cellLayout)).setBackground(activity.getResources().getDrawable(R.drawable.customborder));
		}

		// Only the exact string "1" counts as VIP, and vic must be non-null.
		if(this.giftItems[position].vic.equals("1")) {
			((ImageView)vi.findViewById(R.id.vip)).setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT < 16) {
				((LinearLayout)vi.findViewById(R.id.cellLayout)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.vipborder));
			} else {
				((LinearLayout)vi.findViewById(R.id.cellLayout)).setBackground(activity.getResources().getDrawable(R.drawable.vipborder));
			}
		} 

		((TextView)vi.findViewById(R.id.creator)).setVisibility(View.GONE);
		String creator = this.giftItems[position].creator;

		// Same hide-then-show pattern as buzz: an empty creator keeps the line hidden.
		if(creator.length() > 0) {
			((TextView)vi.findViewById(R.id.creator)).setText("Created by: " + creator);
			((TextView)vi.findViewById(R.id.creator)).setVisibility(View.VISIBLE);
		}

		// loads image
		String giftImgUrl = this.giftItems[position].img;
		// A relative path gets the server base domain prepended; anything starting with "http",
		// including "https", is used as is.
		if(!giftImgUrl.startsWith("http")) {
			giftImgUrl = Server.getBaseDomain() + giftImgUrl;
		}
		// The field is public and can be cleared from outside; in that case the singleton is
		// fetched again and given a default configuration.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			ImageLoaderConfiguration conf = ImageLoaderConfiguration.createDefault(activity);
			imageLoader.init(conf);
		}

		final ImageView image = ((ImageView)vi.findViewById(R.id.giftImg));
		imageLoader.displayImage(giftImgUrl, image, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason reason) {
						// Only OUT_OF_MEMORY is handled, by emptying both caches; the cell still
						// shows the failure image from options.
						switch (reason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						}
					}
				});
		
		return vi;
	}
}
