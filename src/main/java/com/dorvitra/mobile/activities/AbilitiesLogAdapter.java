/*
 * Backs a list with an array of AbilitiesLogItem and draws each row in one of two ways, depending
 * on whether the item has an id. Items without an id are user entries: they show a photo, a
 * coloured name and a time, and a tap opens UserProfileActivity with that user's details. Items
 * with an id are abilities: they show the limits, the description and the cost, and only buyable
 * ones call back into the hosting AbilitiesLogActivity's exerciseAbility with the row position.
 * refill swaps the array and redraws the list. One click timestamp is shared by every row, so taps
 * are throttled to one per second across the whole list.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AbilitiesLogItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class AbilitiesLogAdapter extends BaseAdapter {
	/**
	 * May be null, and then getCount reports zero. getView indexes it directly by position.
	 */
	private AbilitiesLogItem[] abilitiesLogItems;
	private Activity activity;
	/**
	 * Per instance, taken from this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Shared by every row's click listener, so an accepted tap on any row blocks taps on all rows
	 * for one second.
	 */
	private long mLastClickTime = 0;
	/**
	 * Taken from the library singleton. getView fetches it again and initialises it only if this
	 * field is null.
	 */
	protected ImageLoader imageLoader;
	DisplayImageOptions options;


	public AbilitiesLogAdapter(Activity a, AbilitiesLogItem[] messageLogItems) {
		activity = a;
		this.abilitiesLogItems = messageLogItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		imageLoader=ImageLoader.getInstance();
		// While loading, for a missing URI and on failure, rows show the empty-image drawable.
		// Images are cached in memory and on disk, decoded as RGB_565 and scaled exactly to the
		// view.
		options  = new DisplayImageOptions.Builder()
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
	 * Replaces the whole array by reference and tells the list to redraw. Passing null leaves the
	 * list empty.
	 */
	public void refill(AbilitiesLogItem[] messageLogItems) {
		this.abilitiesLogItems = messageLogItems;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(abilitiesLogItems==null) return 0;
		return abilitiesLogItems.length;
	}

	/**
	 * Returns the position itself, not the item, so callers look the item up in their own array.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {		
		View vi = convertView;
		// A recycled view keeps state from an earlier row. Both branches below therefore reset the
		// frame visibility, the texts, the name colour and the click listener.
		if (convertView == null) vi = inflater.inflate(R.layout.abilitieslog_item, null);					
		vi.setBackgroundColor(Color.parseColor("#323232"));
		// A null or empty id marks a user entry. Any other id marks an ability.
		if(abilitiesLogItems[position].id==null || abilitiesLogItems[position].id.length()<=0){
			//message
			((FrameLayout)vi.findViewById(R.id.imageFrame)).setVisibility(View.VISIBLE);
			((TextView)vi.findViewById(R.id.senderName)).setText(StringEscapeUtils.unescapeHtml4(abilitiesLogItems[position].dname));
			((TextView)vi.findViewById(R.id.subject)).setText(abilitiesLogItems[position].name);
			// The time string is shown exactly as it arrives, with no parsing.
			String dateTime=abilitiesLogItems[position].time;
			((TextView)vi.findViewById(R.id.messageTime)).setText(dateTime);
			// lclass_color is stored without the leading hash. A missing or empty value falls back
			// to "FFFFFF", and the hash is added before Color.parseColor.
			String color = abilitiesLogItems[position].lclass_color;
			if(color==null || color.length()==0) color = "FFFFFF";
			((TextView)vi.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+color));
			
			// A relative photo path gets the site's base address put in front of it. A URL that
			// already starts with http is used as it is, so "/img/a.jpg" becomes the base address
			// followed by "/img/a.jpg".
			String photo_url = abilitiesLogItems[position].photo_url;
			if (!photo_url.startsWith("http")) {
				photo_url = "https://site.example" + photo_url;
			}
			// Used if the field is null: fetches the singleton again and initialises it with the
			// default configuration.
			if(imageLoader==null){
				imageLoader=ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
			}
			imageLoader.displayImage(photo_url,((ImageButton)vi.findViewById(R.id.image)),options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On an out-of-memory failure, both the memory cache and the disk cache are
					// wiped. Other failure types change nothing, so the failure drawable from
					// options stays in place.
					switch (failReason.getType()) {
					case OUT_OF_MEMORY:
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						break;
					default:
						;
					}
				}

			});

			// Captured as final, so the listener opens the profile of this row's item. When the
			// view is recycled, the listener is replaced.
			final AbilitiesLogItem abilitiesLogItem = abilitiesLogItems[position];
			final LinearLayout mainLayout = ((LinearLayout)vi.findViewById(R.id.abilitiesLogLayout));				
			mainLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Ignores a tap that comes within 1000 ms of the last accepted one. For
					// example, taps at 5000 ms and 5600 ms open only one profile.
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();
					// Passes the raw photo_url stored on the item, not the prefixed one, to
					// UserProfileActivity.
					Intent intent = new Intent(activity, UserProfileActivity.class);
					intent.putExtra("userId", abilitiesLogItem.user_id);
					intent.putExtra("userName", abilitiesLogItem.dname);
					intent.putExtra("userColor", abilitiesLogItem.lclass_color);
					intent.putExtra("userImageUrl", abilitiesLogItem.photo_url);
					activity.startActivity(intent);
				}});

		}else{
			//abilities
			((FrameLayout)vi.findViewById(R.id.imageFrame)).setVisibility(View.GONE);
			((TextView)vi.findViewById(R.id.senderName)).setText(abilitiesLogItems[position].name + " " +abilitiesLogItems[position].limits);
			((TextView)vi.findViewById(R.id.subject)).setText(abilitiesLogItems[position].desc);
			// For ability rows, the cost fills the field that shows the time in user rows.
			String dateTime=abilitiesLogItems[position].cost;
			((TextView)vi.findViewById(R.id.messageTime)).setText(dateTime);		
			((TextView)vi.findViewById(R.id.senderName)).setTextColor(Color.WHITE);

			// Only buyable abilities turn green and get a tap handler; otherwise any listener a
			// recycled row had before is cleared.
			if(abilitiesLogItems[position].can_buy){
				((TextView)vi.findViewById(R.id.senderName)).setTextColor(Color.GREEN);				
				final LinearLayout mainLayout = ((LinearLayout)vi.findViewById(R.id.abilitiesLogLayout));			
				// The listener casts the activity to AbilitiesLogActivity, so buyable rows need
				// that activity as their host. It passes the row position, which the activity
				// resolves against its own data.
				mainLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
							return;
						}
						mLastClickTime = SystemClock.elapsedRealtime();						
						((AbilitiesLogActivity)activity).exerciseAbility(position);
					}});

			}else{
				((LinearLayout)vi.findViewById(R.id.abilitiesLogLayout)).setOnClickListener(null);
			}
		}		
		return vi;
	}
}
