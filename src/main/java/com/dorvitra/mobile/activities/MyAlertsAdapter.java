/*
 * Fills each row of an alert list from an AlertItem array: the sender name is unescaped and tinted
 * with the item's color, and the row also shows the subject, the time, an online marker and the
 * sender photo loaded through Universal Image Loader. Rows are recycled, so every visual field is
 * set again on each bind. Tapping the photo opens UserProfileActivity with the sender's details.
 * All rows share one click timestamp, so a second tap within a second on any row is ignored.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class MyAlertsAdapter extends BaseAdapter {

    private Activity activity;
    private AlertItem[] blingItems;
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Elapsed-realtime of the last accepted photo tap, shared by every row's listener; starting at
     * 0 lets the first tap through.
     */
    private long mLastClickTime = 0;

    public MyAlertsAdapter(Activity a, AlertItem[] items) {
        activity = a;
        blingItems = items;
        // Each adapter keeps its own inflater, taken from its own activity.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        // The empty image is shown while loading, for an empty URI and on failure. Bitmaps are
        // cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Replaces the whole array and asks the list to rebind; passing null makes getCount report 0.
     */
    public void refill(AlertItem[] items) {
        blingItems = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        if(blingItems == null){
            return 0;
        }
        return blingItems.length;
    }

    /**
     * Returns the position itself rather than the AlertItem; getView reads blingItems directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        View vi = convertView;

        // A recycled row is reused as is, which is why every field below is set again, visibility
        // included.
        if (convertView == null)
            vi = inflater.inflate(R.layout.myalerts_item, null);

        vi.setBackgroundColor(Color.parseColor("#" + "323232"));

        TextView senderName = (TextView) vi.findViewById(R.id.senderName);
        // Display names may contain HTML entities, so they are unescaped before display. For
        // example, "&amp;" becomes "&".
        senderName.setText(StringEscapeUtils.unescapeHtml4(blingItems[position].dname));

        TextView subject = (TextView) vi.findViewById(R.id.subject);
        subject.setText(blingItems[position].description);


        TextView msgTime = (TextView) vi.findViewById(R.id.messageTime);
        msgTime.setText(blingItems[position].time);

        ImageView online = (ImageView) vi.findViewById(R.id.online);
        // Hidden first so that a recycled row from an online sender does not keep its marker.
        online.setVisibility(View.GONE);
        if (blingItems[position].isonline) {
            online.setVisibility(View.VISIBLE);
        }

        // A null or empty color falls back to white. Otherwise the value is prefixed with "#" for
        // Color.parseColor, so "FF0000" becomes "#FF0000", which is red.
        String lclass_color = blingItems[position].lclass_color;
        if (lclass_color == null || lclass_color.length() == 0) {
            lclass_color = "FFFFFF";
        }
        senderName.setTextColor(Color.parseColor("#" + lclass_color));

        // Photo paths that do not start with "http" are treated as relative and prefixed with the
        // site host; the result is the URL that gets loaded.
        String image = blingItems[position].photo_url;
        String photoURL = "";
        if (image.startsWith("http")) {
        } else {
            image = "https://community.example" + image;
        }

        photoURL = image;



        // Rebuilds the loader with a default configuration only if the field has been cleared,
        // since the constructor normally sets it.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        imageLoader.displayImage(photoURL, (ImageButton) vi.findViewById(R.id.image), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only an out-of-memory failure clears both caches; any other failure type leaves
                // the fail image in place.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                }
            }
        });

        // Captured at bind time, so a tap opens the profile of the item this row showed when it
        // was bound.
        final AlertItem item = blingItems[position];
        final ImageButton imageButton = (ImageButton) vi.findViewById(R.id.image);
        // A focusable button inside a list row takes clicks away from the row itself; turning
        // focus off keeps row clicks working.
        imageButton.setFocusable(false);
        imageButton.setFocusableInTouchMode(false);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If a tap was accepted at 5000 ms, a tap at 5600 ms is dropped (600 < 1000) and
                // one at 6100 ms goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("userId", item.by_user_id);
                intent.putExtra("userName", item.dname);
                intent.putExtra("userColor", item.lclass_color);
                // Passes the raw photo_url, not the host-prefixed URL built above.
                intent.putExtra("userImageUrl", item.photo_url);
                activity.startActivity(intent);
            }
        });

        return vi;
    }
}
