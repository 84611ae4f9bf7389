/*
 * Shows selectable VIP buzz entries, each as an image with its description, in the settings row
 * layout, and reports the selected id to VIPSettingsActivity. refill swaps the array and redraws.
 * getView resets visibilities so the buzz image and name show while badge and color stay hidden.
 * It then writes the description, marks the selected entry, and loads the image with Glide. The
 * constructor's activity must be a VIPSettingsActivity for the cast on selected rows.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.VIPSettingsItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class VIPBuzzAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Per instance, set by the constructor to that adapter's activity inflater.
     */
    private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	private VIPSettingsItem[] vipBuzz; 
        
	public VIPBuzzAdapter(Activity a, VIPSettingsItem[] buzz) {
        activity = a;
        vipBuzz = buzz;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		imageLoader = ImageLoader.getInstance();
	    options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.emptyimage)
        .showImageForEmptyUri(R.drawable.emptyimage)
        .showImageOnFail(R.drawable.emptyimage)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(
		        Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
        .build();
	}

	/**
	 * Replaces the array and notifies the list; null gives an empty list through getCount.
	 */
	public void refill(VIPSettingsItem[] buzz) {
        vipBuzz = buzz;
        notifyDataSetChanged();
	}

	public int getCount() {
        if (vipBuzz == null) 
            return 0;
        else
            return vipBuzz.length;
    }
    
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.vip_settings_item, null);
        
		// Older devices before API 16 lack setBackground, hence setBackgroundDrawable for the
		// border. Visibilities and the name text are set on every call so a recycled row never
		// keeps another entry's state; the check mark stays INVISIBLE, holding its space, until a
		// selected entry shows it.
		if (android.os.Build.VERSION.SDK_INT < 16)
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.customborder));
		else
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackground( activity.getResources().getDrawable(R.drawable.customborder));
      	 
		((ImageView)vi.findViewById(R.id.vipBuzz)).setVisibility(View.VISIBLE);
		((ImageView)vi.findViewById(R.id.vipBadge)).setVisibility(View.GONE);
		((TextView)vi.findViewById(R.id.vipBuzzName)).setVisibility(View.VISIBLE);
		((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.INVISIBLE);
		((TextView)vi.findViewById(R.id.vipColor)).setVisibility(View.GONE);	
		((TextView)vi.findViewById(R.id.vipBuzzName)).setText(vipBuzz[position].desc);
		
		// Only a selected row writes selectedVipBuzz and nothing resets it, so after scrolling the
		// field holds the id of the last selected row drawn.
		if (vipBuzz[position].selected) {
			((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.VISIBLE);
			((TextView)vi.findViewById(R.id.vipBuzzName)).setVisibility(View.VISIBLE);
			
			((VIPSettingsActivity)activity).selectedVipBuzz = vipBuzz[position].id;
		}
		
        // A null image turns into an empty string, and a path lacking the "http" prefix gets
        // Server.getBaseDomain() in front before Glide loads it into the buzz image view.
        String img = vipBuzz[position].img;
        if (img == null)
            img = "";
        else if (!img.startsWith("http"))
            img = Server.getBaseDomain() + img;

        Glide.with(vi).load(img).into((ImageView) vi.findViewById(R.id.vipBuzz));
        
        return vi;
    }
}
