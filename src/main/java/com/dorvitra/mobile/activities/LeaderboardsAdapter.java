/*
 * Binds an array of leaderboard entries to list rows. Each row shows a name, status and rank, an
 * online marker, a remote photo loaded through Universal Image Loader, and like and rate buttons
 * whose icons reflect the entry's flags. refill swaps the array and asks the list to redraw. Taps
 * on the photo, name or status open UserProfileActivity with that entry's details, while like and
 * rate pass the position and button to the hosting LeaderboardsActivity. All five tap handlers
 * share one timestamp, so a tap within a second of the previous one is dropped.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LeaderboardsItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class LeaderboardsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Backing data; null is allowed and shows as an empty list.
	 */
	private LeaderboardsItem[] leaderBoardItems;
	
	private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	
	DisplayImageOptions options;  // image loader options
	/**
	 * Shared by every row's click handlers, so a tap on one row also blocks taps on other rows for
	 * a second.
	 */
	private long mLastClickTime = 0;
	
	public LeaderboardsAdapter(Activity a, LeaderboardsItem[] leaderBoardItems) {
		activity = a;
		this.leaderBoardItems = leaderBoardItems;
		
		
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		imageLoader = ImageLoader.getInstance();
		
		// Stub, empty-URI and failure cases all show the same placeholder, and RGB_565 stores two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
	}
	
	/**
	 * Replaces the array by reference, and notifyDataSetChanged makes the list call getView again
	 * for its visible rows.
	 */
	public void refill(LeaderboardsItem[] leaderBoardItems) {
		this.leaderBoardItems = leaderBoardItems;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		if (leaderBoardItems == null) {
			return 0;
        }
        return leaderBoardItems.length;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
    }


	public View getView(final int imagePosition, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		// Rows are recycled, so a reused view keeps the previous entry's icons, enabled state and
		// online marker, and the steps below reset each one before applying this entry.
		if(convertView==null){
			vi = inflater.inflate(R.layout.leaderboards_item, null);
		}

        
        vi.setBackgroundColor(Color.parseColor("#323232"));
        
        ((TextView) vi.findViewById(R.id.senderName)).setText(StringEscapeUtils.unescapeHtml4(leaderBoardItems[imagePosition].dname));
        ((TextView) vi.findViewById(R.id.subject)).setText(leaderBoardItems[imagePosition].status);
        ((TextView) vi.findViewById(R.id.messageTime)).setText(leaderBoardItems[imagePosition].rank);
        
    	((ImageButton) vi.findViewById(R.id.like)).setImageDrawable(this.activity.getResources().getDrawable(R.drawable.online_now_btn_like));
    	((ImageButton) vi.findViewById(R.id.rate)).setImageDrawable(this.activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
    	((ImageButton) vi.findViewById(R.id.like)).setEnabled(true);
    	((ImageButton) vi.findViewById(R.id.rate)).setEnabled(true);
    	
    	// Only the exact string "1" counts as liked; any other value keeps the default icon set
    	// just above.
    	if (leaderBoardItems[imagePosition].isliked.equals("1")) {
      		((ImageButton) vi.findViewById(R.id.like)).setImageDrawable(this.activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
      	}

        // israted is parsed as a number, so a value such as "3" shows the rated icon, while "0"
        // keeps the default.
        if (Integer.parseInt(leaderBoardItems[imagePosition].israted) > 0) {
      		((ImageButton) vi.findViewById(R.id.rate)).setImageDrawable(this.activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
      	}
  		
        ((ImageView) vi.findViewById(R.id.online)).setVisibility(View.GONE);
	    // The marker was hidden on the line before, so a recycled row never carries it over from
	    // an earlier entry.
	    if (leaderBoardItems[imagePosition].isonline) {
	  			((ImageView) vi.findViewById(R.id.online)).setVisibility(View.VISIBLE);
	  	}
	    // The class color is stored without a leading '#', so "FF8800" becomes "#FF8800"; null or
	    // empty falls back to white.
	    String color = leaderBoardItems[imagePosition].lclass_color;
		if(color == null || color.length() == 0) {
			color = "FFFFFF";
		}
		
		((TextView) vi.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+color));
		
        String photo_url = leaderBoardItems[imagePosition].photo_url;
        // Relative paths such as "/photos/a.jpg" get the site host prepended, while anything
        // starting with "http", https included, is used as is.
        if (!photo_url.startsWith("http")) {
        	photo_url = "https://site.example" + photo_url;
        }
        
        // If the field is null, the singleton is fetched again and initialized with a default
        // configuration before use.
        if(imageLoader == null) {
        	imageLoader = ImageLoader.getInstance();
        	imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        
        imageLoader.displayImage(photo_url, ((ImageButton) vi.findViewById(R.id.image)), options, new SimpleImageLoadingListener() {
       	 @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                 switch (failReason.getType()) {
                 // Out of memory clears both the memory and disc caches; an I/O error does nothing
                 // here and the failure placeholder from options is shown.
                 case OUT_OF_MEMORY:
               	  imageLoader.clearMemoryCache();
               	  imageLoader.clearDiscCache();
               	  break;
                 case IO_ERROR:
               	  break;
                 }
            }});

        // Captured for the click handlers so they use the entry this row was bound to; the
        // listeners are set again on every bind and replace those from the row's earlier use.
        final LeaderboardsItem item=leaderBoardItems[imagePosition];
        
        ImageButton image = ((ImageButton) vi.findViewById(R.id.image));
        // Keeping the button unfocusable lets the containing list row still receive focus.
        image.setFocusable(false);
        image.setFocusableInTouchMode(false);
        image.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// ignore taps that come within a second of the previous one
        		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Stamped before the activity starts, so a quick second tap is ignored.
                mLastClickTime = SystemClock.elapsedRealtime();
        		Intent intent = new Intent(activity, UserProfileActivity.class);
				// These extras carry the raw photo URL, without the host prefix added above.
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(intent);
        	}
        });
        
        TextView senderName = ((TextView) vi.findViewById(R.id.senderName));
        
        senderName.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
        		Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(intent);
        	}
        });
        TextView subject = ((TextView) vi.findViewById(R.id.subject));
        subject.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
        		Intent intent = new Intent(activity, UserProfileActivity.class);
				intent.putExtra("userId", item.user_id);
				intent.putExtra("userName", item.dname);
				intent.putExtra("userColor", item.lclass_color);
				intent.putExtra("userImageUrl", item.photo_url);
				activity.startActivity(intent);
        	}
        });
        
    	ImageButton like = ((ImageButton) vi.findViewById(R.id.like));
    	// Highlights the button while it is pressed; the click handler below does the actual work.
    	like.setOnTouchListener(new ButtonOnTouchHighlighter(like));
		like.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // The activity must be a LeaderboardsActivity or the cast fails; it receives the
                // row position and the button itself.
                mLastClickTime = SystemClock.elapsedRealtime();
				((LeaderboardsActivity) activity).likeUser(imagePosition, like);
		    }
		});
		
		ImageButton rate = ((ImageButton) vi.findViewById(R.id.rate));
    	rate.setOnTouchListener(new ButtonOnTouchHighlighter(rate));
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				((LeaderboardsActivity) activity).rateUser(imagePosition, rate);
		    }
		});
		
        return vi;
	}
	
}
