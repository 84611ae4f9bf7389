/*
 * Binds an array of FriendRequestItem records to list rows, one per request. getView fills a
 * recycled or new row with the sender's name, color, comment, date, id and photo, and shows either
 * the accept and reject buttons or a reset button, depending on the request's flags. Button taps
 * go back to the hosting FriendRequestsActivity, which must be the activity passed in. A photo tap
 * opens UserProfileActivity. One shared timestamp lets through at most one tap per second across
 * the whole list.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.FriendRequestItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class FriendRequestsAdapter extends BaseAdapter {
	private Activity activity;
	private FriendRequestItem[] friendRequestItems;
	/**
	 * Per instance, so each adapter uses the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
	/**
	 * Time of the last accepted tap, shared by every button of every row; a tap less than 1000 ms
	 * after it is dropped. Example: accept at 5000 ms, then reject at 5600 ms is ignored, while a
	 * tap at 6000 ms goes through because 6000 - 5000 is not below 1000.
	 */
	private long mLastClickTime = 0;
	
    /**
     * Caches the activity's inflater and builds one option set for every row: the same placeholder
     * while loading, for an empty URL and on failure, with memory and disc caching and RGB_565
     * bitmaps.
     */
    public FriendRequestsAdapter(Activity a, FriendRequestItem[] f) {
		activity = a;
		friendRequestItems = f;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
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
     * Keeps a reference to the caller's array; notifyDataSetChanged makes the list call getCount
     * and getView again.
     */
    public void refill(FriendRequestItem[] f) {
    	friendRequestItems = f;
    	notifyDataSetChanged();
    }

	public int getCount() {
		if (friendRequestItems == null) return 0;
    	return friendRequestItems.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The row may be recycled from another position, so every visibility, text, color and listener
     * is set again here. Each listener captures index, so a reused row acts on its new request.
     */
    public View getView(final int index, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
        	vi = inflater.inflate(R.layout.friend_request_item, null);
        }
        
        // Resets the recycled row: the outer frame ends visible, while the reset button and the
        // accept/reject group both end hidden, whatever a previous binding showed.
        vi.setBackgroundColor(Color.parseColor("#323232"));
        ((FrameLayout)vi.findViewById(R.id.acceptRejectReset)).setVisibility(View.VISIBLE);
        ((LinearLayout)vi.findViewById(R.id.acceptReject)).setVisibility(View.VISIBLE);
        ((Button)vi.findViewById(R.id.reset)).setVisibility(View.GONE);
        ((LinearLayout)vi.findViewById(R.id.acceptReject)).setVisibility(View.GONE);

        // Flags "0" shows accept and reject, "2" shows only reset, and any other value leaves both
        // hidden; a null flags value throws NullPointerException.
        if (friendRequestItems[index].flags.equals("0")) {
        	((LinearLayout)vi.findViewById(R.id.acceptReject)).setVisibility(View.VISIBLE);
        } else if (friendRequestItems[index].flags.equals("2")) {
        	((Button)vi.findViewById(R.id.reset)).setVisibility(View.VISIBLE);
        }
        
        ((TextView)vi.findViewById(R.id.senderName)).setText(StringEscapeUtils.unescapeHtml4(friendRequestItems[index].dname));
        
        // If HTML unescaping throws, the raw comment is shown instead, so one bad comment does not
        // break the row.
        String comment = "";
        try {
        	comment = StringEscapeUtils.unescapeHtml4(friendRequestItems[index].comment);
        } catch (Exception e) {
        	Log.e("utf8", "conversion", e);
            comment = friendRequestItems[index].comment;
        }
        ((TextView)vi.findViewById(R.id.subject)).setText(comment);
        ((TextView)vi.findViewById(R.id.messageTime)).setText(friendRequestItems[index].date_sent);
        ((TextView)vi.findViewById(R.id.messageId)).setText(friendRequestItems[index].id);
        
        // A null or empty color falls back to FFFFFF. Any other value must be hex digits that
        // Color.parseColor accepts after a leading #, or it throws IllegalArgumentException.
        String color = friendRequestItems[index].lclass_color;
        if (color == null || color.length() == 0) color = "FFFFFF";
        ((TextView)vi.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#" + color));
        
		// A path that does not start with http is treated as relative and prefixed with the site's
		// base address; a null photo_url throws here.
		String imageUrl = friendRequestItems[index].photo_url;
        if (!imageUrl.startsWith("http")) imageUrl = "https://social.example" + imageUrl;
        if (imageLoader==null) { imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance(); imageLoader.init(ImageLoaderConfiguration.createDefault(activity)); }
        imageLoader.displayImage(imageUrl, (ImageButton)vi.findViewById(R.id.image), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On an out-of-memory failure, both the memory and disc caches are emptied; other
                // failure types only show the failure placeholder set in options.
                switch(failReason.getType()) {
                case OUT_OF_MEMORY:
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiscCache();
                    break;
                }
            }
        });
        
        
        // Accept sends "1", reject "0" and reset "2", each with the sender's user_id_from, to
        // FriendRequestsActivity.acceptRejectReset. The cast throws ClassCastException if the
        // adapter was given another activity.
        Button buttonPositive = (Button) vi.findViewById(R.id.accept);
        buttonPositive.setOnTouchListener(new ButtonOnTouch(buttonPositive));
    	buttonPositive.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The check runs before the update, so an ignored tap does not extend the wait.
    			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();

				((FriendRequestsActivity)activity).acceptRejectReset("1", friendRequestItems[index].user_id_from);
    		}
    	});
        
    	Button buttonNegative = (Button) vi.findViewById(R.id.reject);
        buttonNegative.setOnTouchListener(new ButtonOnTouch(buttonNegative));
    	buttonNegative.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();

    			((FriendRequestsActivity)activity).acceptRejectReset("0", friendRequestItems[index].user_id_from);
    		}
    	});
    	
        Button buttonNeutral = (Button) vi.findViewById(R.id.reset);
        buttonNeutral.setOnTouchListener(new ButtonOnTouch(buttonNeutral));
    	buttonNeutral.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();

    			((FriendRequestsActivity)activity).acceptRejectReset("2", friendRequestItems[index].user_id_from);
    		}
    	});    	

		ImageButton userImage = (ImageButton) vi.findViewById(R.id.image);
		userImage.setOnTouchListener(new ButtonOnTouchHighlighter(userImage));
		userImage.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();

    			// Passes the sender's id, name, raw color and photo URL as extras; the URL is the
    			// stored value, not the prefixed one built above.
    			Intent showUserProfile = new Intent(activity, UserProfileActivity.class);
        		showUserProfile.putExtra("userId", friendRequestItems[index].user_id_from);
        		showUserProfile.putExtra("userName", friendRequestItems[index].dname);
        		showUserProfile.putExtra("userColor", friendRequestItems[index].lclass_color);
        		showUserProfile.putExtra("userImageUrl", friendRequestItems[index].photo_url);
        		activity.startActivity(showUserProfile);
    		}
    	});

        
        return vi;
    }
}
