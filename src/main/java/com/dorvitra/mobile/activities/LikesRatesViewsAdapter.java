/*
 * Fills a list with alerts about other users, each row showing the user's name in a level colour,
 * a description, a time, an online marker, an avatar and like and rate buttons. Icons and
 * visibility are first reset and then set from the item, because rows are recycled. Tapping the
 * avatar, name or description opens UserProfileActivity with the user's details. The like and rate
 * buttons call back into the hosting LikesRatesViewsActivity with the row position. All taps share
 * one timestamp, so any two accepted taps, on any row or control, are at least a second apart.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class LikesRatesViewsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * May be null, which makes getCount return 0. refill replaces it and redraws the list.
	 */
	private AlertItem[] alertItems;
	/**
	 * Per instance, set by the constructor.
	 */
	private LayoutInflater inflater = null;
	DisplayImageOptions options;

	protected ImageLoader imageLoader;

	public LikesRatesViewsAdapter(Activity a, AlertItem[] items) {
		activity = a;
		alertItems = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

	public void refill(AlertItem[] objects) {
		alertItems = objects;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(alertItems == null) return 0;

		return alertItems.length;
	}

	/**
	 * Returns the boxed position, not the AlertItem.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The time of the last accepted tap, from SystemClock.elapsedRealtime in milliseconds. Every
	 * listener on every row reads and writes this one field. Starting at 0 lets the first tap
	 * through.
	 */
	private long mLastClickTime = 0;

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if(convertView == null) {
			vi = inflater.inflate(R.layout.likesratesviews_item, null);
		}
		
		// The background is set again on each bind, so recycled rows always get the same colour.
		vi.setBackgroundColor(Color.parseColor("#323232"));

		((TextView)vi.findViewById(R.id.senderName)).setText(StringEscapeUtils.unescapeHtml4(alertItems[position].dname));
		((TextView)vi.findViewById(R.id.subject)).setText(alertItems[position].description);
		((TextView)vi.findViewById(R.id.messageTime)).setText(alertItems[position].time);
		((ImageButton)vi.findViewById(R.id.like)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
		((ImageButton)vi.findViewById(R.id.rate)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
		((ImageButton)vi.findViewById(R.id.like)).setEnabled(true);
		((ImageButton)vi.findViewById(R.id.rate)).setEnabled(true);
		// The like and rate icons were just reset to their defaults and enabled, since a recycled
		// row may show another user's state. Only an isliked value of exactly "1" switches to the
		// liked icon.
		if(alertItems[position].isliked.equals("1")) {
			((ImageButton)vi.findViewById(R.id.like)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
		}
		// israted is parsed as an integer: "3" shows the rated icon, while "0" keeps the default.
		// A non-numeric or null value throws, the exception is swallowed, and the default icon
		// stays.
		try {
			if(Integer.parseInt(alertItems[position].israted) > 0) {
				((ImageButton)vi.findViewById(R.id.rate)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
			}
		}
		catch (Exception ex) {}
		((ImageView)vi.findViewById(R.id.online)).setVisibility(View.GONE);
		// The marker was hidden just above, so a recycled row shows it only when this item is
		// online.
		if(alertItems[position].isonline) ((ImageView)vi.findViewById(R.id.online)).setVisibility(View.VISIBLE);
		

		String levelcolor = alertItems[position].lclass_color;
		// An empty or missing colour falls back to white. Otherwise "#" is put in front, so
		// "00FF00" becomes "#00FF00". A value that is not valid hex makes Color.parseColor throw
		// IllegalArgumentException.
		if(levelcolor == null || levelcolor.length() == 0) levelcolor = "FFFFFF";
		((TextView)vi.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#" + levelcolor));
		
		String img = alertItems[position].photo_url;
		// Relative photo paths get the site's base address in front. Values starting with "http"
		// are left as they are.
		if(!img.startsWith("http")) img = "https://social.example" + img;
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		} 
		// The avatar loads asynchronously into the ImageButton. After an out-of-memory failure
		// both caches are cleared.
		imageLoader.displayImage(img, (ImageButton)vi.findViewById(R.id.image), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				switch (failReason.getType()) {
					case OUT_OF_MEMORY:
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						break;
					default:
						break;
				}
			}
		});
		
		// The listeners below capture this item and position when the row is bound. Each bind
		// replaces the listeners, so a recycled row always acts on the item it currently shows.
		AlertItem item = alertItems[position];
		((ImageButton)vi.findViewById(R.id.image)).setFocusable(false);
		((ImageButton)vi.findViewById(R.id.image)).setFocusableInTouchMode(false);
		((ImageButton)vi.findViewById(R.id.image)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Taps within 1000 ms of the last accepted one are dropped. With taps at 5000,
				// 5600 and 6100 ms, the second is ignored because 600 is under 1000, and the third
				// passes because 1100 is not.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// The extras carry the raw dname, not the unescaped text shown, and the unprefixed
				// photo_url.
				Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.by_user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(intent);
			}
		});
		((TextView)vi.findViewById(R.id.senderName)).setOnClickListener(new OnClickListener() {
			// The name uses the same debounce and profile launch as the avatar.
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.by_user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(intent);
			}
		});
		((TextView)vi.findViewById(R.id.subject)).setOnClickListener(new OnClickListener() {
			// The description uses the same debounce and profile launch as the avatar and name.
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.by_user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(intent);
			}
		});
		
		// The touch listener is added next to the click listener, so a tap reaches both.
		ImageButton likeUser = ((ImageButton)vi.findViewById(R.id.like));
		likeUser.setOnTouchListener(new ButtonOnTouchHighlighter(likeUser));
		likeUser.setOnClickListener(new OnClickListener() {
			// Assumes the hosting activity is a LikesRatesViewsActivity. The cast throws
			// ClassCastException otherwise. The position and the button are passed in.
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				((LikesRatesViewsActivity)activity).likeUser(position, likeUser);
			}
		});
		
		ImageButton rateUser = ((ImageButton)vi.findViewById(R.id.rate));
		rateUser.setOnTouchListener(new ButtonOnTouchHighlighter(rateUser));
		rateUser.setOnClickListener(new OnClickListener() {
			// Rate uses the same shared debounce and cast as like, calling rateUser with the
			// position and the button.
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				((LikesRatesViewsActivity)activity).rateUser(position, rateUser);
			}
		});
				
		return vi;
	}
}
