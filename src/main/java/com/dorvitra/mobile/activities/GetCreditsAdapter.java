/*
 * Lists purchasable credit packs from an array of InAppItem records, one row each, inside
 * GetCreditsActivity. Each row shows the pack description, an optional pitch line and a price. The
 * price stored in Server.getInAppList under the item's apple_id is preferred over the item's own
 * cost. Tapping a row records its position on the activity and asks it to confirm the purchase.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.InAppItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GetCreditsAdapter extends BaseAdapter {
	private Activity activity;
    private InAppItem[] inAppItems;
    /**
     * Per adapter instance, taken from its activity.
     */
    private LayoutInflater inflater = null;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
    private long mLastClickTime = 0;
	
    public GetCreditsAdapter(Activity a, InAppItem[] i) {
    	activity = a;
        inAppItems = i;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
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
     * Swaps the pack array and makes the list rebind its rows.
     */
    public void refill(InAppItem[] i) {
    	inAppItems = i;
    	notifyDataSetChanged();
    }
    
    public int getCount() {
    	// A null array means zero rows.
    	if (inAppItems == null) return 0;
    	return inAppItems.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so the pitch is hidden first and shown only when non-empty; a null pitch
     * throws NullPointerException.
     */
    public View getView(final int inAppPurchaseItemPosition, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.inapp_purchase_item, null);
        }
        
        ((TextView)vi.findViewById(R.id.creditPack)).setText(inAppItems[inAppPurchaseItemPosition].desc);
        
        ((TextView)vi.findViewById(R.id.creditPackPitch)).setVisibility(View.GONE);
        if (inAppItems[inAppPurchaseItemPosition].pitch.length()>0) {
        	((TextView)vi.findViewById(R.id.creditPackPitch)).setVisibility(View.VISIBLE);
        	((TextView)vi.findViewById(R.id.creditPackPitch)).setText(inAppItems[inAppPurchaseItemPosition].pitch);
        }
        
        ((TextView)vi.findViewById(R.id.cost)).setText(inAppItems[inAppPurchaseItemPosition].cost);
        // The item's cost is shown first and replaced only when the list holds a non-null entry
        // for apple_id. Any exception is swallowed, which leaves the item's cost in place.
        try {
        	if(Server.getInAppList().get(inAppItems[inAppPurchaseItemPosition].apple_id)!=null)
    			((TextView)vi.findViewById(R.id.cost)).setText((CharSequence) Server.getInAppList().get(inAppItems[inAppPurchaseItemPosition].apple_id));
        } catch (Exception e) { }
        
        ((LinearLayout)vi.findViewById(R.id.inAppPurchaseItem)).setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) {
    			// Taps less than 1000 ms after the last accepted one, on any row, are ignored. The
    			// position is stored on the activity before confirmInAppPurchase runs, so the
    			// field already names this row during that call.
    			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
				mLastClickTime = SystemClock.elapsedRealtime();

    			((GetCreditsActivity)activity).selectedInAppItem = inAppPurchaseItemPosition;
        		((GetCreditsActivity)activity).confirmInAppPurchase();
    		} 
    	});
        
        return vi;
    }
}
