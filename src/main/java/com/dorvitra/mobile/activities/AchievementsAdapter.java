/*
 * Fills list rows from an array of achievement items with points, name, HTML description, a status
 * area and two images loaded through the shared Universal Image Loader. Each row shows at most one
 * of three things, in this order of priority: completion date, progress count or help button. Taps
 * on the help button, the name or the description call into the host activity, so that activity
 * must be an AchievementsActivity or the cast throws. All click handlers share one timestamp, so
 * any tap within 1000 ms of the last accepted tap anywhere in the list is ignored.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AchievementsItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AchievementsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Per instance, so each adapter holds an inflater from its own activity.
	 */
	private LayoutInflater inflater=null;
	
	private AchievementsItem[] levelupItems;
	/**
	 * Time of the last accepted click, in SystemClock.elapsedRealtime milliseconds. Every row's
	 * listeners read and write it, and it starts at 0.
	 */
	private long mLastClickTime = 0;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
	public AchievementsAdapter(Activity a, AchievementsItem[] data) {
	
		activity = a;
		levelupItems = data;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		imageLoader = ImageLoader.getInstance();
				
		// The loading, empty-URI and failure cases all show the same placeholder. RGB_565 stores
		// two bytes per pixel instead of four, which halves bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.emptyimage) // resource or drawable
		.showImageForEmptyUri(R.drawable.emptyimage) // resource or drawable
		.showImageOnFail(R.drawable.emptyimage) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
	}
	
	/**
	 * Replaces the array reference and redraws. Passing null makes getCount return 0, which gives
	 * an empty list.
	 */
	public void refill(AchievementsItem[] data) {
		levelupItems = data;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		if (levelupItems == null) return 0;
		return levelupItems.length;
	}

	/**
	 * Returns the position itself rather than the item, and getItemId does the same.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The list may hand back a recycled row, so every piece of view state below is set on each
		// call instead of being left over from the item shown before.
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.achievement_item_old, null);

		// Show either help link and/or time of completion
		
		((TextView)vi.findViewById(R.id.pts)).setText(levelupItems[position].pts + "ap");
		((TextView)vi.findViewById(R.id.name)).setText(levelupItems[position].name);
		((TextView)vi.findViewById(R.id.desc)).setText(Html.fromHtml(levelupItems[position].desc));
		
		((FrameLayout)vi.findViewById(R.id.frameLayout1)).setVisibility(View.GONE);
		
		((TextView)vi.findViewById(R.id.completed)).setVisibility(View.GONE);
		// The status frame, the completed text and the button all start hidden, so a recycled row
		// never keeps the status of its previous item.
		Button b = (Button)vi.findViewById(R.id.completeNow);
		b.setVisibility(View.GONE);
		
		// A non-empty completed_date wins, then req_id, which shows progress such as "3 / 10",
		// then help text. An item with both a date and help text shows only the date. These
		// strings must be non-null or length() throws.
		if (levelupItems[position].completed_date.length() > 0) {
			((FrameLayout)vi.findViewById(R.id.frameLayout1)).setVisibility(View.VISIBLE);
			((TextView)vi.findViewById(R.id.completed)).setVisibility(View.VISIBLE);
			b.setVisibility(View.GONE);
			((TextView)vi.findViewById(R.id.completed)).setText(levelupItems[position].completed_date);
		} else if (levelupItems[position].req_id.length() > 0) {
			((FrameLayout)vi.findViewById(R.id.frameLayout1)).setVisibility(View.VISIBLE);
			((TextView)vi.findViewById(R.id.completed)).setVisibility(View.VISIBLE);
			b.setVisibility(View.GONE);
			((TextView)vi.findViewById(R.id.completed)).setText(levelupItems[position].progress_completed + " / " + levelupItems[position].progress_required);
		} else if (levelupItems[position].help.length() > 0) {
			((FrameLayout)vi.findViewById(R.id.frameLayout1)).setVisibility(View.VISIBLE);
			((TextView)vi.findViewById(R.id.completed)).setVisibility(View.GONE);
			b.setVisibility(View.VISIBLE);
			b.setText(levelupItems[position].help);
			
			// The help text is matched exactly against fixed labels to choose which host action
			// the button opens. Any other text hides the button again in the final else.
			if (levelupItems[position].help.equals("Bling Shop")) {
				b.setVisibility(View.VISIBLE);
				b.setOnTouchListener(new ButtonOnTouch(b));
				// Each bind sets a new listener that replaces the old one, so a recycled button
				// runs the action for its current item.
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View args0) {

						// preventing double clicks, using threshold of 1000 ms
				        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				            // Taps less than 1000 ms after the last accepted one are dropped. For
				            // example, if a tap is accepted at 5000, a tap at 5800 is ignored and
				            // a tap at 6000 goes through.
				            return;
				        }
				        mLastClickTime = SystemClock.elapsedRealtime();

						((AchievementsActivity)activity).openBlingShop();
						
				    }
				});
				
			} else if (levelupItems[position].help.equals("Send a Round")) {
				b.setVisibility(View.VISIBLE);
				b.setOnTouchListener(new ButtonOnTouch(b));
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View args0) {

						// preventing double clicks, using threshold of 1000 ms
				        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				            return;
				        }
				        mLastClickTime = SystemClock.elapsedRealtime();
				        
						((AchievementsActivity)activity).openRounds();
						
				    }
				});
			} else if ((levelupItems[position].help.equals("Online Members")) || (levelupItems[position].help.equals("Who's Online"))) {
				b.setVisibility(View.VISIBLE);
				b.setOnTouchListener(new ButtonOnTouch(b));
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View args0) {

						// preventing double clicks, using threshold of 1000 ms
				        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				            return;
				        }
				        mLastClickTime = SystemClock.elapsedRealtime();
				        
						((AchievementsActivity)activity).openOnlineMembers();
						
				    }
				});
				
			} else if (levelupItems[position].help.equals("Purchase Credits!")) {
				b.setVisibility(View.VISIBLE);
				b.setOnTouchListener(new ButtonOnTouch(b));
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View args0) {

						// preventing double clicks, using threshold of 1000 ms
				        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				            return;
				        }
				        mLastClickTime = SystemClock.elapsedRealtime();
				        
						((AchievementsActivity)activity).purchaseCredits();
						
				    }
				});
				
			} else {
				b.setVisibility(View.GONE);
			}
		}
		
		// Rarity frame and trophy images
		
		String imgUrl = levelupItems[position].rarity;
		// A relative path gets the site's base address put in front of it. A value that already
		// starts with "http" is used as it is.
		if (!imgUrl.startsWith("http")) {
			imgUrl = "https://social-site.example" + imgUrl;
		}
        
        // If the field is null, the singleton is fetched and initialised with default settings
        // before it is used.
        if (imageLoader == null) {
        	imageLoader = ImageLoader.getInstance();
     		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        } 
          
        imageLoader.displayImage(imgUrl, (ImageView)vi.findViewById(R.id.rarity), options, new SimpleImageLoadingListener(){
        
        	@Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // An out-of-memory failure empties both the memory cache and the disc cache to
                    // free space. Any other failure type only leaves the failure placeholder set
                    // in options.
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
		
		((ImageView)vi.findViewById(R.id.trophy)).setVisibility(View.GONE);
		// The trophy view, hidden above, becomes visible only when the item has a non-empty trophy
		// path. The path must be non-null.
		String imgUrl2 = levelupItems[position].trophy;
		if (imgUrl2.length() > 0) {
			((ImageView)vi.findViewById(R.id.trophy)).setVisibility(View.VISIBLE);
			
			if (!imgUrl2.startsWith("http")) {
				imgUrl2 = "https://social-site.example" + imgUrl2;
			}
			
			if (imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
			} 
		    
			imageLoader.displayImage(imgUrl2, (ImageView)vi.findViewById(R.id.trophy), options, new SimpleImageLoadingListener(){
		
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
		}
		
		((TextView)vi.findViewById(R.id.name)).setOnClickListener(new View.OnClickListener() {

			// A tap on the name or the description opens recent achievers for this row's position.
			// It is throttled by the same shared timestamp as the help button.
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        
				((AchievementsActivity)activity).openRecentAchievers(position);
				
			}
			
		});
		
		((TextView)vi.findViewById(R.id.desc)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				
		        ((AchievementsActivity)activity).openRecentAchievers(position);
				
			}
			
		});
		
		return vi;
		
	}
	
}
