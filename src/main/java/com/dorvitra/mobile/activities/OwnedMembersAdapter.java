package com.dorvitra.mobile.activities;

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

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Grid adapter for the members someone owns, one cell per OwnedMembersItem: photo, name in the
 * member's class colour (with a lock when the member is in lockdown) and the description. It sets
 * no click listeners; the hosting grid's item click opens the member's profile.
 */
public class OwnedMembersAdapter extends BaseAdapter {

	private Activity activity;
	private OwnedMembersItem[] ownedItems;
	/**
	 * Per instance; the constructor sets it.
	 */
	private LayoutInflater inflater = null;

	DisplayImageOptions options;
	protected ImageLoader imageLoader;

	public OwnedMembersAdapter(Activity a, OwnedMembersItem[] items) {
		activity = a;
		ownedItems = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	 * Replaces the array and redraws; a null array shows an empty grid.
	 */
	public void refill(OwnedMembersItem[] items) {
		ownedItems = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		if (ownedItems == null) return 0;
		return ownedItems.length;
	}

	/**
	 * Returns the position, not the item.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.owned_members_grid_item, null);

		OwnedMembersItem item = ownedItems[position];

		// Same lock suffix as the owner line of OwnedActivity.
		String lockdown = item.lockdown ? " \ud83d\udd12" : "";
		((TextView) vi.findViewById(R.id.memberName)).setText(StringEscapeUtils.unescapeHtml4(item.dname) + lockdown);
		((TextView) vi.findViewById(R.id.desc)).setText(item.desc);

		String color = item.lclass_color;
		if (color == null || color.length() == 0)
			color = "FFFFFF";
		((TextView) vi.findViewById(R.id.memberName)).setTextColor(Color.parseColor("#" + color));

		String imgUrl = item.photo_url;
		if (imgUrl == null)
			imgUrl = "";
		else if (imgUrl.length() > 0 && !imgUrl.startsWith("http"))
			imgUrl = "https://social.example" + imgUrl;

		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		imageLoader.displayImage(imgUrl, (ImageView) vi.findViewById(R.id.memberImg), options, new SimpleImageLoadingListener() {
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

		return vi;
	}
}
