/*
 * Binds an array of RecentLevelupItem records to list rows inflated from recent_levelup_item. Each
 * row shows the user's name in their class color, a status line, an online marker, like and rate
 * buttons, and a photo loaded asynchronously through Universal Image Loader. The hosting activity
 * passes the array to the constructor and later replaces it through refill, which asks the list to
 * redraw. Taps on the photo, name or status open UserProfileActivity for that row's user. Like and
 * rate taps go to the hosting RecentLevelupActivity along with the row position. Every tap handler
 * shares one timestamp, so taps less than a second apart anywhere in the list count only once.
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
import com.dorvitra.mobile.siteObjects.RecentLevelupItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class RecentLevelupAdapter extends BaseAdapter {

    private Activity activity;
    private RecentLevelupItem[] recentLevelupItems;
    /**
     * Held per instance, taken from the activity passed to the constructor.
     */
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Elapsed-realtime millisecond of the last accepted tap. Starting at 0 lets the first tap
     * through, because elapsedRealtime counts from boot.
     */
    private long mLastClickTime = 0;

    public RecentLevelupAdapter(Activity a, RecentLevelupItem[] recentLevelupItems) {
        activity = a;
        this.recentLevelupItems = recentLevelupItems;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // The emptyimage drawable is shown until a photo arrives, and also when the URL is empty
        // or the load fails. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which
        // halves bitmap memory. Results are cached both in memory and on disc.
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
     * Replaces the whole array rather than merging into it. Passing null makes getCount return 0,
     * which empties the list.
     */
    public void refill(RecentLevelupItem[] recentLevelupItems) {
        this.recentLevelupItems = recentLevelupItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (recentLevelupItems == null)
            return 0;
        return recentLevelupItems.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final int imagePosition = position;
        // A recycled row is reused as it stands, so every text, icon and visibility below must be
        // set on each call or the row keeps the previous user's state.
        if (convertView == null)
            vi = inflater.inflate(R.layout.recent_levelup_item, null);

        // The fixed background is reapplied on every bind, because a recycled view may arrive with
        // any background.
        vi.setBackgroundColor(Color.parseColor("#" + "323232"));
        TextView senderName = (TextView) vi.findViewById(R.id.senderName);
        // Display names arrive HTML-escaped: a name stored as Tom &amp; Jerry shows as Tom &
        // Jerry.
        senderName.setText(StringEscapeUtils.unescapeHtml4(recentLevelupItems[position].dname));
        TextView subject = (TextView) vi.findViewById(R.id.subject);
        String status = recentLevelupItems[position].status;
        subject.setText(status);

        ((ImageButton) vi.findViewById(R.id.like)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
        ((ImageButton) vi.findViewById(R.id.rate)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
        ((ImageButton) vi.findViewById(R.id.like)).setEnabled(true);
        ((ImageButton) vi.findViewById(R.id.rate)).setEnabled(true);
        // Icons and enabled state were reset to their defaults just above, so only the liked and
        // rated states are applied here. isliked counts as liked only when it is exactly the
        // string 1.
        if (recentLevelupItems[position].isliked.equals("1")) {
            ((ImageButton) vi.findViewById(R.id.like)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
        }
        // israted must be a numeric string, because parseInt throws otherwise. A value of 0 keeps
        // the plain rate icon, and any positive value such as 3 switches to the rated icon.
        if (Integer.parseInt(recentLevelupItems[position].israted) > 0) {
            ((ImageButton) vi.findViewById(R.id.rate)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
        }

        ((ImageView) vi.findViewById(R.id.online)).setVisibility(View.GONE);
        // The marker was hidden just above, so a recycled row never shows a stale online state.
        if(recentLevelupItems[position].isonline) ((ImageView) vi.findViewById(R.id.online)).setVisibility(View.VISIBLE);

        String lclass_color = recentLevelupItems[position].lclass_color;
        // A null or empty class color falls back to FFFFFF, so parseColor gets white instead of a
        // bare hash sign.
        if (lclass_color == null || lclass_color.length() == 0)
            lclass_color = "FFFFFF";
        ((TextView) vi.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#" + lclass_color));

        String photo_url = recentLevelupItems[position].photo_url;
        // A relative photo path is prefixed with the site host, so /photos/a.jpg becomes the host
        // followed by /photos/a.jpg. Anything that already starts with http is used unchanged.
        if (!photo_url.startsWith("http"))
            photo_url = "https://social.example" + photo_url;

        // If the field is null, the loader is initialised with the library's default configuration
        // before use.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        imageLoader.displayImage(photo_url, (ImageButton) vi.findViewById(R.id.image), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                FailReason.FailType failType = failReason.getType();
                switch (failType) {
                    case NETWORK_DENIED:
                        break;
                    case IO_ERROR:
                        break;
                    case DECODING_ERROR:
                        break;
                    case OUT_OF_MEMORY:
                        // Only an out-of-memory failure triggers any action: both the memory and
                        // disc caches are emptied. Every other failure type leaves the fail image
                        // set in options in place.
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                    case UNKNOWN:
                        break;
                }
            }
        });

        // Captured as final so the listeners below refer to the item bound in this call. When the
        // view is rebound later, fresh listeners for the new item replace these.
        final RecentLevelupItem item = recentLevelupItems[position];

        ImageButton img = (ImageButton) vi.findViewById(R.id.image);
        // Keeps the button from taking focus, which inside a ListView row would otherwise stop the
        // row itself from receiving clicks and selection.
        img.setFocusable(false);
        img.setFocusableInTouchMode(false);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shared debounce: if a tap was accepted at 5000 ms, a tap at 5600 ms on any
                // button of any row is dropped, while one at 6100 ms passes.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The profile screen receives the raw, still-escaped dname and the unprefixed
                // photo_url, not the values displayed in the row.
                Intent i4 = new Intent(activity, UserProfileActivity.class);
                i4.putExtra("userId", item.user_id);
                i4.putExtra("userName", item.dname);
                i4.putExtra("userColor", item.lclass_color);
                i4.putExtra("userImageUrl", item.photo_url);
                activity.startActivity(i4);
            }
        });

        senderName = (TextView) vi.findViewById(R.id.senderName);
        senderName.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent i4 = new Intent(activity, UserProfileActivity.class);
                i4.putExtra("userId", item.user_id);
                i4.putExtra("userName", item.dname);
                i4.putExtra("userColor", item.lclass_color);
                i4.putExtra("userImageUrl", item.photo_url);
                activity.startActivity(i4);
            }
        });

        // A tap on the status line opens the same profile as a tap on the photo or name.
        subject = (TextView) vi.findViewById(R.id.subject);
        subject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        final ImageButton like = (ImageButton) vi.findViewById(R.id.like);
        like.setOnTouchListener(new ButtonOnTouchHighlighter(like));
        // Passes the button along with the position so the activity can act on it directly. The
        // hosting activity must be a RecentLevelupActivity, or the cast throws ClassCastException.
        like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ((RecentLevelupActivity) activity).likeUser(imagePosition, like);
            }
        });

        final ImageButton rate = (ImageButton) vi.findViewById(R.id.rate);
        rate.setOnTouchListener(new ButtonOnTouchHighlighter(rate));
        // Rate taps follow the same path, through rateUser with this row's position and button.
        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ((RecentLevelupActivity) activity).rateUser(imagePosition, rate);
            }
        });
        return vi;
    }

}
