/*
 * Lists the VIP name colors as preview text rather than images. Each row shows the current user's
 * nickname tinted with that entry's color. refill swaps the array and redraws. getView reuses the
 * shared settings row layout, hides every image and the buzz name, writes the tinted nickname, and
 * stores the selected entry's id in VIPSettingsActivity. That means the constructor's activity
 * must be a VIPSettingsActivity.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.VIPSettingsItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class VIPColorsAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Per instance, set by the constructor.
     */
    private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	private VIPSettingsItem[] vipColors; 
        
	public VIPColorsAdapter(Activity a, VIPSettingsItem[] colors) {
        activity = a;
        vipColors = colors;
        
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
	 * Swaps the array by reference and notifies the list; a null array leaves zero rows.
	 */
	public void refill(VIPSettingsItem[] colors) {
        vipColors = colors;
        notifyDataSetChanged();
	}

	public int getCount() {
        if (vipColors == null) 
            return 0;
        else
            return vipColors.length;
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
        
		// setBackground needs API 16, so older devices use setBackgroundDrawable. Only the color
		// text is made visible here. The nickname from Server.getUser() is HTML-escaped before
		// going into the font tag, so a "<" in it shows as text. The entry's color string goes
		// right after "#" as given, so "FF0000" yields color=#FF0000.
		if (android.os.Build.VERSION.SDK_INT < 16)
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.customborder));
		else
			((FrameLayout)vi.findViewById(R.id.vipSettingsItem)).setBackground( activity.getResources().getDrawable(R.drawable.customborder));

		((ImageView)vi.findViewById(R.id.vipBuzz)).setVisibility(View.GONE);
		((ImageView)vi.findViewById(R.id.vipBadge)).setVisibility(View.GONE);
		((TextView)vi.findViewById(R.id.vipBuzzName)).setVisibility(View.GONE);
		((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.INVISIBLE);
		((TextView)vi.findViewById(R.id.vipColor)).setVisibility(View.VISIBLE);	
		
		((TextView)vi.findViewById(R.id.vipColor)).setText(Html.fromHtml("<font color=#" + vipColors[position].color + ">" + TextUtils.htmlEncode(Server.getUser().nickname) + "</font>"));
		
		// Unselected rows leave selectedVipColor as it was, so the last selected row drawn decides
		// its value.
		if (vipColors[position].selected) {
			((ImageView)vi.findViewById(R.id.checkMark)).setVisibility(View.VISIBLE);
	
			((VIPSettingsActivity)activity).selectedVipColor = vipColors[position].id;
		}
		
        return vi;
    }

}
