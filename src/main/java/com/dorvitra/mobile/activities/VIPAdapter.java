/*
 * Feeds an array of VIP packages into list rows, one row per array entry. The constructor stores
 * the activity and the array and obtains the inflater. refill swaps in a new array and asks the
 * list to redraw. getView inflates or reuses a row, writes the HTML description, the level and the
 * credits text, then hands the badge image to Glide after turning a relative path into a full
 * address.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.VIPPackageItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class VIPAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Per instance, taken from this adapter's own activity.
     */
    private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	
	private VIPPackageItem[] vipPackageItems;

	public VIPAdapter(Activity a, VIPPackageItem[] packages) {
        activity = a;
        vipPackageItems = packages;
        
        // Must run before getView, which inflates rows through this inflater.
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
     * Replaces the array by reference and calls notifyDataSetChanged so the list queries getCount
     * and getView again; passing null empties the list because getCount then returns 0.
     */
    public void refill(VIPPackageItem[] packages) {
        vipPackageItems = packages;
        notifyDataSetChanged();
    }
    
    public int getCount() {
        if (vipPackageItems == null) 
            return 0;
        else
            return vipPackageItems.length;
    }

    /**
     * Returns the position itself, not the package item, so a caller needing the item must index
     * the array it passed in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row still shows the previous entry's text and image, which is why every field
        // below is rewritten on each call.
        if(convertView == null)
            vi = inflater.inflate(R.layout.vip_item, null);
        
        vi.setBackgroundColor(Color.parseColor("#323232"));
        
        ((TextView)vi.findViewById(R.id.subscription)).setText(
        		Html.fromHtml("<font color=#FFFFFF>" +  vipPackageItems[position].full_desc + "</font><br>" +
        				"<font color=#00FFFF>" + vipPackageItems[position].pitch + "</font>"));        		
        ((TextView)vi.findViewById(R.id.level)).setText(vipPackageItems[position].level);        
        ((TextView)vi.findViewById(R.id.credits)).setText(vipPackageItems[position].credits + " Credits");

        // A badge that does not start with "http" is treated as relative, so "/b.png" becomes
        // Server.getBaseDomain() followed by "/b.png"; "https" addresses pass unchanged because
        // they also start with "http".
        String img = vipPackageItems[position].badge;
        if (img == null)
            img = "";
        else if (!img.startsWith("http"))
            img = Server.getBaseDomain() + img;
        
        Glide.with(vi).load(img).into((ImageView) vi.findViewById(R.id.image));
        
        return vi;
    }
}
