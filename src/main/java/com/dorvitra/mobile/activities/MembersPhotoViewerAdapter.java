/*
 * Builds the pages of a ViewPager that shows one member per page, taken from a MemberItem array.
 * For each position, instantiateItem inflates a fresh page and fills it from that member's fields
 * and from the signed-in user's state held in the static Server class. It then wires buttons that
 * log a tracking event on a background thread and either open another activity or call back into
 * the hosting MembersActivity. Images load through the Universal Image Loader singleton, using the
 * two option sets built in the constructor, and through Glide. All pages and buttons share one
 * click timestamp, so a tap anywhere suppresses further taps for one second.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.MemberItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;

import pl.droidsonroids.gif.GifTextView;

/**
 * PagerAdapter contract as used here: the object returned for a position is the page view itself,
 * so adding, matching and removing pages all work on that same View.
 */
public class MembersPhotoViewerAdapter extends PagerAdapter {
	private Activity activity;
	private MemberItem[] memberItems;
	private LayoutInflater inflater = null;
    /**
     * ImageLoader.getInstance() returns a process-wide singleton, so the cache clearing done in
     * the failure listeners below empties the caches for every screen that uses the loader, not
     * just this pager.
     */
    protected ImageLoader imageLoader;
    
    /**
     * Reassigned each time a page is instantiated, so it only ever refers to the adapter of the
     * most recently built page's grid.
     */
    private SendBlingAdapter sendBlingAdapter;
    private SendDrinksAdapter sendDrinksAdapter;

    /**
     * options is used for the member photo and the powerup icons; dummyOptions is used only for
     * the game background, which differ only in the placeholder drawable they show.
     */
    DisplayImageOptions options;
    DisplayImageOptions dummyOptions;
    
    /**
     * One timestamp shared by every listener on every page. A tap at elapsed time 5000 ms blocks a
     * second tap at 5600 ms on any button of any page; a tap at 6100 ms goes through.
     */
    private long mLastClickTime = 0;
	
	public MembersPhotoViewerAdapter(Activity a, MemberItem[] items) {
        activity = a;
        memberItems = items;
        // This field is set once for each instance. The pages themselves are
        // inflated through the application context's inflater, not this one.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        
	        // The stub, empty-URI and failure cases all show the same drawable. RGB_565 stores 2
	        // bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the cost of
	        // alpha.
	        options = new DisplayImageOptions.Builder()
	        .showStubImage(R.drawable.emptyimage)
	        .showImageForEmptyUri(R.drawable.emptyimage)
	        .showImageOnFail(R.drawable.emptyimage)
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .imageScaleType(ImageScaleType.EXACTLY)        	
	        .build();	        
	        
	        dummyOptions = new DisplayImageOptions.Builder()
	        .showStubImage(R.drawable.dummyimage)
	        .showImageForEmptyUri(R.drawable.dummyimage)
	        .showImageOnFail(R.drawable.dummyimage)
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .imageScaleType(ImageScaleType.EXACTLY)     	
	        .build();	        
    }
	
	/**
	 * Only swaps the array. Because getItemPosition is not overridden, PagerAdapter's default
	 * reports every existing page as unchanged, so pages already built keep their old views and
	 * their listeners keep the old captured item until the pager destroys and recreates them.
	 */
	public void refill(MemberItem[] items) {
		memberItems = items;
		this.notifyDataSetChanged();
	}
 
