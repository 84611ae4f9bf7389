/*
 * Builds list rows for received gift blasts. Each row shows the blast description, the received
 * date and the gifter's name in the gifter's colour, loads the gifter image with Universal Image
 * Loader and the background with Glide. refill swaps in a new array and redraws. A tap on a row
 * stores that position in the hosting GiftBlastsActivity and calls its confirmAddBlast, so the
 * adapter must be created with that activity type or the cast in the click handler fails. All row
 * listeners share one timestamp field to throttle taps.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.GiftBlastItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class GiftBlastAdapter extends BaseAdapter {

	private Activity activity;
	private GiftBlastItem[] giftBlastItems;
	/**
	 * Per instance; set by the constructor.
	 */
	private LayoutInflater inflater=null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Shared by the listeners of every row, so an accepted tap on any row blocks taps on all rows
	 * for the next 1000 ms.
	 */
	private long mLastClickTime = 0;
	
	public GiftBlastAdapter(Activity a, GiftBlastItem[] gifts) {
		activity = a;
		giftBlastItems = gifts;
		inflater = (LayoutInflater)activity.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Keeps the given array reference and triggers a redraw; passing null leaves the list empty,
	 * because getCount returns 0.
	 */
	public void refill(GiftBlastItem[] freshData) {
        this.giftBlastItems = freshData;
        notifyDataSetChanged();
    }
	
	public int getCount() {
		return (giftBlastItems == null)?0:giftBlastItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The position is final so the click listener created below can capture it.
	 */
	public View getView(final int blastPurchaseItemPosition, View blastPurchaseItemConvertView, ViewGroup parent) {

		View view = blastPurchaseItemConvertView;
		if(blastPurchaseItemConvertView==null) {
			view = inflater.inflate(R.layout.gift_blast_item, null);
		}

		// blast level description
		((TextView)view.findViewById(R.id.blastlength)).setText(this.giftBlastItems[blastPurchaseItemPosition].desc + " Blast");

		// date received
		((TextView)view.findViewById(R.id.rcvdDate)).setText("Rcvd: " + this.giftBlastItems[blastPurchaseItemPosition].rcvd_date);

		// name of gifter
		((TextView)view.findViewById(R.id.blastGifterName)).setText(this.giftBlastItems[blastPurchaseItemPosition].gifter_name);
		
		// color of gifter's name
		String gifterNameColor = this.giftBlastItems[blastPurchaseItemPosition].gifter_color;
		// A missing colour falls back to white; the value is expected without "#" (for example
		// "FF8800"), and text that Color.parseColor cannot read makes it throw
		// IllegalArgumentException.
		if (gifterNameColor == null) {
			gifterNameColor = "FFFFFF";
		}
		((TextView)view.findViewById(R.id.blastGifterName)).setTextColor(Color.parseColor("#" + gifterNameColor));
		
		// image url of gifter
		String gifterImgUrl = this.giftBlastItems[blastPurchaseItemPosition].gifter_img;
		// Relative gifter paths get a fixed site prefix; values starting with "http" are left as
		// they are.
		if(!gifterImgUrl.startsWith("http")) {
			gifterImgUrl = "https://site.example" + gifterImgUrl;
		}
		// Removes every "tn_" occurrence anywhere in the URL, for example ".../tn_a.jpg" becomes
		// ".../a.jpg".
		gifterImgUrl = gifterImgUrl.replace("tn_", "");
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			ImageLoaderConfiguration conf = ImageLoaderConfiguration.createDefault(activity);
			imageLoader.init(conf);
		}
		imageLoader.displayImage(gifterImgUrl, ((ImageView)view.findViewById(R.id.blastGifterImg)), options,
				new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason reason) {
				switch (reason.getType()) {
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					break;
				}
			}
		});

		// blast background
		String giftBlastBgUrl = this.giftBlastItems[blastPurchaseItemPosition].blast_bg;
		// The length check keeps an empty background empty instead of turning it into the bare
		// site prefix.
		if(giftBlastBgUrl.length() > 0 && !giftBlastBgUrl.startsWith("http")) {
			giftBlastBgUrl = "https://site.example" + giftBlastBgUrl;
		}
		// Glide.with(view) ties the request to the row view's lifecycle, and loading into the same
		// ImageView replaces an earlier request on a recycled row.
		Glide
		.with(view)
		.load(giftBlastBgUrl)
		.into(((ImageView)view.findViewById(R.id.giftBlastBg)));

		((LinearLayout)view.findViewById(R.id.giftBlastItem)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// preventing double clicks, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				// The timestamp is updated only for accepted taps, so ignored taps do not extend
				// the window; the selection is stored before confirmAddBlast is called.
				mLastClickTime = SystemClock.elapsedRealtime();

				((GiftBlastsActivity)activity).selectedBlastLevel = blastPurchaseItemPosition;
				((GiftBlastsActivity)activity).confirmAddBlast();
			}
		});

		return view;
	}
}
