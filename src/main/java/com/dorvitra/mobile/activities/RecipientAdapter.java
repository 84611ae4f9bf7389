/*
 * Fills a grid of recipients. Each cell shows a name, an id, a check mark, a color swatch and a
 * photo loaded asynchronously through the shared ImageLoader. The check mark follows the recipient
 * held by Server, so the grid's click handler and this adapter agree on the selection through that
 * shared state. The photo options show a placeholder while loading, for an empty URI and on
 * failure, and cache images both in memory and on disk.
 */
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
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class RecipientAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private RecipientItem[] recipientItems;
	DisplayImageOptions options;
	private Activity activity;
	protected ImageLoader imageLoader;

	public RecipientAdapter(Activity a, RecipientItem[] recipientItems) {
		activity = a;
		this.recipientItems = recipientItems;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel against four for ARGB_8888, which halves bitmap memory
		// but drops alpha. EXACTLY scales the decoded image down to the target view's size.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

	}

	public int getCount() {
		if (this.recipientItems == null)
			return 0;
		return this.recipientItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recipient_grid_item, null);
		}
		((TextView) convertView.findViewById(R.id.recipientName))
				.setText(recipientItems[position].dname);
		((TextView) convertView.findViewById(R.id.recipientId))
				.setText(recipientItems[position].user_id);
		// A recycled cell shows the mark only when its item is the one picked on this screen.
		convertView.findViewById(R.id.checkMark).setVisibility(
				recipientItems[position] == Server.getSelectedRecipient() ? View.VISIBLE : View.GONE);

		// Null or empty falls back to white; the same color tints the name and fills the swatch, so
		// any other invalid hex string throws.
		String color = recipientItems[position].lclass_color;
		if (color == null || color.length() == 0) {
			color = "FFFFFF";
		}
		((TextView) convertView.findViewById(R.id.recipientName))
				.setTextColor(Color.parseColor("#" + color));

		((TextView) convertView.findViewById(R.id.recipientColor))
				.setBackgroundColor(Color.parseColor("#" + color));

		// A photo_url that is not absolute gets the site host prefixed; a null photo_url is
		// passed on and shows the empty image.
		String url = recipientItems[position].photo_url;
		if (url != null && !url.startsWith("http"))
			url = "https://app.example" + url;
		// imageLoader is set in the constructor, so this branch runs only if the field has since
		// been set to null. It then initializes the singleton with default settings before any
		// display call.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}

		// Passing the cell's ImageView lets the loader tie the request to that view, so a recycled
		// cell shows the image for its new position rather than a stale one.
		imageLoader.displayImage(url,
				(ImageView) convertView.findViewById(R.id.recipientImg),
				options, new SimpleImageLoadingListener() {
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// An out-of-memory failure empties both the memory cache and the disk
						// cache. Other failure types are ignored, and the cell keeps the fail
						// placeholder.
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

		return convertView;
	}
}
