/*
 * Shows selectable VIP background images in the shared settings row layout and reports the
 * selected one back to VIPSettingsActivity. refill swaps the array and triggers a redraw. getView
 * then resets every child's visibility, marks the selected entry, and loads its image with Glide.
 * The constructor's activity must be a VIPSettingsActivity because getView casts it whenever a
 * selected row is drawn. Unselected rows leave selectedVipBackground untouched, so it keeps the id
 * of the last selected row drawn.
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

public class VIPBackgroundsAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Per instance; this adapter's own activity supplies it.
     */
    private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	private VIPSettingsItem[] vipBackgrounds; 
        
	public VIPBackgroundsAdapter(Activity a, VIPSettingsItem[] backgrounds) {
        activity = a;
        vipBackgrounds = backgrounds;
        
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
	 * Replacing the array through here keeps getCount and getView in step, and a null array shows
	 * an empty list.
	 */
	public void refill(VIPSettingsItem[] backgrounds) {
		vipBackgrounds = backgrounds;
        notifyDataSetChanged();
	}

	public int getCount() {
        if (vipBackgrounds == null) 
            return 0;
        else
            return vipBackgrounds.length;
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
        
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable with
		// the same border drawable. The visibilities below are set on every call because rows are
		// recycled and the same layout also serves the badge, buzz and color adapters. Only the
		// badge image shows here. The check mark is INVISIBLE rather than GONE so it keeps its
		// space.
		if (android.os.Build.VERSION.SDK_INT < 16)
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.customborder));
		else
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackground( activity.getResources().getDrawable(R.drawable.customborder));
      	 
		((ImageView)vi.findViewById(R.id.vipBuzz)).setVisibility(View.GONE);
		((ImageView)vi.findViewById(R.id.vipBadge)).setVisibility(View.VISIBLE);
		((TextView)vi.findViewById(R.id.vipBuzzName)).setVisibility(View.GONE);
		((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.INVISIBLE);
		((TextView)vi.findViewById(R.id.vipColor)).setVisibility(View.GONE);

		
		// The id is recorded when the row is drawn, so only rows already scrolled into view can
		// set it.
		if (vipBackgrounds[position].selected) {
			((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.VISIBLE);
			
			((VIPSettingsActivity)activity).selectedVipBackground = vipBackgrounds[position].id;
		}
		
        // A null image becomes an empty string, and a path not starting with "http" gets
        // Server.getBaseDomain() prepended, so "/bg.png" becomes the base domain followed by
        // "/bg.png".
        String img = vipBackgrounds[position].img;
        if (img == null)
            img = "";
        else if (!img.startsWith("http"))
            img = Server.getBaseDomain() + img;
        

        Glide.with(vi).load(img).into((ImageView) vi.findViewById(R.id.vipBadge));
        
        return vi;
    }
    
}
