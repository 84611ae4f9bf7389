/*
 * Binds an array of blog items to list rows: getCount reports the array length, and getView fills
 * or reuses a blogs_item row with author name, title, time, postings, rating and view counts, plus
 * an author photo loaded asynchronously through the shared image loader. refill swaps in a new
 * array and notifies observers so the rows are rebuilt. Taps on the photo or author name open the
 * author's profile, and taps on the title or postings open the blog detail screen. All four tap
 * handlers share one debounce timestamp.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlogsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class BlogsAdapter extends BaseAdapter {

	/**
	 * Backing rows, indexed directly by position; may be null, in which case getCount reports
	 * zero.
	 */
	private BlogsItem[] 		alertItems;
	private Activity 			activity;
	/**
	 * Per instance, set by this adapter's constructor.
	 */
	private LayoutInflater inflater	= null;
	/**
	 * Time of the last accepted tap in elapsedRealtime milliseconds, shared by every row and every
	 * listener this adapter creates, so one accepted tap blocks all others for a second.
	 */
	private long 				mLastClickTime = 0;

	protected ImageLoader 		imageLoader;
	DisplayImageOptions 		options;

	public BlogsAdapter(Activity activity, BlogsItem[] alertItems) {
		this.activity 		= activity;
		this.alertItems 	= alertItems;

		inflater 			= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader 		= ImageLoader.getInstance();

		// Every placeholder case uses emptyimage: the stub while loading, an empty URI and a
		// failure. RGB_565 decodes at two bytes per pixel instead of four, and EXACTLY scales the
		// bitmap to the target view size; results are cached in memory and on disc.
		options 			= new DisplayImageOptions.Builder()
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
	 * notifyDataSetChanged makes the host call getCount and getView again, so passing null empties
	 * the list.
	 */
	public void refill( BlogsItem[] alertItems ) { 
		this.alertItems 	= alertItems;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if ( alertItems == null ) 	return 0;
		return alertItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the BlogsItem; the item is reached by indexing the
		// array.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int blogsPosition, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as is, so every text and listener below is set again on
		// each call, or the previous row's values would remain.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.blogs_item, null);

		// The name is HTML-unescaped into plain text, so "A &amp; B" shows as "A & B", while the
		// title and postings are rendered as HTML markup.
		vi.setBackgroundColor(Color.parseColor("#323232"));
		(( TextView )vi.findViewById(R.id.senderName)).setText( StringEscapeUtils.unescapeHtml4( alertItems[blogsPosition].dname ));
		(( TextView )vi.findViewById(R.id.blogTitle)).setText(Html.fromHtml(alertItems[blogsPosition].title));
		(( TextView )vi.findViewById(R.id.messageTime)).setText( alertItems[blogsPosition].last_update);

		String lpostings 	= alertItems[blogsPosition].postingstxt;
		// Html.fromHtml treats raw newlines as whitespace, so each one becomes a break tag first;
		// "a\nb" then shows on two lines.
		lpostings = lpostings.replace("\n","<br>"); 
		(( TextView )vi.findViewById(R.id.postings)).setText(Html.fromHtml(lpostings));
		
		(( TextView )vi.findViewById(R.id.ratings)).setText( "Ratings: " + alertItems[blogsPosition].rating_count );
		(( TextView )vi.findViewById(R.id.views)).setText( "Views: " + alertItems[blogsPosition].views );

		String lcolor 		= alertItems[blogsPosition].lclass_color;
		// The colour is stored as bare hex digits, so "FF8800" becomes "#FF8800" for
		// Color.parseColor.
		if ( lcolor == null || lcolor.length() == 0 ) lcolor = "FFFFFF";			// use white if none given

		(( TextView )vi.findViewById(R.id.senderName)).setTextColor( Color.parseColor( "#"+lcolor ));


		String lphoto_url = alertItems[blogsPosition].photo_url;
		// Paths not starting with "http" are treated as site-relative and prefixed with the site
		// host, e.g. "/p/1.jpg". Both http and https URLs pass unchanged.
		if (!lphoto_url.startsWith("http")) {
			lphoto_url = "https://social.example"+lphoto_url;
		}
		
		// Reached only if imageLoader was set to null after construction; the singleton is then
		// fetched again and initialised with the default configuration.
		if (imageLoader==null) {
			imageLoader 	= ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		// On an out-of-memory failure both caches are cleared to release memory. Other failure
		// types fall through and leave the fail placeholder shown.
		imageLoader.displayImage(lphoto_url, (ImageButton)vi.findViewById(R.id.image), options, new SimpleImageLoadingListener() {			
																public void onLoadingFailed(String imageUri, View view,
																		FailReason failReason) {
																	switch (failReason.getType()){
																	case OUT_OF_MEMORY:
																		//force clear the caches if out of memory
																		imageLoader.clearMemoryCache();
																		imageLoader.clearDiscCache();
																		break;
																	}
																}
													} );


		// Captured as final so each listener opens the item this row was bound to on this call;
		// rebinding a recycled row replaces the listeners.
		final BlogsItem item 	= alertItems[blogsPosition];

		ImageButton b1 = (ImageButton)vi.findViewById(R.id.image);
		// A focusable child inside a list row keeps the row itself from taking focus and item
		// clicks, so the button is made non-focusable.
		b1.setFocusable(false);
		b1.setFocusableInTouchMode(false);
		b1.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View view) {
				// ignore repeated taps within one second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				// E.g. an accepted tap at 5000 ms blocks a tap at 5600 ms (600 < 1000) but allows
				// one at 6100 ms.
				mLastClickTime = SystemClock.elapsedRealtime();

				// The profile screen gets the raw photo_url, not the host-prefixed one built
				// above.
				final Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color );
				intent.putExtra("userImageUrl", item.photo_url );
				activity.startActivity(intent);			 
			}
		});
		final TextView b2 = (TextView)vi.findViewById(R.id.senderName);

		// Same debounce and profile extras as the photo button, so either control opens the same
		// profile.
		b2.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				final Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color );
				intent.putExtra("userImageUrl", item.photo_url );
				activity.startActivity(intent);	
			}
		});

		final TextView b3 = (TextView)vi.findViewById(R.id.blogTitle);

		b3.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// The detail screen gets the blog id in place of the photo URL.
				final Intent intent = new Intent(activity, BlogDetailActivity.class);
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("blogid", item.id);
				activity.startActivity(intent);
			}
		});
		final TextView b4 = (TextView)vi.findViewById(R.id.postings);

		// The postings open the same detail screen as the title.
		b4.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				final Intent intent = new Intent(activity, BlogDetailActivity.class);
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color );
				intent.putExtra("blogid", item.id );
				activity.startActivity(intent);
			}
		});

		return vi;
	}
}
