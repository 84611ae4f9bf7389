/*
 * Binds bling items to list rows showing the name, an HTML description, the price in coins, a new
 * badge and an image loaded with Glide.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingItem;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Per instance; each adapter uses the inflater its own constructor set.
	 */
	private LayoutInflater inflater = null;

	private BlingItem[] blingItems;

	public ImageLoader imageLoader;

	public LazyAdapter(Activity activity, BlingItem[] blingItems) {
		this.activity = activity;
		this.blingItems = blingItems;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.activity.getApplicationContext());
	}

	public int getCount() {
		if (blingItems == null)
			return 0;
		return blingItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.item, null);

		TextView blingName = (TextView) vi.findViewById(R.id.blingName);
		blingName.setText(blingItems[position].name);

		TextView blingDesc = (TextView) vi.findViewById(R.id.blingDesc);
		// The description is parsed as HTML, so its markup renders as styled text.
		blingDesc.setText(Html.fromHtml(blingItems[position].desc));

		TextView blingCredits = (TextView) vi.findViewById(R.id.blingCredits); 
		// A credits value of 50 shows as "50 Coins".
		blingCredits.setText("" + blingItems[position].credits + " Coins");
		
		// With no description, the name gets 100 px of height and the description none.
		if (blingItems[position].desc.length() == 0) {
			blingName.setHeight(100);
			blingDesc.setHeight(0);
		} else {
			blingName.setMinHeight(0);
			blingName.setMaxHeight(Integer.MAX_VALUE);
			blingDesc.setMinHeight(0);
			blingDesc.setMaxHeight(Integer.MAX_VALUE);
		}

		// Checking to see if the Bling is newly arrived.
		ImageView newBling = (ImageView) vi.findViewById(R.id.new_bling); 

		// Hidden first so a recycled row does not keep the badge; only a flag of exactly "1" shows
		// it.
		newBling.setVisibility(View.GONE);

		if (blingItems[position].new_bling.equals("1")) {

			newBling.setVisibility(View.VISIBLE);
		} 

		// Bling image; relative paths are resolved against the site host
		String url = blingItems[position].img;
		// For example "/img/a.png" gets the host prefixed, while any value starting with http,
		// including https, passes unchanged.
		url = url.startsWith("http") ? url : "https://site.example" + url;
		
		// Glide ties the load to the row view and replaces any earlier request on that ImageView,
		// so a recycled row does not show the previous image.
		Glide.with(vi).load(url).into((ImageView) vi.findViewById(R.id.blingImg));

		return vi;
	}
}
