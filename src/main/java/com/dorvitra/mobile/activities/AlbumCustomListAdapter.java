/*
 * Binds an array of AlbumCustomListItem to grid cells, filling each cell's name, id, class-colour
 * strip and photo. The owning activity builds a new adapter for every fetch or removal, so the
 * array stays fixed for an adapter's life. getItem and getItemId both return the position, so
 * callers index the array themselves. Photos load asynchronously through the shared image loader,
 * using options built once in the constructor.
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
import com.dorvitra.mobile.siteObjects.AlbumCustomListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AlbumCustomListAdapter extends BaseAdapter {

	private Activity activity;
	private AlbumCustomListItem[] albumCustomListItems;
	/**
	 * Per instance; the constructor sets it.
	 */
	private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;

	DisplayImageOptions options;

	public AlbumCustomListAdapter(Activity a, AlbumCustomListItem[] listItems) {
		this.activity = a;
		this.albumCustomListItems = listItems;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// The placeholder covers loading, empty URLs and failures; RGB_565 stores two bytes per
		// pixel instead of four, and EXACTLY scales the image down to the target view size.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	public int getCount() {
		// A null array yields an empty grid.
		if (albumCustomListItems == null)
			return 0;
		return albumCustomListItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled cells are reused; the text and colours are all set again below.
		if (vi == null)
			vi = inflater.inflate(R.layout.album_custom_list_grid_item, null);

		String photo_url;

		((TextView) vi.findViewById(R.id.recipientName))
				.setText(albumCustomListItems[position].dname);
		((TextView) vi.findViewById(R.id.recipientId))
				.setText(albumCustomListItems[position].user_id);

		String lclass_color = albumCustomListItems[position].lclass_color;
		// The colour must be hex digits without a '#', and a missing value falls back to white,
		// e.g. 3366CC becomes #3366CC for both the name text and the colour strip.
		if (lclass_color == null) {
			lclass_color = "FFFFFF";
		}
		((TextView) vi.findViewById(R.id.recipientName))
				.setTextColor(Color.parseColor("#" + lclass_color));

		((TextView) vi.findViewById(R.id.recipientColor))
				.setBackgroundColor(Color.parseColor("#" + lclass_color));

		photo_url = albumCustomListItems[position].photo_url;

		// relative photo paths are served from the site host
		if (photo_url != null && !photo_url.startsWith("http")) {
			photo_url = "https://photos.example" + photo_url;
		}

		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		imageLoader.displayImage(photo_url,
				(ImageView) vi.findViewById(R.id.recipientImg), options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Running out of memory clears both caches so later loads can succeed; any
						// other failure just leaves the fail placeholder.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						default:
							break;
						}
					}
				}
				);

		return vi;
	}
}