    @Override
    public int getCount() {
    	// A null array yields zero pages, so the pager never calls instantiateItem and memberItems
    	// is not indexed.
    	int result = 0;
    	if(memberItems == null) {
	    	result = 0;
	    }
	    else {
	    	result = memberItems.length;
	    }
 
        return result;
    }
     
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very View it adds to the
        // container.
        return view == ((View) object);
    }
 
    @Override
    public Object instantiateItem(View container, final int position) {

        // Inflating with a null root means the layout's own root layout_ attributes are not
        // applied; the ViewPager assigns its own layout params when the page is added.
        View layout = (View)((LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.member_photo_item, null);
        ImageButton imgView = (ImageButton) layout.findViewById(R.id.image);
        
        final ProgressBar spinner;
        // Declared final so the anonymous loading listener below can show and hide it.
        spinner = (ProgressBar)layout.findViewById(R.id.loading);       
        
        // has_salute, isliked, photo_count and place must be non-null. They are dereferenced
        // without checks.
        if(memberItems[position].has_salute.equals("")) {
			((ImageView) layout.findViewById(R.id.hasSalute)).setVisibility(View.GONE);
        }
        else {
        	((ImageView) layout.findViewById(R.id.hasSalute)).setVisibility(View.VISIBLE);
        }
        
        ((TextView) layout.findViewById(R.id.photoCount)).setText(" " + memberItems[position].photo_count + " Photos");
        // Sizing goes by string length, not numeric value: "12345" or "1,234" gets 13sp, "999"
        // gets 14sp.
        if(memberItems[position].photo_count.length() >= 5) {
        	((TextView) layout.findViewById(R.id.photoCount)).setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        }
        else {
        	((TextView) layout.findViewById(R.id.photoCount)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }
        ((TextView) layout.findViewById(R.id.memberName)).setText(StringEscapeUtils.unescapeHtml4(memberItems[position].dname));
        // lclass_color is expected as bare hex without '#'. Null or empty falls back to white,
        // e.g. "FF0000" becomes "#FF0000"; a non-hex value makes Color.parseColor throw
        // IllegalArgumentException.
        String colorCode = memberItems[position].lclass_color;
        if(colorCode == null || colorCode.isEmpty()) {
        	colorCode = "FFFFFF";
        }
        ((TextView) layout.findViewById(R.id.memberName)).setTextColor(Color.parseColor("#" + colorCode));
        
        // Only the exact string "1" counts as liked; any other non-null value shows the unliked
        // drawable.
        if(memberItems[position].isliked.equals("1")) {
        	((ImageButton) layout.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
        }
        else {
        	((ImageButton) layout.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
        }
        
        // israted must parse as a decimal integer, since this parse is not wrapped in a try block;
        // any value above zero selects the rated drawable.
        if(Integer.parseInt(memberItems[position].israted) > 0) {
        	((ImageButton) layout.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
        }
        else {
        	((ImageButton) layout.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
        }       
        
        // dob is treated as an age number. Values over 100 and anything unparseable, including
        // null, which makes parseInt throw NumberFormatException, are blanked.
        String age = memberItems[position].dob;
        String location = memberItems[position].place;
        try {
        	if(Integer.parseInt(age) > 100) {
        		age = "";
        	}
        }
        catch (Exception e) {
        	age = "";
        }
        // With both parts the text is joined by a dash, e.g. "27" and "Paris" give "27 - Paris";
        // otherwise they are simply concatenated, so a blank age shows only the place.
        if(age.length() > 0 && location.length() > 0) {
        	((TextView) layout.findViewById(R.id.memberAgeLocation)).setText(age + " - " + location);
        }
        else {
        	((TextView) layout.findViewById(R.id.memberAgeLocation)).setText(age + location + "");
        }

        // A null or empty status leaves the field blank instead of showing a bare prefix.
        String status = memberItems[position].status;
        if(status != null && status.length() > 0) {
        	status = "Status : " + status;
        }
        else {
        	status = "";
        }
        ((TextView) layout.findViewById(R.id.memberStatus)).setText(StringEscapeUtils.unescapeHtml4(status));
        
        // Relative paths are prefixed with the site's base address; a null URL is passed on
        // unchanged and the loader shows the empty-URI drawable from options.
        String imageUrl = memberItems[position].photo_url;
        if (imageUrl != null && !imageUrl.startsWith("http")) {
        	imageUrl = "https://social.example" + imageUrl; 
        }
        
		// The spinner is visible only while this load runs and is hidden on both success and
		// failure.
		imageLoader.displayImage(imageUrl, imgView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Any failure of the main photo, whatever its cause, empties both the memory and
				// the disc cache of the shared loader.
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
				spinner.setVisibility(View.GONE);
			}			
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}			
        });
		
        //reset powerups image
        for(int i = 0; i < 5; i++) {
        	((ImageView) layout.findViewById(activity.getResources().getIdentifier("powerup" + (i + 1), "id", activity.getPackageName()))).setImageResource(0);
        }

        //load powerups
        if(memberItems[position].powerups != null && memberItems[position].powerups.length > 0) {
	        // Powerups fill the slots powerup1 to powerup5 in order. Only the first five are shown,
	        // because a sixth name would resolve to id 0 and findViewById would return null.
	        for(int i = 0; i < memberItems[position].powerups.length && i < 5; i++) {
	    		// Each powerup entry must be non-null; relative paths get the same base-address
	    		// prefix as the photo.
	    		String powerup = memberItems[position].powerups[i];
	    		if (!powerup.startsWith("http")) {
	    			powerup = "https://social.example" + powerup; 
	    		}
	    		// Resolves the slot id from its name at runtime, e.g. index 0 maps to powerup1.
	    		int powerupID = activity.getResources().getIdentifier("powerup" + (i + 1), "id", activity.getPackageName());
	    		((ImageView) layout.findViewById(powerupID)).setVisibility(View.VISIBLE);
	    		
        		// Unlike the main photo, powerup failures clear the caches only when the loader
        		// reports OUT_OF_MEMORY; other failure types are ignored.
        		imageLoader.displayImage(powerup, ((ImageView) layout.findViewById(powerupID)), options, new SimpleImageLoadingListener() {
        			@Override
        			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        				switch (failReason.getType()) {
        				case OUT_OF_MEMORY:
        					imageLoader.clearMemoryCache();
        					imageLoader.clearDiscCache();
        				break;
        				}
        			}
        	    });
	    	}
        }
        else {
	        // A null or empty powerups array hides all five slots.
	        for(int i = 0; i < 5; i++) {
	        	((ImageView) layout.findViewById(activity.getResources().getIdentifier("powerup" + (i+1), "id", activity.getPackageName()))).setVisibility(View.GONE);    
	        }
        }
        
        //reset boosted
        ((ImageView) layout.findViewById(R.id.boosted)).setVisibility(View.GONE);
        // The badge was hidden just above, so it ends visible only when boosted is true.
        if(memberItems[position].boosted == true) {
        	((ImageView) layout.findViewById(R.id.boosted)).setVisibility(View.VISIBLE);
        }
        
        //reset vip
        if(memberItems[position].vipicon == null || memberItems[position].vipicon.equals("")) {
        	((ImageView) layout.findViewById(R.id.vip)).setVisibility(View.GONE);
        }
        else {
        	((ImageView) layout.findViewById(R.id.vip)).setVisibility(View.VISIBLE);
            // A non-empty vipicon gets the base-address prefix when relative before being loaded.
            String vip = memberItems[position].vipicon;
    		if (!vip.startsWith("http")) {
    			vip = "https://social.example" + vip; 
    		}
        	
			// Glide.with(layout) ties the request to that view, so it is managed with the page
			// rather than with the activity.
			Glide.with(layout)
	        .load(vip)
	        .into(((ImageView) layout.findViewById(R.id.vip)));           
        }        
        
        //reset game image
        ((LinearLayout) layout.findViewById(R.id.gameOverlay)).setVisibility(View.GONE);
        // The overlay appears only when the signed-in user has game data, this member's user_id is
        // not in the set of members already played with, and canplay is true; otherwise it stays
        // hidden from the reset above.
        if(Server.getUser().game_data != null && !Server.getHolidayGamesPlayedUsers().contains(memberItems[position].user_id) && memberItems[position].canplay == true) {
        	((LinearLayout) layout.findViewById(R.id.gameOverlay)).setVisibility(View.VISIBLE);
        	
        	((TextView) layout.findViewById(R.id.gameTxt)).setText(Server.getUser().game_data.text);
        	// A non-empty boost_time replaces the plain text set above with two HTML lines, the
        	// game text in white and the remaining boost time in green.
        	if(Server.getUser().game_data.boost_time.length() > 0) {
            	((TextView) layout.findViewById(R.id.gameTxt)).setText(Html.fromHtml("<font color='white'>" + Server.getUser().game_data.text + "</font><br><font color='green'>Boosted! " + Server.getUser().game_data.boost_time + " left!" + "</font>"));
            }
        	
    		((ImageButton) layout.findViewById(R.id.boostBtn)).setVisibility(View.GONE);
    		((TextView) layout.findViewById(R.id.gameTxt)).setVisibility(View.VISIBLE);
        	// When no boost is active, the boost button takes the place of the game text;
        	// otherwise the text shows and the button stays hidden.
        	if(Server.getUser().game_data.boost == false) {
        		((ImageButton) layout.findViewById(R.id.boostBtn)).setVisibility(View.VISIBLE);
        		((TextView) layout.findViewById(R.id.gameTxt)).setVisibility(View.GONE);
        	}
        	
            // btn1, btn2 and bg are dereferenced without null checks, so the game data must carry
            // all three whenever the overlay is shown.
            String btn1 = Server.getUser().game_data.btn1;
    		if (!btn1.startsWith("http")) {
    			btn1 = "https://social.example" + btn1; 
    		}
        	
			Glide.with(layout)
	        .load(btn1)
	        .into(((ImageView) layout.findViewById(R.id.gameBtn1)));             
        	
            String btn2 = Server.getUser().game_data.btn2;
    		if (!btn2.startsWith("http")) {
    			btn2 = "https://social.example" + btn2; 
    		}
        	
			Glide.with(layout)
	        .load(btn2)
	        .into(((ImageView) layout.findViewById(R.id.gameBtn2)));         
        	
			((TextView) layout.findViewById(R.id.pct1)).setVisibility(View.GONE);
			((TextView) layout.findViewById(R.id.pct2)).setVisibility(View.GONE);
            // Both percentage labels are shown together, gated only on pct1 being non-empty; any
            // exception while filling them is swallowed and leaves both hidden.
            try {
	          		  if(Server.getUser().game_data.pct1 != null && Server.getUser().game_data.pct1.length() > 0) {
	          			  ((TextView) layout.findViewById(R.id.pct1)).setVisibility(View.VISIBLE);
	          			  ((TextView) layout.findViewById(R.id.pct2)).setVisibility(View.VISIBLE);
	          			  ((TextView) layout.findViewById(R.id.pct1)).setText(Server.getUser().game_data.pct1);
	          			  ((TextView) layout.findViewById(R.id.pct2)).setText(Server.getUser().game_data.pct2);
	          		  }
            }
            catch (Exception e) {}
            
            String bg = Server.getUser().game_data.bg;
    		if (!bg.startsWith("http")) {
    			bg = "https://social.example" + bg; 
    		}
    		
    		// dummyOptions makes the game background show the dummy drawable while loading, for an
    		// empty URI or on failure.
    		imageLoader.displayImage(bg, ((ImageView) layout.findViewById(R.id.gameBg)), dummyOptions, new SimpleImageLoadingListener() {
    			@Override
    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    				switch (failReason.getType()) {
    				case OUT_OF_MEMORY:
    					imageLoader.clearMemoryCache();
    					imageLoader.clearDiscCache();
    				break;
    				}
    			}
    	    });
        }
        
        ((ViewPager) container).addView(layout,0);
        
        // Captured per page so the listeners below act on the member shown at build time, even if
        // refill later swaps the array.
        final MemberItem item = memberItems[position];
        final String memberId = item.user_id; 
        
        ((Button) layout.findViewById(R.id.showPhotos)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 // The timestamp is set before any work, so a failing tracking call or activity
				 // start still blocks repeat taps for the next second.
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 // Tracking runs off the main thread and any exception is discarded, so it cannot
				 // delay or stop the navigation that follows.
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Show Albums Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				
				// The album screen receives the member through intent extras; isSelectOnly false
				// opens it for browsing.
				Intent mIntent = new Intent(activity, AlbumsActivity.class);
				mIntent.putExtra("userId", item.user_id); 
				mIntent.putExtra("userName", item.dname); 
				mIntent.putExtra("userColor", item.lclass_color); 
				mIntent.putExtra("isSelectOnly", false); 
				activity.startActivity(mIntent);
			}
		});
        
        //Show albums
        imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Show Albums Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				 // Tapping the photo, unlike the Show Photos button, also records on first use
				 // that albums have been viewed; commit writes synchronously.
				 if (Server.getSettings().getInt("albumViewed", 0) == 0) { 
				     SharedPreferences.Editor editor = Server.getSettings().edit();
				     editor.putInt("albumViewed", 1);
				     editor.commit();
				 }				
				 
				Intent mIntent = new Intent(activity, AlbumsActivity.class);
				mIntent.putExtra("userId", item.user_id); 
				mIntent.putExtra("userName", item.dname); 
				mIntent.putExtra("userColor", item.lclass_color); 
				mIntent.putExtra("isSelectOnly", false); 
				activity.startActivity(mIntent);
			}
		});
        
        //Send bling
        final ImageButton sendBling = (ImageButton) layout.findViewById(R.id.sendBling);
        sendBling.setOnTouchListener(new ButtonOnTouchHighlighter(sendBling));
        sendBling.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Send Bling Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				// The shop does not get the member through extras. A RecipientItem is stored in
				// Server first, so setSelectedRecipient must run before startActivity.
				RecipientItem recipient = new RecipientItem();
				recipient.user_id = item.user_id;
				recipient.dname = item.dname;
				recipient.lclass_color = item.lclass_color;
				recipient.photo_url = item.photo_url;
				
				Server.setSelectedRecipient(recipient);
				Intent mIntent = new Intent(activity, BlingShopActivity.class);
				activity.startActivity(mIntent);				
			}
		});
        
        //Show profile
        final ImageButton showProfile = (ImageButton) layout.findViewById(R.id.showProfile);
        showProfile.setOnTouchListener(new ButtonOnTouchHighlighter(showProfile));
        showProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - View Profile Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				Intent mIntent = new Intent(activity, UserProfileActivity.class);
				mIntent.putExtra("userId", item.user_id); 
				mIntent.putExtra("userName", item.dname); 
				mIntent.putExtra("userColor", item.lclass_color); 
				mIntent.putExtra("userImageUrl", item.photo_url); 
				activity.startActivity(mIntent);
			}
		});          
        
        //Chat member
        final ImageButton chatMember = (ImageButton) layout.findViewById(R.id.chatMember);
        chatMember.setOnTouchListener(new ButtonOnTouchHighlighter(chatMember));
        chatMember.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Chat Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				// The chat page is handed over as a WebFeatureItem stored in Server rather than as
				// intent extras, with the member's user_id appended as the u query parameter of
				// the destination.
				WebFeatureItem webItem = new WebFeatureItem();
				webItem.title = "Chat";
				webItem.dest = "https://social.example/mobile/shoutbox_popped.php?u=" + item.user_id;
				webItem.id = 2000;
				Server.setWebFeatureItem(webItem);
				Intent intent = new Intent(activity, WebViewActivity.class);
				activity.startActivity(intent); 
			}
		});        
        
        //Send drinks
        final ImageButton showDrinks = (ImageButton) layout.findViewById(R.id.showDrinks);
        showDrinks.setOnTouchListener(new ButtonOnTouchHighlighter(showDrinks));
        showDrinks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Send Drinks Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				RecipientItem recipient = new RecipientItem();
				recipient.user_id = item.user_id;
				recipient.dname = item.dname;
				recipient.lclass_color = item.lclass_color;
				recipient.photo_url = item.photo_url;
				
				Server.setSelectedRecipient(recipient);
				Intent mIntent = new Intent(activity, GiftShopActivity.class);
				activity.startActivity(mIntent);				
			}
		});             
        
        //Rate user
        final ImageButton rateUser = (ImageButton) layout.findViewById(R.id.rateUser);
        // Rating, liking, poking, games and boosting are delegated to the host by position, so the
        // activity must be a MembersActivity or the cast throws ClassCastException; rate and like
        // also pass their button so the host can change its drawable.
        rateUser.setOnTouchListener(new ButtonOnTouchHighlighter(rateUser));
        rateUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Rate Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				((MembersActivity) activity).rateUser(position, rateUser);
			}
		});     
        
        //Like user
        final ImageButton likeUser = (ImageButton) layout.findViewById(R.id.likeUser);
        likeUser.setOnTouchListener(new ButtonOnTouchHighlighter(likeUser));
        likeUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Like Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				((MembersActivity) activity).likeUser(position, likeUser);
			}
		});  
        
        //Poke user
        final ImageButton pokeUser = (ImageButton) layout.findViewById(R.id.pokeUser);
        pokeUser.setOnTouchListener(new ButtonOnTouchHighlighter(pokeUser));
        pokeUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Poke Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				((MembersActivity) activity).showPokeOptions(position);
			}
		});         
        
        //play game
        final LinearLayout ll = ((LinearLayout) layout.findViewById(R.id.gameOverlay));
        
        // The overlay is passed along so the host can act on it after a game choice; the two
        // buttons differ only in the "1" or "2" choice they send.
        final ImageButton gameBtn1 = (ImageButton) layout.findViewById(R.id.gameBtn1);
        gameBtn1.setOnTouchListener(new ButtonOnTouchHighlighter(gameBtn1));
        gameBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Game Tapped - " + memberId + " - 1");
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				((MembersActivity) activity).playGame(position, "1", ll);
			}
		});          
        
        final ImageButton gameBtn2 = (ImageButton) layout.findViewById(R.id.gameBtn2);
        gameBtn2.setOnTouchListener(new ButtonOnTouchHighlighter(gameBtn2));
        gameBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Game Tapped - " + memberId + " - 2");
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				((MembersActivity) activity).playGame(position, "2", ll);
			}
		});     
        
        //boost button
        final ImageButton boostBtn = (ImageButton) layout.findViewById(R.id.boostBtn);
        boostBtn.setOnTouchListener(new ButtonOnTouchHighlighter(boostBtn));
        // The boost button and the game text lead to the same host call and differ only in the
        // tracking label.
        boostBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Boost Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				((MembersActivity) activity).boostPrizes();
			}
		});             
        
        //tap text to boost
        TextView gameTxt = (TextView) layout.findViewById(R.id.gameTxt);
        gameTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Game Text Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				((MembersActivity) activity).boostPrizes();
			}
		}); 
        
        //vday
        final Button vdayBtn = (Button) layout.findViewById(R.id.vdayBtn);
        // Both vday views are reset to hidden and shown only while Server.isVday() is true; the
        // listener below is attached either way.
        vdayBtn.setVisibility(View.GONE);
        final GifTextView vdayBtnImg = (GifTextView) layout.findViewById(R.id.vdayBtnImg);
        vdayBtnImg.setVisibility(View.GONE);
        if(Server.isVday()) {
        	vdayBtn.setVisibility(View.VISIBLE);
        	vdayBtnImg.setVisibility(View.VISIBLE);
        	vdayBtnImg.setBackgroundResource(R.drawable.btn_vday_card);
        }
        
        vdayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Preventing multiple clicks, using threshold of 1 second
				 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				      return;
				 }
				 mLastClickTime = SystemClock.elapsedRealtime();
				 
				 new Thread() {
					 public void run() {
						 try {
							 Server.Requests.track("Online Now - Vday Tapped - " + memberId);
				         }
				         catch (Exception e) {
				         }
				     };
				 }.start();				
				 
				// Same recipient hand-off as the bling and drinks buttons, leading to the card
				// screen.
				RecipientItem recipient = new RecipientItem();
				recipient.user_id = item.user_id;
				recipient.dname = item.dname;
				recipient.lclass_color = item.lclass_color;
				recipient.photo_url = item.photo_url;
				
				Server.setSelectedRecipient(recipient);
				Intent mIntent = new Intent(activity, VdayCardsActivity.class);
				activity.startActivity(mIntent);				
			}
		});        
        
        //send bling grid
        Collections.shuffle(Arrays.asList(Server.getSendBlingItems()));
        // The shuffle just before works in place: Arrays.asList is backed by the array
        // getSendBlingItems() returned, so it reorders that array and not a copy.
        GridView gv = ((GridView) layout.findViewById(R.id.sendBlingGrid));
        if(gv.getAdapter() == null) {
        	// The grid gets the send items together with this member's id and display name, so its
        	// entries target the member on this page.
        	sendBlingAdapter = new SendBlingAdapter(activity, Server.getSendBlingItems(), memberItems[position].user_id, memberItems[position].dname); 
            gv.setAdapter(sendBlingAdapter);
        }
        else {
        	((SendBlingAdapter) gv.getAdapter()).refill(Server.getSendBlingItems(), memberItems[position].user_id, memberItems[position].dname);
        }         
        
        //send drinks grid
        Collections.shuffle(Arrays.asList(Server.getSendDrinksItems()));
        // Same shuffle-and-bind sequence as the bling grid, using the drinks items and the drink
        // grid.
        gv = ((GridView) layout.findViewById(R.id.sendDrinkGrid));
        if(gv.getAdapter() == null) {
        	sendDrinksAdapter = new SendDrinksAdapter(activity, Server.getSendDrinksItems(), memberItems[position].user_id, memberItems[position].dname); 
            gv.setAdapter(sendDrinksAdapter);
        }
        else {
        	((SendDrinksAdapter) gv.getAdapter()).refill(Server.getSendDrinksItems(), memberItems[position].user_id, memberItems[position].dname);
        }         
 
        // The page was added at index 0 of the pager's children above; ViewPager places pages by
        // their own positions, not by child order, and this View is the key later passed to
        // isViewFromObject and destroyItem.
        return layout;
    }
 
    /**
     * Removes only the page view; its listeners, grid adapters and image requests are not
     * cancelled here.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
	
	@Override
    public Parcelable saveState() {
        // Returning null means the adapter saves nothing, so after a restore the pages are rebuilt
        // from whatever array the adapter then holds.
        return null;
    }	
	
}
