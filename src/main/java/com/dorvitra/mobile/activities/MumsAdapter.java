/*
 * Shows one row per MumsItem: the poster's name in their own colour, the title, the time left, the
 * vote and view counts, and a photo loaded in the background by Universal Image Loader. Each row
 * gets three click handlers, all bound to that row's item. The photo opens UserProfileActivity,
 * and both the name and the title open MumVoteActivity, passing ids and display fields as intent
 * extras. All handlers share mLastClickTime, so any tap within a second of the last accepted tap
 * on any row is ignored. refill swaps in a new array and redraws the list.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.MumsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class MumsAdapter extends BaseAdapter {
    private Activity activity;
    private MumsItem[] alertItems;
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    // mis-clicking prevention, using threshold of 1000 ms
    private long mLastClickTime = 0;

    /**
     * Each adapter keeps its own inflater, taken from its own activity context.
     */
    public MumsAdapter(Activity a, MumsItem[] alertItems) {
        activity = a;
        this.alertItems = alertItems;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Shows the emptyimage drawable while loading, for a null or empty URI and on failure.
        // Images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of
        // 4.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Replaces the whole array. A null array is allowed, since getCount treats it as empty.
     */
    public void refill(MumsItem[] alertItems) {
        this.alertItems = alertItems;
        notifyDataSetChanged();
    }

    /**
     * A null array counts as zero rows.
     */
    public int getCount() {
        if (alertItems == null)
            return 0;
        return alertItems.length;
    }

    /**
     * Returns the position as an Integer, not the MumsItem at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null)
            vi = inflater.inflate(R.layout.mums_item, null);

        // setting the colors
        String backgroundColorHex = "#323232";
        vi.setBackgroundColor(Color.parseColor(backgroundColorHex));

        ((TextView) vi.findViewById(R.id.senderName))
                .setText(StringEscapeUtils.unescapeHtml4(alertItems[position].dname));
        ((TextView) vi.findViewById(R.id.blogTitle))
                .setText(Html.fromHtml(alertItems[position].title));
        ((TextView) vi.findViewById(R.id.messageTime))
                .setText(alertItems[position].time_left);

        ((TextView) vi.findViewById(R.id.ratings))
                .setText("Votes: " + alertItems[position].votes);
        ((TextView) vi.findViewById(R.id.views))
                .setText("Views: " + alertItems[position].views);

        // The colour is stored without '#'. A null or empty value falls back to white, and
        // "FF0000" becomes "#FF0000". A value that is not a valid hex colour makes
        // Color.parseColor throw IllegalArgumentException.
        String color = alertItems[position].lclass_color;
        if (color == null || color.length() == 0)
            color = "FFFFFF";
        ((TextView) vi.findViewById(R.id.senderName)).setTextColor(Color
                .parseColor("#" + color));

        // A path not starting with "http" is treated as relative and gets the site's base address
        // prefixed, so "/img/a.jpg" becomes base plus "/img/a.jpg". A null URL is left as is and
        // gets the empty-URI image.
        String imageUrl = alertItems[position].photo_url;
        if (imageUrl != null && !imageUrl.startsWith("http"))
            imageUrl = "https://community.example" + imageUrl;

        // If the field is null, the shared singleton is fetched again and initialized with the
        // library's default configuration before use.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(this.activity));
        }

        // Loading runs in the background. A recycled ImageButton is given the new URI, so it ends
        // up showing this row's photo.
        imageLoader.displayImage(imageUrl,
                (ImageButton) vi.findViewById(R.id.image), options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // On out-of-memory the memory and disk caches are cleared to free space
                        // for later loads. Other failures just leave the fail image in place.
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                            default:
                                break;
                        }
                    }
                });

        // The item is captured when the row is bound, so the listeners act on this row even after
        // the view is recycled. setOnClickListener replaces the old row's listeners rather than
        // adding to them.
        final MumsItem item = alertItems[position];
        ImageButton imageButton = (ImageButton) vi.findViewById(R.id.image);
        // A focusable child in a list row can keep the row itself from receiving item clicks and
        // focus, so the button is made non-focusable.
        imageButton.setFocusable(false);
        imageButton.setFocusableInTouchMode(false);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect this
                // check. If the last accepted tap was at 5000 ms, a tap at 5600 gives 600 and is
                // dropped, while a tap at 6100 is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(activity,
                        UserProfileActivity.class);
                // Passes the raw photo_url, not the prefixed imageUrl built above.
                intent.putExtra("userId", item.user_id);
                intent.putExtra("userName", item.dname);
                intent.putExtra("userColor", item.lclass_color);
                intent.putExtra("userImageUrl", item.photo_url);

                activity.startActivity(intent);
            }
        });

        ((TextView) vi.findViewById(R.id.senderName))
                .setOnClickListener(new View.OnClickListener() {
                    // A tap on the name opens the vote screen for this item, identified by
                    // item.id, not the poster's profile.
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(activity,
                                MumVoteActivity.class);
                        intent.putExtra("userId", item.user_id);
                        intent.putExtra("userName", item.dname);
                        intent.putExtra("userColor",
                                item.lclass_color);
                        intent.putExtra("mumid", item.id);
                        intent.putExtra("mumTitle", item.title);

                        activity.startActivity(intent);
                    }
                });

        ((TextView) vi.findViewById(R.id.blogTitle))
                .setOnClickListener(new View.OnClickListener() {
                    // The title does the same as the name, with the same extras and the same
                    // shared debounce.
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(activity,
                                MumVoteActivity.class);
                        intent.putExtra("userId", item.user_id);
                        intent.putExtra("userName", item.dname);
                        intent.putExtra("userColor",
                                item.lclass_color);
                        intent.putExtra("mumid", item.id);
                        intent.putExtra("mumTitle", item.title);

                        activity.startActivity(intent);
                    }
                });

        return vi;
    }

}
