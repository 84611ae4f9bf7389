/*
 * Binds an array of RecentAchieversItem entries to list rows. Each row, new or recycled, gets the
 * user's unescaped display name, status, like and rate icons, online marker, name color and a
 * photo loaded asynchronously through the shared Universal Image Loader. The constructor builds
 * the display options once, and refill swaps the array and redraws. Tapping the photo, name or
 * status opens UserProfileActivity with that row's user data. The like and rate buttons hand the
 * row position back to the hosting activity. All click handlers share one timestamp, so a tap
 * within a second of the last accepted tap on any row is ignored.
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
import com.dorvitra.mobile.siteObjects.RecentAchieversItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class RecentAchieversAdapter extends BaseAdapter {

	/**
	 * Elapsed-realtime of the last accepted click; one value serves every row and button, so the
	 * one-second debounce applies across the whole adapter.
	 */
	private long mLastClickTime = 0;
    protected ImageLoader imageLoader;
        
	private Activity activity;
	private LayoutInflater inflater = null;
	
    private RecentAchieversItem[] recentAchieversItems;
    
    DisplayImageOptions options;
	
    public RecentAchieversAdapter(Activity a, RecentAchieversItem[] items) {      
        activity = a;
        recentAchieversItems = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader=ImageLoader.getInstance();

        // One stub drawable covers loading, an empty URI and failure; images are cached in memory
        // and on disk, decoded as RGB_565 and scaled to the target view size.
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
     * Replaces the backing array reference and notifies the list, so getCount and getView run
     * again against the new items; passing null empties the list.
     */
    public void refill(RecentAchieversItem[] items) {
    	recentAchieversItems = items;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
    	// A null array counts as zero rows, so nothing is bound until refill supplies items.
    	return (recentAchieversItems == null) ? 0 : recentAchieversItems.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow array order and change when refill
        // reorders the items.
        return position;
    }

    @Override
    public View getView(final int imagePosition, View convertView, final ViewGroup parent) {
    	
    	// A recycled row is reused as is; every piece of view state below is set unconditionally,
    	// so nothing from the previously bound user carries over.
    	final View rowView = (convertView == null) ? inflater.inflate(R.layout.recent_achievers_item, null) : convertView;
    	rowView.setBackgroundColor(Color.parseColor("#323232"));
    	
        final TextView senderName = (TextView) rowView.findViewById(R.id.senderName);        
    	senderName.setText(StringEscapeUtils.unescapeHtml4(recentAchieversItems[imagePosition].dname));
        
    	final TextView status = (TextView)rowView.findViewById(R.id.subject);
        status.setText(recentAchieversItems[imagePosition].status);
        
        final ImageButton likeButton = ((ImageButton)rowView.findViewById(R.id.like));
		// Default icons are set first because a recycled row may still show another user's liked
		// or rated icon.
		likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
        final ImageButton rateButton = ((ImageButton)rowView.findViewById(R.id.rate)); 
		rateButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
		
		rowView.findViewById(R.id.like).setEnabled(true);
		rowView.findViewById(R.id.rate).setEnabled(true);
		// isliked is a string flag; only exactly "1" shows the liked icon.
		if (recentAchieversItems[imagePosition].isliked.equals("1"))
		{
			((ImageButton)rowView.findViewById(R.id.like)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
		}
		// israted is parsed as an integer; any positive value, e.g. "2", shows the rated icon,
		// while "0" keeps the default.
		if (Integer.parseInt(recentAchieversItems[imagePosition].israted) > 0)
		{
			((ImageButton)rowView.findViewById(R.id.rate)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
		}
		
		((ImageView)rowView.findViewById(R.id.online)).setVisibility(View.GONE);
		// The marker was hidden just above and is shown only for online users, so a recycled row
		// never keeps a stale marker.
		if (recentAchieversItems[imagePosition].isonline == true)
		{
			((ImageView)rowView.findViewById(R.id.online)).setVisibility(View.VISIBLE);				
		}
		
		String color = recentAchieversItems[imagePosition].lclass_color; 
		// The color is stored without the leading '#'; null or empty falls back to FFFFFF, and
		// e.g. "FF8800" becomes "#FF8800".
		if ((color == null) || (color.length() == 0)) color = "FFFFFF";
		senderName.setTextColor(Color.parseColor("#" + color));
		
        String imageUrl;
        imageUrl = recentAchieversItems[imagePosition].photo_url;  
        
        // Relative photo paths are resolved against the site root
        if (imageUrl != null && !imageUrl.startsWith("http")) imageUrl = "https://site.example" + imageUrl;
        // If the loader field is null, the singleton is fetched and initialized with the default
        // configuration before use.
        if (imageLoader == null) {
    		imageLoader = ImageLoader.getInstance();
    		imageLoader.init(ImageLoaderConfiguration.createDefault(activity)); 
        } 
        // Loads asynchronously into the photo button; a null URL shows the empty-URI stub from
        // options.
        imageLoader.displayImage(imageUrl, ((ImageButton)rowView.findViewById(R.id.image)), options, new SimpleImageLoadingListener() {
        		@Override
        		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    		switch (failReason.getType()) {
			            case OUT_OF_MEMORY:
			            	// Free cached images so later loads have a chance to succeed
			            	imageLoader.clearMemoryCache();
		                	imageLoader.clearDiscCache();
			                break;       
			            default:
		    		}	
		    	}
		});		

        // Captured at bind time so the profile listeners use this row's item; rebinding a recycled
        // row installs new listeners.
        final RecentAchieversItem item = recentAchieversItems[imagePosition];
	    ((ImageButton)rowView.findViewById(R.id.image)).setFocusable(false);
	    ((ImageButton)rowView.findViewById(R.id.image)).setFocusableInTouchMode(false);
	    ((ImageButton)rowView.findViewById(R.id.image)).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // Drops taps within 1000 ms of the last accepted one: with the last at 5000, a
				  // tap at 5600 is ignored and one at 6000 passes, since 1000 is not below 1000.
				  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					  return;
				  }
				  mLastClickTime = SystemClock.elapsedRealtime();
                  // The extras carry the raw name, not the unescaped text shown, plus the raw
                  // color and photo path.
                  Intent i = new Intent(activity, UserProfileActivity.class);
                  i.putExtra("userId", item.user_id);
                  i.putExtra("userName", item.dname);
                  i.putExtra("userColor", item.lclass_color);
                  i.putExtra("userImageUrl", item.photo_url);
                  activity.startActivity(i);
			  }
	    });

	    ((TextView)rowView.findViewById(R.id.senderName)).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					  return;
				  }
				  mLastClickTime = SystemClock.elapsedRealtime();
                  Intent i = new Intent(activity, UserProfileActivity.class);
                  i.putExtra("userId", item.user_id);
                  i.putExtra("userName", item.dname);
                  i.putExtra("userColor", item.lclass_color);
                  i.putExtra("userImageUrl", item.photo_url);
                  activity.startActivity(i);
			  }
	    });       
	    ((TextView)rowView.findViewById(R.id.subject)).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					  return;
				  }
				  mLastClickTime = SystemClock.elapsedRealtime();
                  Intent i = new Intent(activity, UserProfileActivity.class);
                  i.putExtra("userId", item.user_id);
                  i.putExtra("userName", item.dname);
                  i.putExtra("userColor", item.lclass_color);
                  i.putExtra("userImageUrl", item.photo_url);
                  activity.startActivity(i);
			  }
	    });
	    
	    likeButton.setOnTouchListener(new ButtonOnTouchHighlighter(likeButton));
	    likeButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // The position and button go to the hosting activity; the cast throws
				  // ClassCastException if the activity is not a RecentAchieversActivity.
				  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					  return;
				  }
				  mLastClickTime = SystemClock.elapsedRealtime();
				  ((RecentAchieversActivity)activity).likeUser(imagePosition, likeButton);
			  }
	    });
	    rateButton.setOnTouchListener(new ButtonOnTouchHighlighter(rateButton));
	    rateButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					  return;
				  }
				  mLastClickTime = SystemClock.elapsedRealtime();
				  ((RecentAchieversActivity)activity).rateUser(imagePosition, rateButton);
			  }
	    });

	    return rowView;
    }

}
