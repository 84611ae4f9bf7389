/*
 * Binds an array of FriendItem records to cells of a grid hosted by FriendsActivity. refill swaps
 * the array and redraws. getView fills each recycled or new cell with the friend's name, id,
 * color, photo count, online and boosted badges, a top-friend rank, the photo, and like and rate
 * icons chosen from the item's state. Taps on like, rate and the photo are handed back to
 * FriendsActivity with the cell position, and all of them share one 1000 ms tap guard.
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FriendsAdapter extends BaseAdapter {
	private Activity activity;
	private FriendItem[] friendItems;
	/**
	 * Per instance; set by the constructor.
	 */
	private LayoutInflater inflater = null;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
	/**
	 * Last accepted tap time for the whole grid. Any tap less than 1000 ms after it is dropped
	 * before reaching FriendsActivity, and a dropped tap does not reset it.
	 */
	private long mLastClickTime = 0;
	
    public FriendsAdapter(Activity a, FriendItem[] f) {
		activity = a;
		friendItems = f;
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
     * Stores the given array and asks the grid to rebind every visible cell.
     */
    public void refill(FriendItem[] f) {
    	friendItems = f;
    	notifyDataSetChanged();
    }
    
	public int getCount() {
		// A null array shows an empty grid.
		if (friendItems == null) return 0;
    	return friendItems.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each badge is first set to GONE and then shown only when its condition holds, because a
     * recycled cell keeps whatever the previous position set.
     */
    public View getView(final int imagePosition, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.friend_grid_item, null);
        }
        ((TextView)vi.findViewById(R.id.friendName)).setText(friendItems[imagePosition].dname);
        ((TextView)vi.findViewById(R.id.friendId)).setText(friendItems[imagePosition].user_id);
        // A null color becomes FFFFFF; the same value tints the name text and fills the color
        // strip.
        String lclass_color = (friendItems[imagePosition].lclass_color!=null) ? friendItems[imagePosition].lclass_color : "FFFFFF";
        ((TextView)vi.findViewById(R.id.friendName)).setTextColor(Color.parseColor("#" + lclass_color));
        ((TextView)vi.findViewById(R.id.friendColor)).setBackgroundColor(Color.parseColor("#" + lclass_color));
        
        ((TextView)vi.findViewById(R.id.topFriend)).setVisibility(View.GONE);
        String istopfriend = friendItems[imagePosition].istopfriend;
        // The rank appears only for top friends, and only while the activity's tab 0 is selected.
        // It is the 1-based position, so the first cell shows 1.
        if (istopfriend!=null && istopfriend.length()>0 && ((FriendsActivity)activity).getSelectedTab()==0) {
        	((TextView)vi.findViewById(R.id.topFriend)).setVisibility(View.VISIBLE);
        	((TextView)vi.findViewById(R.id.topFriend)).setText(""+(imagePosition+1));
        }
        
        ((TextView)vi.findViewById(R.id.friendPhotoCount)).setText(friendItems[imagePosition].photo_count);
        
        ((ImageView)vi.findViewById(R.id.online)).setVisibility(View.GONE);
        if (friendItems[imagePosition].isonline) ((ImageView)vi.findViewById(R.id.online)).setVisibility(View.VISIBLE);
        
        ((ImageView)vi.findViewById(R.id.boosted)).setVisibility(View.GONE);
        if (friendItems[imagePosition].boosted) ((ImageView)vi.findViewById(R.id.boosted)).setVisibility(View.VISIBLE);
        
        String imageUrl = friendItems[imagePosition].photo_url;
        // A relative path gets the site's base address. Then every "tn_" substring is removed, so
        // a path ending in tn_a.jpg loads a.jpg.
        if (!imageUrl.startsWith("http")) imageUrl = "https://social.example" + imageUrl;
        imageUrl = imageUrl.replace("tn_", "");
        if (imageLoader==null) { imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance(); imageLoader.init(ImageLoaderConfiguration.createDefault(activity)); }

        imageLoader.displayImage(imageUrl, (ImageView)vi.findViewById(R.id.friendImg), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch(failReason.getType()) {
                case OUT_OF_MEMORY:
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiscCache();
                    break;
                }
            }
        });
        
		// isliked must equal "1" for the liked icon; any other non-null value shows the plain
		// icon.
		if (friendItems[imagePosition].isliked.equals("1")) ((ImageButton)vi.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
		else ((ImageButton)vi.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
		
		// israted is parsed as an integer, so it must be numeric or parseInt throws
		// NumberFormatException; a value of 0 or less shows the unrated icon.
		if (Integer.parseInt(friendItems[imagePosition].israted)>0) ((ImageButton)vi.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
		else ((ImageButton)vi.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
		
		// Passes the cell position and this button itself to FriendsActivity.likeUser; rateUser
		// below follows the same pattern.
		final ImageButton likeUser = ((ImageButton)vi.findViewById(R.id.likeUser));
		likeUser.setOnTouchListener(new ButtonOnTouchHighlighter(likeUser));
		likeUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();
				
				((FriendsActivity)activity).likeUser(imagePosition, likeUser);
			}
		});
        
		final ImageButton rateUser = (ImageButton)vi.findViewById(R.id.rateUser);
		rateUser.setOnTouchListener(new ButtonOnTouchHighlighter(rateUser));
		rateUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();
				
				((FriendsActivity)activity).rateUser(imagePosition, rateUser);
			}
		});
		
		
		((ImageView)vi.findViewById(R.id.friendImg)).setOnClickListener(new View.OnClickListener() {
			// Tapping the photo asks FriendsActivity to show options for this position.
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();
				
				((FriendsActivity)activity).showFriendOptions(imagePosition);
			}
		});
		
        return vi;
    }
}
