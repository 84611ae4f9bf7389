/*
 * Binds an array of friend entries to friend_grid_item cells and sends taps on each cell back to
 * its host. The host must be a FamilyActivity, because every tap handler and the tab check cast to
 * it. getView sets the name, id, colour, rank badge, photo count, online and boosted marks and the
 * like and rate icons, then loads the photo through the shared image loader. The like, rate and
 * photo handlers pass only the cell's position, and all of them share one mLastClickTime, so any
 * accepted tap blocks every other tap in the adapter for one second.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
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
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FamilyAdapter extends BaseAdapter {
	private Activity activity;
 
	private FriendItem[] friendItems;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	/**
	 * Elapsed-realtime of the last accepted tap on any cell's like, rate or photo handler; starts
	 * at 0.
	 */
	private long mLastClickTime = 0;
	/**
	 * Per adapter instance, taken from its activity.
	 */
	private LayoutInflater inflater=null;
	
	public FamilyAdapter(Activity a, FriendItem[] _friendItems) {
        activity = a;
        friendItems = _friendItems;

        // Uses this activity's inflater.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }
	
	public void refill(FriendItem[] _friendItems)
	{
		friendItems = _friendItems;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Unlike DailyBonusAdapter, every entry gets a cell; null data gives zero.
		if(friendItems == null) return 0;
		return friendItems.length;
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
	public View getView(final int imagePosition, View convertView, ViewGroup parent) {
		// Recycled cells keep the previous entry's state, so every visibility, colour, icon and
		// listener below is set on each bind, not only for new cells.
		View gridItem = convertView;
        if (convertView == null)
        	gridItem = inflater.inflate(R.layout.friend_grid_item, null);
        
        String img;
        
        String friendName = "";
        String userId = friendItems[imagePosition].user_id;
        
        friendName = friendItems[imagePosition].dname;
        ((TextView) gridItem.findViewById(R.id.friendName)).setText(friendName);
        ((TextView) gridItem.findViewById(R.id.friendId)).setText(userId);
        
        String colorHex = friendItems[imagePosition].lclass_color;
        // A missing colour falls back to white. The value must be hex digits without '#', e.g.
        // "FF8800" parses as "#FF8800", and Color.parseColor throws IllegalArgumentException for
        // anything it cannot read. The same colour tints the name and fills the friendColor strip.
        if(colorHex == null)
        	colorHex = "FFFFFF";
        
        ((TextView) gridItem.findViewById(R.id.friendName)).setTextColor(Color.parseColor("#"+colorHex));
        ((TextView) gridItem.findViewById(R.id.friendColor)).setBackgroundColor(Color.parseColor("#"+colorHex));
        
        ((TextView) gridItem.findViewById(R.id.topFriend)).setVisibility(View.GONE);
        
        // The badge was hidden just above, so a recycled cell never shows a stale rank. It shows
        // only for a non-empty istopfriend while FamilyActivity reports tab 0, and it displays
        // position+1, so the first cell reads "1".
        String topFriendPosition = friendItems[imagePosition].istopfriend;
        if(topFriendPosition != null && topFriendPosition.length() > 0 && ((FamilyActivity)activity).getSelectedTab() == 0)
        {
        	((TextView) gridItem.findViewById(R.id.topFriend)).setVisibility(View.VISIBLE);
        	((TextView) gridItem.findViewById(R.id.topFriend)).setText(""+(imagePosition+1));
        }
        
        ((TextView) gridItem.findViewById(R.id.friendPhotoCount)).setText(friendItems[imagePosition].photo_count);
        
        ((ImageView) gridItem.findViewById(R.id.online)).setVisibility(View.GONE);
        // The online and boosted markers follow the same hide-then-show pattern, driven by the
        // entry's boolean flags.
        if(friendItems[imagePosition].isonline)
        	((ImageView) gridItem.findViewById(R.id.online)).setVisibility(View.VISIBLE);
        	
        ((ImageView) gridItem.findViewById(R.id.boosted)).setVisibility(View.GONE);
        if(friendItems[imagePosition].boosted)
        	((ImageView) gridItem.findViewById(R.id.boosted)).setVisibility(View.VISIBLE);
        
    	img = friendItems[imagePosition].photo_url;
    	// Relative photo paths get the site's base address prepended, as in DailyBonusAdapter.
    	if(!img.startsWith("http"))
			img = "https://dorvitra.com" + img;
    	
    	// String.replace removes every "tn_" occurrence, not only the first, e.g. "/p/tn_7.jpg"
    	// becomes "/p/7.jpg".
    	img = img.replace("tn_", "");
    	
		if(imageLoader==null){
	        imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
	    }
	    // Loads into friendImg with the constructor's options; on an out-of-memory failure the
	    // listener clears both caches, and other failures keep the fail placeholder.
	    imageLoader.displayImage(img, (ImageView)gridItem.findViewById(R.id.friendImg), options, new SimpleImageLoadingListener() {
	 	   @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	 	       switch (failReason.getType()) {
	 	           case IO_ERROR:
	 	               break;
	 	           case DECODING_ERROR:
	 	               break;
	 	           case NETWORK_DENIED:
	 	               break;
	 	           case OUT_OF_MEMORY:
	 	        	   imageLoader.clearMemoryCache();
	 	        	   imageLoader.clearDiscCache();
	 	               break;
	 	           case UNKNOWN:
	 	               break;
	 	       }
	 	   }
	 	   
	 	});
	    
	    final ImageButton likeUser = ((ImageButton) gridItem.findViewById(R.id.likeUser));
	    // Only the exact string "1" counts as liked; "0", an empty string or any other value shows
	    // the plain like icon.
	    if(friendItems[imagePosition].isliked.equals("1"))
	    	((ImageButton) gridItem.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
	    else
	    	((ImageButton) gridItem.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
    	
    	// israted must be a decimal integer string, since Integer.parseInt throws
    	// NumberFormatException otherwise; any value above zero shows the rated icon.
    	if(Integer.parseInt(friendItems[imagePosition].israted) > 0)
	    	((ImageButton) gridItem.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
	    else
	    	((ImageButton) gridItem.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
    	
    	final ImageButton rateUser = ((ImageButton) gridItem.findViewById(R.id.rateUser));
        // Each button gets its own ButtonOnTouchHighlighter, and the final likeUser and rateUser
        // references are passed to FamilyActivity along with the position.
        likeUser.setOnTouchListener(new ButtonOnTouchHighlighter(likeUser));
        likeUser.setOnClickListener(new View.OnClickListener() {
        	@Override public void onClick(View v) {
        		// A tap less than 1000 ms after the last accepted one is dropped. With a like
        		// accepted at 5000 ms, a rate tap at 5600 is ignored, and one at 6000 passes
        		// because 6000-5000 is not below 1000. Only accepted taps move the timestamp.
        		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
        	        return;
        	    }
        	    mLastClickTime = SystemClock.elapsedRealtime();
                ((FamilyActivity)activity).likeUser(imagePosition,likeUser);
            }
        });
        rateUser.setOnTouchListener(new ButtonOnTouchHighlighter(rateUser));
        rateUser.setOnClickListener(new View.OnClickListener() {
        	@Override public void onClick(View v) {
        		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
        	        return;
        	    }
        	    mLastClickTime = SystemClock.elapsedRealtime();
                ((FamilyActivity)activity).rateUser(imagePosition,rateUser);
            }
        });
        
        ((ImageView) gridItem.findViewById(R.id.friendImg)).setOnClickListener(new View.OnClickListener() {
        	// Tapping the photo asks FamilyActivity for this friend's options, under the same
        	// shared one-second throttle.
        	@Override public void onClick(View v) {
        		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
        	        return;
        	    }
        	    mLastClickTime = SystemClock.elapsedRealtime();
                ((FamilyActivity)activity).showFriendOptions(imagePosition);
            }
        });
        
	    return gridItem;
	}

}
