/*
 * Shows selectable VIP badge images in the settings row layout and reports the selected one back
 * to VIPSettingsActivity. refill swaps the array and redraws. getView resets the row to show only
 * the badge image and a hidden check mark, marks the selected entry, and loads the image with
 * Glide. The activity given to the constructor must be a VIPSettingsActivity, since a selected row
 * casts it to store its id.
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

public class VIPBadgesAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Per instance, taken from this adapter's own activity.
     */
    private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	private VIPSettingsItem[] vipBadges; 
        
	public VIPBadgesAdapter(Activity a, VIPSettingsItem[] badges) {
        activity = a;
        vipBadges = badges;
        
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
	 * Swaps the array by reference and notifies the list; null leaves zero rows.
	 */
	public void refill(VIPSettingsItem[] badges) {
        vipBadges = badges;
        notifyDataSetChanged();
	}

	public int getCount() {
        if (vipBadges == null) 
            return 0;
        else
            return vipBadges.length;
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
        
		// API 16 introduced setBackground, so older versions apply the border through
		// setBackgroundDrawable. All five child visibilities are reset on every call because a
		// recycled row may last have been configured differently.
		if (android.os.Build.VERSION.SDK_INT < 16)
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.customborder));
		else
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackground( activity.getResources().getDrawable(R.drawable.customborder));
      	 
		((ImageView)vi.findViewById(R.id.vipBuzz)).setVisibility(View.GONE);
		((ImageView)vi.findViewById(R.id.vipBadge)).setVisibility(View.VISIBLE);
		((TextView)vi.findViewById(R.id.vipBuzzName)).setVisibility(View.GONE);
		((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.INVISIBLE);
		((TextView)vi.findViewById(R.id.vipColor)).setVisibility(View.GONE);

		
		// Unselected rows never clear selectedVipBadge, so it keeps the id of the last selected
		// row drawn. With two selected entries the one drawn later wins, and an entry not yet
		// scrolled into view cannot set it.
		if (vipBadges[position].selected) {
			((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.VISIBLE);
			
			((VIPSettingsActivity)activity).selectedVipBadge = vipBadges[position].id;
		}
		
        // Relative paths are joined to Server.getBaseDomain(), while any value starting with
        // "http", including "https", is used as is; null becomes an empty string.
        String img = vipBadges[position].img;
        if (img == null)
            img = "";
        else if (!img.startsWith("http")) 
            img = Server.getBaseDomain() + img;
 
        Glide.with(vi).load(img).into((ImageView) vi.findViewById(R.id.vipBadge));
        
        return vi;
    }
    
}
