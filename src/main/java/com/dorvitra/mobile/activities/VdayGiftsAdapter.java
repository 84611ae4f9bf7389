/*
 * Binds an array of gift items to list rows, showing each item's name and cost text and loading
 * its picture through the shared Universal Image Loader singleton. The array may be null, which
 * gives an empty list. refill swaps in a new array and tells the attached list to redraw. Image
 * paths that don't begin with "http" are prefixed with the server base domain before loading.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.VdayGiftsItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class VdayGiftsAdapter extends BaseAdapter
{

	private Activity activity;
	/**
	 * Per instance, so each adapter uses the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	private VdayGiftsItem[] vdayGiftsItem = null;

	public com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Keeps the activity so it can get the inflater and, if needed, configure the loader. The
	 * options show the same placeholder drawable while loading, for an empty URI and on failure.
	 * Images are cached in memory and on disk as RGB_565 bitmaps (2 bytes per pixel) scaled
	 * exactly to the view.
	 */
	public VdayGiftsAdapter(Activity a, VdayGiftsItem[] vgItem)
	{
		this.activity = a;
		this.vdayGiftsItem = vgItem;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage).showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	@Override
	public int getCount()
	{
		// A null array counts as zero rows, so the list can hold this adapter before any data
		// arrives.
		if (vdayGiftsItem == null)
			return 0;
		else
			return vdayGiftsItem.length;

	}

	/**
	 * Replaces the whole array by reference and notifies the list; passing null empties it.
	 */
	public void refill(VdayGiftsItem[] items)
	{
		vdayGiftsItem = items;
		notifyDataSetChanged();
	}

	/**
	 * Returns the position itself, not the gift item, so callers that want the data must index the
	 * array.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		// The list passes back a recycled row as convertView, so inflation happens only for new
		// rows, and the new row is not attached to parent.
		if (convertView == null) vi = inflater.inflate(R.layout.vday_gifts_item, null);

		TextView giftName = (TextView) vi.findViewById(R.id.giftName);
		TextView giftCost = (TextView) vi.findViewById(R.id.cost);

		giftName.setText(vdayGiftsItem[position].paygift_name);
		giftCost.setText(vdayGiftsItem[position].cost);

		String imageUrl = vdayGiftsItem[position].paygift_img;
		if (!imageUrl.startsWith("http")) imageUrl = Server.getBaseDomain() + imageUrl;

		// Universal Image loading
		if (imageLoader == null)
		{
			// The constructor already fills this field, so this branch runs only if the public
			// field has been set to null since then.
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		imageLoader.displayImage(imageUrl, (ImageView) vi.findViewById(R.id.giftImg), options, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				switch (failReason.getType())
				{
					// On an out-of-memory failure both the memory and disk caches are emptied;
					// other failure kinds fall through and the row keeps the fail image from
					// options.
					case OUT_OF_MEMORY:
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						break;
				}
			}
		});

		return vi;
	}
}
