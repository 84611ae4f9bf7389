/*
 * Binds each owned-feed item to a row that shows its description as rendered HTML and a member
 * photo, and opens UserProfileActivity for the item's user_id when the row is tapped. refill swaps
 * the array and redraws the list, and getCount treats a null array as empty.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.OwnedFeedItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class OwnedFeedAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The inflater belongs to this adapter and comes from its own activity.
	 */
	private LayoutInflater inflater = null;
	private OwnedFeedItem[] ownedItems;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private long mLastClickTime = 0;

	/**
	 * Does not initialise the image loader singleton; it expects init to have run first, and
	 * getView initialises it only when the field is null.
	 */
	public OwnedFeedAdapter(Activity ownerActivity,
			OwnedFeedItem[] homeFeedItemsObj) {
		activity = ownerActivity;
		ownedItems = homeFeedItemsObj;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	public void refill(OwnedFeedItem[] homeFeedItemsObj) {
		ownedItems = homeFeedItemsObj;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (ownedItems == null)
			return 0;
		else
			return ownedItems.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused, so the text, image and listener are all set again below on
		// each bind.
		if (convertView == null)
			view = inflater.inflate(R.layout.owned_feed_item, null);

		final TextView stream = (TextView) view.findViewById(R.id.subject);
		// desc is parsed as HTML, so tags in it become styled text rather than appearing
		// literally.
		final Spanned fromHtml = Html.fromHtml(ownedItems[position].desc);
		stream.setText(fromHtml);

		String imgUrl = ownedItems[position].photo_url;
		// Relative photo paths get the site host prefixed; a null path shows the empty image.
		if (imgUrl != null && !imgUrl.startsWith("http")) {
			imgUrl = "https://social.example" + imgUrl;
		}
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(activity));
		}

		imageLoader.displayImage(imgUrl,
				(ImageButton) view.findViewById(R.id.memberImg), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Example: an OUT_OF_MEMORY failure empties both the memory and disc
						// caches so later loads fetch again; any other reason is ignored.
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

		// Taken now so the click opens the profile of the item bound to this row at bind time.
		final OwnedFeedItem item = this.ownedItems[position];
		LinearLayout ownedLayout = (LinearLayout) view
				.findViewById(R.id.ownedFeed);
		ownedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One 1000 ms debounce timestamp is shared by all rows of this adapter.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				final Intent i = new Intent(activity,
						UserProfileActivity.class);
				i.putExtra("userId", item.user_id);
				activity.startActivity(i);

			}

		});
		return view;

	}
}
