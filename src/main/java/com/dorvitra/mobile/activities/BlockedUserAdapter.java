/*
 * Binds an array of blocked-user entries to list rows, each showing a colored display name, a
 * photo loaded through the Universal Image Loader, and an unblock button. The hosting Activity
 * supplies the array at construction and replaces it through refill, which also asks the list to
 * redraw. Taps on the photo or name open that user's profile, while an unblock tap hands the row
 * position back to the Activity, which is cast to BlockedUserActivity and so must be one. All
 * three kinds of tap share one timestamp across every row, so two taps less than a second apart
 * count as one.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlockedUserItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class BlockedUserAdapter extends BaseAdapter {
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The rows' data; null is allowed and makes getCount report zero rows.
     */
    private BlockedUserItem[] alertItems;
    /**
     * Milliseconds of SystemClock.elapsedRealtime at the last accepted tap, shared by the photo,
     * name and unblock listeners of every row, so a tap on one row also blocks taps on any other
     * row for a second.
     */
    private long mLastClickTime = 0;

    public BlockedUserAdapter(Activity a, BlockedUserItem[] Alerts) {
        activity = a;
        this.alertItems = Alerts;
        // Each adapter keeps its own inflater, taken from its own Activity.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        // Rows show the same empty image while loading, for a missing URL and on failure; RGB_565
        // stores two bytes per pixel instead of four, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage) // resource or drawable
                .showImageForEmptyUri(R.drawable.emptyimage) // resource or drawable
                .showImageOnFail(R.drawable.emptyimage) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Notifying observers makes the list ask getCount and getView again; passing null empties the
     * list.
     */
    public void refill(BlockedUserItem[] Alerts) {
        this.alertItems = Alerts;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (alertItems == null) {
            return 0;
        } else {
            return alertItems.length;
        }
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is a recycled row when not null, so every setting below, listeners included, is
     * applied again on each call to overwrite what the previous row left behind.
     */
    public View getView(final int imagePosition, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.blockeduser_item, null);

        vi.setBackgroundColor(Color.parseColor("#323232"));
        TextView senderName = (TextView) vi.findViewById(R.id.senderName);
        // The display name arrives HTML-escaped, so entities such as &amp; are turned back into
        // characters before display.
        senderName.setText(StringEscapeUtils.unescapeHtml4(alertItems[imagePosition].dname));
        String lclass_color = alertItems[imagePosition].lclass_color;
        // The color is six hex digits without the leading #, so "FF8800" becomes "#FF8800"; empty
        // or null falls back to white, and Color.parseColor throws IllegalArgumentException on any
        // text it cannot parse.
        if (lclass_color == null || lclass_color.length() == 0) lclass_color = "FFFFFF";
        senderName.setTextColor(Color.parseColor("#" + lclass_color));

        String photo_url = alertItems[imagePosition].photo_url;
        // Relative photo paths are made absolute against the site host; a null photo_url is
        // passed on and shows the empty image.
        if (photo_url != null && !photo_url.startsWith("http")) {
            photo_url = "https://social.example" + photo_url;
        }

        // The constructor already sets imageLoader, so this branch runs only if the field was set
        // to null afterwards; it then initializes the shared singleton with default settings.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        imageLoader.displayImage(photo_url, (ImageButton) vi.findViewById(R.id.image), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason fail) {
                // An out-of-memory failure empties both the memory and disk caches; every other
                // failure type leaves the fail image from options in place.
                switch (fail.getType()) {
                    case IO_ERROR:
                        break;
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                    case UNKNOWN:
                        break;
                }
            }
        });

        // A final local lets the click listeners send the entry that was bound when this row was
        // drawn, even if refill later swaps the array.
        final BlockedUserItem item = alertItems[imagePosition];
        ImageButton senderImage = (ImageButton) vi.findViewById(R.id.image);
        // A focusable child inside a list row stops the row itself from taking focus and item
        // clicks, so the image button gives up focus.
        senderImage.setFocusable(false);
        senderImage.setFocusableInTouchMode(false);

        senderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap within 1000 ms of the last accepted tap anywhere in the list is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The profile gets the raw photo_url, not the host-prefixed one used for display,
                // and the class color as stored, which may be empty.
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("userId", item.user_id);
                intent.putExtra("userName", item.dname);
                intent.putExtra("userColor", item.lclass_color);
                intent.putExtra("userImageUrl", item.photo_url);

                activity.startActivity(intent);
            }
        });

        senderName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("userId", item.user_id);
                intent.putExtra("userName", item.dname);
                intent.putExtra("userColor", item.lclass_color);
                intent.putExtra("userImageUrl", item.photo_url);

                activity.startActivity(intent);
            }
        });

        Button unblock = (Button) vi.findViewById(R.id.unblock);
        unblock.setOnTouchListener(new ButtonOnTouch(unblock));
        unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The timestamp is set before calling the Activity, and unblockUser receives only
                // the row position, which indexes the array as it was when this row was drawn.
                mLastClickTime = SystemClock.elapsedRealtime();
                ((BlockedUserActivity) activity).unblockUser(imagePosition);
            }
        });

        return vi;
    }
}
