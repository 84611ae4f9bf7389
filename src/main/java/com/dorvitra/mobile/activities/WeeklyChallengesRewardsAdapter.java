/*
 * Shows weekly challenge rewards as list rows inflated from weekly_challenges_reward_item, one per
 * WeeklyChallengeItem. Each row gets a reward background, the title, progress as value/required
 * points, and a reward image and meter image, both loaded by Glide. VIP items swap in the
 * wc_vip_rewards background and VIP wording. refill replaces the array and notifies the list, and
 * a null array gives no rows.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.WeeklyChallengeItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WeeklyChallengesRewardsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held per instance and set when the adapter is constructed.
	 */
	private LayoutInflater inflater=null;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * May be null, and getCount then returns zero.
	 */
	private WeeklyChallengeItem[] challenges;

	public WeeklyChallengesRewardsAdapter(Activity activity, WeeklyChallengeItem[] items) {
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
	 * Swaps the backing array and asks attached list views to redraw every row from it.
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

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Assumes position is within the current array. Because rows are recycled, the background and
	 * status text are set on every call, first to the plain versions and then overwritten for VIP
	 * items.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.weekly_challenges_reward_item, null);

		((ImageView)vi.findViewById(R.id.challengeRewardBgImage)).setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("wc_rewards", "drawable", activity.getPackageName())));

		((TextView)vi.findViewById(R.id.challengeRewardStatus)).setText(challenges[position].value+"/"+challenges[position].required+" Challenge Points");
		// For a VIP item with value 40 and required 100, the status reads 40/100 VIP Challenge
		// Points instead of 40/100 Challenge Points.
		if(challenges[position].vip){
			((ImageView)vi.findViewById(R.id.challengeRewardBgImage)).setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("wc_vip_rewards", "drawable", activity.getPackageName())));
			((TextView)vi.findViewById(R.id.challengeRewardStatus)).setText(challenges[position].value+"/"+challenges[position].required+" VIP Challenge Points");
		}
		((TextView)vi.findViewById(R.id.challengeRewardTitle)).setText(challenges[position].name);
		
		// Same URL rule as the meter below: null becomes empty, and a path without an http prefix
		// gets the server base domain prepended.
		String imgURI = challenges[position].img;
		if(imgURI == null) imgURI = "";
		else if(!imgURI.startsWith("http"))imgURI = Server.getBaseDomain()+imgURI;
		Glide.with(vi).load(imgURI).into(((ImageView)vi.findViewById(R.id.challengeRewardImage)));

		String meterURI = challenges[position].meter;
		if(meterURI == null) meterURI = "";
		else if(!meterURI.startsWith("http"))meterURI = Server.getBaseDomain()+meterURI;
		// Each Glide call targets its own ImageView and supersedes any earlier load into it from a
		// recycled row.
		Glide.with(vi).load(meterURI).into(((ImageView)vi.findViewById(R.id.challengeRewardMeter)));

		return vi;
	}
}
