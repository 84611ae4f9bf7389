/*
 * Binds an array of message records to Android list rows, inflating a row view or reusing one per
 * position and filling in the sender, subject, time, id, unread and online markers, and the sender
 * name colour. Thumbnails load asynchronously through the shared Universal Image Loader, using
 * display options built once in the constructor. refill swaps the backing array and notifies the
 * list, which then calls getCount and getView again for the visible rows.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.MessageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class MessagesAdapter extends BaseAdapter
{
    private Activity activity;
    private MessageItem[] messageItems;
    /**
     * Each adapter instance keeps its own inflater, taken from the activity passed to the
     * constructor.
     */
    private LayoutInflater inflater=null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    
    public MessagesAdapter(Activity a, MessageItem[] d)
    {   
        activity = a;
        messageItems = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failed loads all show the same placeholder. RGB_565 uses two
        // bytes per pixel instead of four, which halves thumbnail memory. Memory and disc caching
        // are both on, so rows scrolled back into view reload quickly.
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
     * Replaces the whole array rather than merging. notifyDataSetChanged makes the ListView
     * re-query getCount and rebind the visible rows.
     */
    public void refill(MessageItem[] res){    
        messageItems = res;
        notifyDataSetChanged();
    }
    
    @Override
	public int getCount() {
		// A null array counts as empty, so the adapter can be attached before any data arrives.
		return messageItems == null ? 0 : messageItems.length;
	}

    @Override
    public Object getItem(int position) {
        // Returns the boxed position index, not the MessageItem, so callers look the record up in
        // the array themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi=convertView;
        
        if(convertView == null)
            vi = inflater.inflate(R.layout.message_item, null);
        
        // A recycled row keeps the previous row's colour and icon visibility, so both are reset to
        // the read defaults before the unread state is applied.
        vi.setBackgroundColor(Color.parseColor("#323232"));
        
        ((ImageView)vi.findViewById(R.id.unreadimage)).setVisibility(View.GONE);
        if(messageItems[position].unread){
        	vi.setBackgroundColor(Color.BLACK);
        	((ImageView)vi.findViewById(R.id.unreadimage)).setVisibility(View.VISIBLE);
        }
        ((TextView)vi.findViewById(R.id.senderName)).setText(StringEscapeUtils.unescapeHtml4(messageItems[position].dname));
        ((TextView)vi.findViewById(R.id.subject)).setText(StringEscapeUtils.unescapeHtml4(messageItems[position].shortsubject));
        ((TextView)vi.findViewById(R.id.messageTime)).setText(messageItems[position].msgdate);
        ((TextView)vi.findViewById(R.id.messageId)).setText(messageItems[position].msg_id);
        ((ImageView)vi.findViewById(R.id.online)).setVisibility(View.GONE);   
        if(messageItems[position].isonline)
        	((ImageView)vi.findViewById(R.id.online)).setVisibility(View.VISIBLE);  

        String lclass_color = messageItems[position].lclass_color;
        // A missing colour falls back to white. The stored value has no leading hash, so a value
        // such as 3399FF becomes #3399FF for parseColor.
        if (lclass_color == null || lclass_color.length() == 0)
        	lclass_color = "FFFFFF";
        ((TextView)vi.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+lclass_color));	

        String tn_img = messageItems[position].tn_img;
        // Relative thumbnail paths are made absolute by prefixing the site's base address. Values
        // that already start with http are used unchanged.
        if (!tn_img.startsWith("http") )
        	tn_img = "https://social.example" + tn_img; 
        
        
	    if (imageLoader == null) {
	        imageLoader = ImageLoader.getInstance();
	        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
	    }
	      	
	    imageLoader.displayImage(tn_img, ((ImageView)vi.findViewById(R.id.image)), options, new SimpleImageLoadingListener() {
	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            // Only out-of-memory failures act here, emptying both caches to free room for
	            // later loads. Other failure types just leave the fail placeholder set in options.
	            switch (failReason.getType()) {
	                case OUT_OF_MEMORY:
	                	imageLoader.clearMemoryCache();
	                	imageLoader.clearDiscCache();
	                    break;
	            }
	        }
	    });

        return vi;
    }
}
