/*
 * Binds ProposalItem records to rows of a MarriagesActivity, showing sender name, comment, time, a
 * coloured name and a photo button. The controls a row shows depend on the activity's selected
 * tab: tab 0 shows the engage and decline pair, and any other tab shows only cancel. Each action
 * button passes the row's user_id to the matching activity method, and the photo opens
 * UserProfileActivity. All four listeners share one timestamp, so any two accepted taps across the
 * list are at least one second apart.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class MarriagesAdapter extends BaseAdapter {

    private Activity activity;
	/**
	 * Null makes getCount return zero; refill swaps the reference and redraws.
	 */
	private ProposalItem[] proposalItems;
	/**
	 * Per instance; the constructor sets it.
	 */
	private LayoutInflater inflater = null;
	
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	
	private long mLastClickTime = 0;
	
	public MarriagesAdapter(Activity a, ProposalItem[] proposalItems) {
		activity = a;
		this.proposalItems = proposalItems;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.imageLoader = ImageLoader.getInstance();
		// Shows a placeholder while loading, for an empty URI and on failure; decodes as RGB_565
		// and caches in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage)
				.cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	public void refill(ProposalItem[] proposalItems) {
		this.proposalItems = proposalItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (proposalItems == null)
			return 0;
		return proposalItems.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.marriage_item, null);
		
		// Reset on each bind so a recycled row shows the same background.
		vi.setBackgroundColor(Color.parseColor("#323232"));
		
		final ProposalItem item;

		// Names arrive HTML-escaped, so "&amp;" is shown as "&".
		String senderName = StringEscapeUtils.unescapeHtml4(proposalItems[position].dname);
		
		// Set sender name
		((TextView) vi.findViewById(R.id.senderName)).setText(senderName);

		// Set sent text
		((TextView) vi.findViewById(R.id.subject)).setText(proposalItems[position].comment);
		
		// Set sent time
		((TextView) vi.findViewById(R.id.messageTime)).setText(proposalItems[position].time);
		
		// The tab is read on every bind, so after a tab change the list must be redrawn, e.g.
		// through refill, before rows switch controls; the activity must be a MarriagesActivity or
		// the cast throws.
		if(((MarriagesActivity) activity).getSelectedTab()==0) {
			((LinearLayout) vi.findViewById(R.id.fuEngageLayout)).setVisibility(View.VISIBLE);
			((Button) vi.findViewById(R.id.cancel)).setVisibility(View.GONE);
		}
		else {
			((LinearLayout) vi.findViewById(R.id.fuEngageLayout)).setVisibility(View.GONE);
			((Button) vi.findViewById(R.id.cancel)).setVisibility(View.VISIBLE);
		}
		
		// set name color
		String color = proposalItems[position].lclass_color;
		// A null or empty colour becomes white; otherwise a value such as "FF8800" is parsed as
		// "#FF8800", and a malformed value makes Color.parseColor throw IllegalArgumentException.
		if (color == null || color.length() == 0) {
			color = "FFFFFF";
		}
		((TextView) vi.findViewById(R.id.senderName)).setTextColor(Color
				.parseColor("#" + color));

		// Set image
		String photo_url = proposalItems[position].photo_url;
		// photo_url is dereferenced, so it must not be null; a path like "/p/1.jpg" gets the site
		// origin prepended.
		if (photo_url.startsWith("http") == false) {
			photo_url = "https://site.example"
					+ photo_url;
		}
		
		// Initialises the singleton with default configuration when the field holds no loader.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));	
		}         

		imageLoader.displayImage(photo_url,
				(ImageButton) vi.findViewById(R.id.image), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On out-of-memory failures both caches are emptied; other failure types
						// just show the fail image.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						}
					}
				});
		

		// Final copy read by the listeners below.
		item = proposalItems[position];
		
		// Set the onClickListener
		ImageButton imgBtn = ((ImageButton) vi.findViewById(R.id.image));
		// Keeping the image button unfocusable lets the list row itself still take focus and item
		// clicks.
		imgBtn.setFocusable(false);
		imgBtn.setFocusableInTouchMode(false);

		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				// Accepted taps stamp the shared time; the engage, decline and cancel listeners
				// check the same field.
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// The name extra is the raw dname, still HTML-escaped, unlike the unescaped text
				// shown in the row; the photo extra is the stored value, not the prefixed URL.
				Intent i = new Intent(activity, UserProfileActivity.class);
				i.putExtra("userId", item.user_id);
				i.putExtra("userName", item.dname);
				i.putExtra("userColor", item.lclass_color);
				i.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(i);

			}
		});
		
		// Set onclick listener
		((Button) vi.findViewById(R.id.getfuEngaged))
				.setOnTouchListener(new ButtonOnTouch((Button) vi
						.findViewById(R.id.getfuEngaged)));
		((Button) vi.findViewById(R.id.getfuEngaged))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Preventing multiple clicks, using threshold of 1 second
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
							return;
						}
						// Engage action: hands the proposer's user_id to the activity after the
						// shared one-second check.
						mLastClickTime = SystemClock.elapsedRealtime();
						
						
						((MarriagesActivity) activity).getfuEngaged(item.user_id);
					}
				});
		
		// Set onclick listener
		((Button) vi.findViewById(R.id.decline))
				.setOnTouchListener(new ButtonOnTouch((Button) vi
						.findViewById(R.id.decline)));
		((Button) vi.findViewById(R.id.decline))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Preventing multiple clicks, using threshold of 1 second
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
							return;
						}
						// Decline action, with the same debounce and the same user_id argument.
						mLastClickTime = SystemClock.elapsedRealtime();
						
						
						((MarriagesActivity) activity).rejectfuMarriage(item.user_id);
					}
				});
		
		// Set onclick listener
		((Button) vi.findViewById(R.id.cancel))
				.setOnTouchListener(new ButtonOnTouch((Button) vi
						.findViewById(R.id.cancel)));
		((Button) vi.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Preventing multiple clicks, using threshold of 1 second
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
							return;
						}
						// Cancel action, reachable only outside tab 0, where the cancel button is
						// visible.
						mLastClickTime = SystemClock.elapsedRealtime();
						
						
						((MarriagesActivity) activity).cancelfuMarriage(item.user_id);
					}
				});

		return vi;
	}
	
	@Override
	public long getItemId(int position) {
		// Position is the id, so ids shift when refill changes the array.
		return position;
	}

}
