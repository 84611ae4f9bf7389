/*
 * Binds MemberItem records to grid cells showing name, id, photo count, a colour swatch, a photo,
 * and optional boost, VIP and up to five powerup badges. Relative image paths get the site origin
 * prepended. The photo and powerups load through the shared ImageLoader, and the VIP icon loads
 * through Glide. Because cells are recycled, every optional badge is reset before it is set for
 * the current member.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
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

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.MemberItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class MembersAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Null means zero cells; refill swaps the reference and redraws.
	 */
	private MemberItem[] memberItems;
	/**
	 * Per instance; the constructor sets it.
	 */
	private LayoutInflater inflater = null;
	
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	public MembersAdapter(Activity a, MemberItem[] memberItems) {
		activity = a;
		this.memberItems = memberItems;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage)
				.cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}
	
	public void refill(MemberItem[] items) {
		memberItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (memberItems == null)
			return 0;
		return memberItems.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.member_grid_item, null);
		
		// Names arrive HTML-escaped, e.g. "Tom &amp; Jerry" is shown as "Tom & Jerry".
		String userName = StringEscapeUtils.unescapeHtml4(memberItems[position].dname);
		((TextView) vi.findViewById(R.id.memberName))
				.setText(userName);
		((TextView) vi.findViewById(R.id.memberId))
				.setText(memberItems[position].user_id);

		((TextView) vi.findViewById(R.id.memberPhotoCount))
				.setText(memberItems[position].photo_count);

		// The same colour tints the name text and fills the memberColor swatch; a value like
		// "FF8800" becomes "#FF8800".
		String color = memberItems[position].lclass_color;
		// Null or empty falls back to white.
		if (color == null || color.isEmpty()) {
			color = "FFFFFF";
		}
		((TextView) vi.findViewById(R.id.memberName)).setTextColor(Color
				.parseColor("#" + color));
		((TextView) vi.findViewById(R.id.memberColor)).setBackgroundColor(Color
				.parseColor("#" + color));

		String photo_url = memberItems[position].photo_url;
		// Relative paths get the site origin prepended; a null photo_url shows the empty-URI image.
		if (photo_url != null && photo_url.startsWith("http") == false) {
			photo_url = "https://site.example"
					+ photo_url;
		}
		
		// Initialises the singleton with defaults when the field holds no loader.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));	
		}         

		imageLoader.displayImage(photo_url,
				(ImageView) vi.findViewById(R.id.memberImg), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Out-of-memory failures empty both caches; other failures show the fail
						// image.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						}
					}
				});
		
		((ImageView) vi.findViewById(R.id.boosted)).setVisibility(View.GONE);

		// The badge is hidden just above and shown only for boosted members, so recycled cells do
		// not keep it.
		if (memberItems[position].boosted) {
			((ImageView) vi.findViewById(R.id.boosted)).setVisibility(View.VISIBLE);
		}
		
		// An empty or null vipicon means no VIP badge.
		if (memberItems[position].vipicon == null || memberItems[position].vipicon.equals("")) {
			((ImageView) vi.findViewById(R.id.vip)).setVisibility(View.GONE);
		}
		else {
			((ImageView) vi.findViewById(R.id.vip)).setVisibility(View.VISIBLE);
			String vipPhoto_url =  memberItems[position].vipicon;
			if (vipPhoto_url.startsWith("http") == false) {
				vipPhoto_url = "https://site.example"
						+ vipPhoto_url;
			}
			// Glide errors are swallowed, leaving the badge visible with whatever image it already
			// held.
			try {
				Glide.with(vi)
				.load(vipPhoto_url)
				.into((ImageView)vi.findViewById(R.id.vip));
			} catch (Exception e) {
			}
		}
		// Slot ids are looked up by name, powerup1 to powerup5, so the layout must define all five
		// or findViewById returns null and the call throws.
		String powerup_url;
		// Clear the five powerup slots of a possibly recycled view
		for (int i = 0; i < 5; i++) {
			((ImageView) vi.findViewById(activity.getResources().getIdentifier("powerup"  + (i + 1), "id", activity.getPackageName()))).setImageResource(0);
		}

		// Only the first five powerups are shown, one per slot.
		if (memberItems[position].powerups != null && memberItems[position].powerups.length > 0) {
			// With seven powerups only indices 0 to 4 load; with two, slots 1 and 2 are made
			// visible and slots 3 to 5 keep their cleared image and earlier visibility; each entry
			// must be non-null.
			for (int i = 0; i < memberItems[position].powerups.length && i < 5; i++) {
				powerup_url = memberItems[position].powerups[i];
				if (powerup_url.startsWith("http") == false) {
					powerup_url = "https://site.example"
							+ powerup_url;
				}
				int resId = activity.getResources().getIdentifier("powerup"  + (i + 1), "id", activity.getPackageName());
				((ImageView) vi.findViewById(resId)).setVisibility(View.VISIBLE);

				imageLoader.displayImage(powerup_url,
						(ImageView) vi.findViewById(resId), options,
						     
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								switch (failReason.getType()) {
								case OUT_OF_MEMORY:
									imageLoader.clearMemoryCache();
									imageLoader.clearDiscCache();
									break;
								}
							}
						});
			}
		}
		else {
			// With no powerups, all five slots are hidden.
			for (int i = 0; i < 5; i++) {
				((ImageView) vi.findViewById(activity.getResources().getIdentifier("powerup"  + (i + 1), "id", activity.getPackageName()))).setVisibility(View.GONE);
			}
		}
		
		return vi;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

}
