/*
 * Shows a list of weekly challenges, one row per WeeklyChallengeItem, inflated from
 * weekly_challenges_item and filled with name, fine print, progress as value out of required,
 * points and a meter image loaded by Glide. The row background is a drawable picked by name from
 * the item's difficulty, and VIP items get a VIP variant and a badge. refill swaps in a new array
 * and calls notifyDataSetChanged so the list redraws, and a null array yields no rows. Rows are
 * recycled through convertView, so getView sets each of these views again on every call.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.WeeklyChallengeItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WeeklyChallengesAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Each instance holds its own inflater, taken from the activity passed to the constructor.
	 */
	private LayoutInflater inflater=null;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Read by index in getView and may be null, in which case getCount reports zero.
	 */
	private WeeklyChallengeItem[] challenges;

	public WeeklyChallengesAdapter(Activity activity, WeeklyChallengeItem[] items) {
		this.activity = activity;
		challenges = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage)
		.showImageOnFail(R.drawable.emptyimage)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	/**
	 * Replaces the array reference and tells attached list views to rebuild their rows from it.
	 */
	public void refill(WeeklyChallengeItem[] items){
		challenges = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(challenges == null){
			return 0;
		}else{
			return challenges.length;
		}
	}

	/**
	 * Returns the position itself, boxed, rather than the challenge at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Assumes position is within the current array. The background is found by resource name, so
	 * difficulty 3 gives wc_box_03, and a VIP item of the same difficulty gives wc_vip_box_03.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.weekly_challenges_item, null);

		((TextView)vi.findViewById(R.id.challengeName)).setText(challenges[position].name);
		((TextView)vi.findViewById(R.id.challengeFinePrint)).setText(challenges[position].fine_print);
		((TextView)vi.findViewById(R.id.challengeStatus)).setText(challenges[position].value+" out of "+challenges[position].required);
		((TextView)vi.findViewById(R.id.challengePoints)).setText(challenges[position].points+" Challenge Points");

		((FrameLayout)vi.findViewById(R.id.weeklyChallengesItem)).setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("wc_box_0"+challenges[position].difficulty, "drawable", activity.getPackageName())));
		// A null meter becomes an empty string. A path not starting with http, such as /img/m.png,
		// gets the server's base domain prepended, while http and https URLs pass through
		// unchanged.
		String meterURI = challenges[position].meter;
		if(meterURI == null) meterURI = "";
		else if(!meterURI.startsWith("http"))meterURI = Server.getBaseDomain()+meterURI;

		((ImageView)vi.findViewById(R.id.vip)).setVisibility(View.GONE);
		// The badge was hidden just above because a recycled row may still show it from an earlier
		// VIP item.
		if(challenges[position].vip){
			((ImageView)vi.findViewById(R.id.vip)).setVisibility(View.VISIBLE);
			((TextView)vi.findViewById(R.id.challengePoints)).setText(challenges[position].points+" VIP Challenge Points");
			((FrameLayout)vi.findViewById(R.id.weeklyChallengesItem)).setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("wc_vip_box_0"+challenges[position].difficulty, "drawable", activity.getPackageName())));
		}

		// Glide replaces any earlier request on this ImageView, so a recycled row does not keep
		// showing the previous row's meter.
		Glide.with(vi).load(meterURI).into(((ImageView)vi.findViewById(R.id.meter)));
		return vi;
	}
}
