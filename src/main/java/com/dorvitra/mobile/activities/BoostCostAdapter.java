/*
 * Binds boost duration and cost options to boost_cost_item rows, each with an activate button.
 * getView writes one HTML line per row, with the duration in white and the cost in yellow, and
 * wires the button to pass the row's position to the host activity's confirmActivation. refill
 * swaps the array and notifies observers; a null array gives zero rows.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BoostCostItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BoostCostAdapter extends BaseAdapter {

	/**
	 * Indexed directly by list position, which is also the index passed to confirmActivation.
	 */
	private BoostCostItem[] 		boostCostItems;
	private Activity 				activity;
	/**
	 * Per instance; set by the constructor.
	 */
	private LayoutInflater 	inflater	= null;
	private long 					mLastClickTime = 0;

	protected ImageLoader 			imageLoader;
	DisplayImageOptions 			options;

	public BoostCostAdapter(Activity activity, BoostCostItem[] lboostCostItems) {
		this.activity 		= activity;
		this.boostCostItems = lboostCostItems;

		inflater 			= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader 		= ImageLoader.getInstance();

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


	public void refill( BoostCostItem[] lboostCostItems ) { 
		this.boostCostItems = lboostCostItems;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if ( boostCostItems == null ) 	return 0;
		return boostCostItems.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The position is final so the click listener can capture it; a reused row gets a new listener
	 * with its new position.
	 */
	public View getView(final int boostCostPosition, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.boost_cost_item, null);

		// E.g. duration "1 day" and cost "50" render as "Boost for 1 day - 50", with 50 in yellow.
		vi.setBackgroundColor(Color.parseColor("#323232"));

		(( TextView )vi.findViewById(R.id.duration)).setText(Html.fromHtml("<font color='white'>Boost for " + boostCostItems[boostCostPosition].duration + " - </font><font color='yellow'>"+ boostCostItems[boostCostPosition].cost + "</font>" ));


		final Button b1 = (Button)vi.findViewById(R.id.activate);
		// Keeps the button from taking focus away from the list row.
		b1.setFocusable(false);
		b1.setFocusableInTouchMode(false);
		// The host must be a BoostedPrizesActivity; the cast runs only on tap, so a different host
		// fails at that moment with ClassCastException.
		b1.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View view) {
				((BoostedPrizesActivity) activity).confirmActivation( boostCostPosition );
			}
		});

		return vi;
	}
}
