/*
 * Turns an array of AboutMeSetting into rows, each with a title, editable text and a save button.
 * Pressing save first copies the edited text into the item. It then asks the hosting
 * AboutMeSettingsActivity to save a one-entry map keyed by the item's tab. refill swaps the array
 * when the activity reloads the settings after a save.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AboutMeSetting;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

public class AboutMeSettingsAdapter extends BaseAdapter {
	private AboutMeSetting[] aboutMeSettingsItems;
	private Activity activity;
	/**
	 * Held per instance and set by the constructor from this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Shared by all the save buttons, so only one save per second is accepted across the whole
	 * list.
	 */
	private long mLastClickTime = 0;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	public AboutMeSettingsAdapter(Activity a, AboutMeSetting[] aboutMeSettingsItems) {
		activity = a;
		this.aboutMeSettingsItems = aboutMeSettingsItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		imageLoader=ImageLoader.getInstance();
		options  = new DisplayImageOptions.Builder()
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
	 * Replaces the array by reference and redraws the list.
	 */
	public void refill(AboutMeSetting[] aboutMeSettingsItems) {
		this.aboutMeSettingsItems = aboutMeSettingsItems;
		notifyDataSetChanged();
	}

	/**
	 * A null array counts as zero rows.
	 */
	public int getCount() {
		if(aboutMeSettingsItems==null) return 0;
		return aboutMeSettingsItems.length;
	}

	/**
	 * Returns the position, not the setting.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {		
		View vi = convertView;
		// A recycled row is overwritten: its title, text and hint are reset from the item, and a
		// new click listener replaces the old one. Text typed into a row that is not saved is
		// replaced by the item's stored data once the view is reused.
		if (convertView == null) vi = inflater.inflate(R.layout.aboutme_settings_item, null);					
		((TextView)vi.findViewById(R.id.title)).setText(aboutMeSettingsItems[position].title);
		((EditText)vi.findViewById(R.id.data)).setText(aboutMeSettingsItems[position].data);
		((EditText)vi.findViewById(R.id.data)).setHint(aboutMeSettingsItems[position].hint);

		final Button sButton = (Button)vi.findViewById(R.id.save);
		// Captured so that the click handler reads the text from this row's own field.
		final EditText dataText = ((EditText)vi.findViewById(R.id.data));
		sButton.setOnTouchListener(new ButtonOnTouch(sButton));
		sButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores a save that comes within 1000 ms of the last accepted one, on any row.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Updates the in-memory item first, so a redraw before the save returns still
				// shows the new text. After a successful save, the activity's reload replaces the
				// array.
				aboutMeSettingsItems[position].data = dataText.getText().toString();
				HashMap<String, String> settingsData = new HashMap<String, String>();
						// The map has one key, the item's tab: tab "bio" with text "hi" sends
						// {bio=hi}. The cast means this adapter must be hosted by
						// AboutMeSettingsActivity.
						settingsData.put(aboutMeSettingsItems[position].tab, dataText.getText().toString());
				((AboutMeSettingsActivity)activity).saveSettings(settingsData, aboutMeSettingsItems[position].tab);
			}
		});

		return vi;
	}
}
