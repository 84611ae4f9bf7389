/*
 * Supplies coupon rows for a GetCreditsActivity list, each showing the percentage, code and
 * expiry. Tapping a row stores that coupon's code on the activity and asks it to reload its in-app
 * purchase items. refill swaps the array and redraws the list.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.CouponItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CouponsAdapter extends BaseAdapter {
	private Activity activity; 
	private CouponItem[] couponItems;
	/**
	 * Each instance holds its own inflater, taken from the activity passed to the constructor.
	 */
	private LayoutInflater inflater=null;

	/**
	 * Debounces row taps across every row of this adapter, not per row.
	 */
	private long mLastClickTime = 0;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	public CouponsAdapter(Activity activity, CouponItem[] couponItems) {
		this.activity = activity;
		this.couponItems = couponItems;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Shared singleton image loader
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
	 * Redraws the list with the new array; a null array gives an empty list through getCount.
	 */
	public void refill(CouponItem[] couponItems) {
		this.couponItems = couponItems;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(couponItems == null){
			return 0;
		}
		return couponItems.length;
	}
	/**
	 * Returns the position itself, not the coupon.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows are reused, but the text and click listener are set again on every bind, so
	 * each listener holds the row's current position.
	 */
	public View getView(final int couponItemPosition, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.inapp_purchase_coupon_item, null);

		((TextView) vi.findViewById(R.id.couponTxt)).setText(couponItems[couponItemPosition].pct + "% OFF - " + couponItems[couponItemPosition].coupon_code + " - Exp " +couponItems[couponItemPosition].exp_date);

		LinearLayout couponItemContainer = (LinearLayout) vi.findViewById(R.id.inAppPurchaseItem);
		couponItemContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// preventing double, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				((GetCreditsActivity)activity).couponCode = couponItems[couponItemPosition].coupon_code;
				((GetCreditsActivity)activity).getInAppPurchaseItems();
			}
		});



		return vi;
	}
}
