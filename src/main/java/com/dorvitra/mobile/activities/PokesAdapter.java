/*
 * Binds an array of PokeItem records to list rows, one poke_item layout per record, with the
 * sender name coloured and an avatar loaded through the shared Universal Image Loader. Each row
 * has four buttons: three call back into the hosting PokesActivity and the avatar opens
 * UserProfileActivity, each using the row position captured at bind time. All handlers share one
 * click timestamp, so a tap within a second of the last accepted tap is ignored on every row.
 * refill swaps the backing array and asks the list to redraw.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.PokeItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class PokesAdapter extends BaseAdapter{
	private Activity activity;
	private PokeItem[] pokeItems;
	private LayoutInflater inflater=null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Elapsed-realtime milliseconds of the last accepted tap on any button of any row; the
	 * starting zero lets the first tap through.
	 */
	private long mLastClickTime = 0;

	public PokesAdapter(Activity activity, PokeItem[] pokeItems) {
		this.activity = activity;
		this.pokeItems = pokeItems;
		// Each adapter keeps its own inflater, taken from its own activity.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Missing, empty and failed images all show the emptyimage drawable, and results are
		// cached in memory and on disc; RGB_565 stores 2 bytes per pixel instead of 4, halving
		// bitmap memory.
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
	 * Replaces the array reference, possibly with null, and makes the list re-query getCount and
	 * rebind its visible rows.
	 */
	public void refill(PokeItem[] pokeItems){
		this.pokeItems = pokeItems;

		notifyDataSetChanged();
	}

	public int getCount() {
		// A null array counts as an empty list, so the adapter can be built before any data
		// arrives.
		if(pokeItems == null){return 0;}
		return pokeItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View vi=convertView;
		// Only a fresh row is inflated; a recycled one is fully rebound below, so every text,
		// image and listener is reset on each call.
		if(convertView==null)
			vi = inflater.inflate(R.layout.poke_item, null);
		vi.setBackgroundColor(Color.parseColor("#323232"));
		String class_color = pokeItems[position].lclass_color;

		// A null or empty colour falls back to white so the font tag stays valid; e.g. "ff8800"
		// yields <font color=#ff8800>.
		if(class_color == null || class_color.length() == 0){
			class_color = "FFFFFF";
		}

		TextView duserName = (TextView)vi.findViewById(R.id.senderName);
		// dname is HTML-unescaped before being wrapped, while desc is appended as-is and so is
		// parsed as markup by fromHtml.
		duserName.setText(Html.fromHtml("<font color=#"+class_color+">" + StringEscapeUtils.unescapeHtml4(pokeItems[position].dname) + "</font> " + pokeItems[position].desc));

		TextView messageTime = (TextView)vi.findViewById(R.id.messageTime); 
		messageTime.setText(pokeItems[position].poke_time);

		TextView messageId = (TextView)vi.findViewById(R.id.messageId); 
		messageId.setText(pokeItems[position].poke_by);

		Button pokeBack = (Button)vi.findViewById(R.id.pokeBack);
		// E.g. a poke_type of "Hug" labels the button "Hug back".
		pokeBack.setText(pokeItems[position].poke_type + " back");

    	String photo_url = "";

        if(!pokeItems[position].photo_url.startsWith("http")){
        	photo_url = "https://site.example" + pokeItems[position].photo_url;
        }
        else{
        	photo_url = pokeItems[position].photo_url;
        }
        
        if (imageLoader == null){
			imageLoader  = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        
        ImageButton profileButton = (ImageButton)vi.findViewById(R.id.image);
        
    	// On an out-of-memory failure both caches are emptied to free room for later loads; any
    	// other failure just leaves the fail drawable from options.
    	imageLoader.displayImage(photo_url, profileButton, options, new SimpleImageLoadingListener() {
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
    	
		// Same view as pokeBack above; listeners are replaced on every bind so a recycled row acts
		// on its current position.
		Button buttonPokeBack = (Button)vi.findViewById(R.id.pokeBack);
		buttonPokeBack.setOnTouchListener(new ButtonOnTouch(buttonPokeBack));
		buttonPokeBack.setOnClickListener(new View.OnClickListener() {
			// send poke back to user
			@Override
			public void onClick(View v) {
	             // Prevent accidental double click
	             if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
	                 return;
	             }
	             // Stamped before the action runs, so even a failing action starts the one-second
	             // window.
	             mLastClickTime = SystemClock.elapsedRealtime();
	             // A non-numeric poke_id, or a host that is not a PokesActivity, throws here and
	             // is swallowed, so the tap has no effect.
	             try{
	 				((PokesActivity)activity).pokeUser(Integer.parseInt(pokeItems[position].poke_id), pokeItems[position].poke_by, "");
	             }
	             catch(Exception e){}
			}
		});
		
		Button buttonPoke = (Button)vi.findViewById(R.id.poke);
		buttonPoke.setOnTouchListener(new ButtonOnTouch(buttonPoke));
		buttonPoke.setOnClickListener(new View.OnClickListener() {
			// show poke options for user
			@Override
			public void onClick(View v) {
	             // Prevent accidental double click
	             if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
	                 return;
	             }
	             mLastClickTime = SystemClock.elapsedRealtime();
	             try{
							((PokesActivity)activity).showPokeOptions(pokeItems[position].poke_by);
	             }
	             catch(Exception e){}
			}
		});
		
		Button buttonIgnore = (Button)vi.findViewById(R.id.ignore);
		buttonIgnore.setOnTouchListener(new ButtonOnTouch(buttonIgnore));
		buttonIgnore.setOnClickListener(new View.OnClickListener() {
			// ignore poke from user
			@Override
			public void onClick(View v) {
	             // Prevent accidental double click
	             if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
	                 return;
	             }
	             mLastClickTime = SystemClock.elapsedRealtime();
	             try{
	 				((PokesActivity)activity).ignorePoke(pokeItems[position].poke_by);
	             }
	             catch(Exception e){}
			}
		});

		// Same ImageButton that shows the avatar; it gets the highlighter touch listener instead
		// of ButtonOnTouch.
		ImageButton imageProfileButton = (ImageButton)vi.findViewById(R.id.image);
		imageProfileButton.setOnTouchListener(new ButtonOnTouchHighlighter(imageProfileButton));
		imageProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     // Prevent accidental double click
		     if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		         return;
		     }
		     mLastClickTime = SystemClock.elapsedRealtime();
				//launch user profile
				Intent thisIntent = new Intent(activity, UserProfileActivity.class);
				// The profile screen receives the raw photo_url, not the host-prefixed URL built
				// for the avatar.
				thisIntent.putExtra("userId", pokeItems[position].poke_by);
				thisIntent.putExtra("userName", pokeItems[position].dname);
				thisIntent.putExtra("userColor", pokeItems[position].lclass_color);
				thisIntent.putExtra("userImageUrl", pokeItems[position].photo_url);
				activity.startActivity(thisIntent);
			}
		});
		
		return vi;
	}
}
