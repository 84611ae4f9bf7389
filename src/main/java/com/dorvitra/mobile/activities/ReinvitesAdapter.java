/*
 * Feeds ReinviteItem rows into an AdapterView, one reinvites_item layout per entry, reusing
 * recycled views when offered. The constructor takes the inflater, the shared ImageLoader
 * singleton and one set of display options. getView then binds each row's name, status, colour,
 * photo and click handlers on every call. refill swaps the whole array and asks the view to
 * redraw. Taps on the photo, name or status open UserProfileActivity, and a tap on the reinvite
 * button goes back to the hosting ReinvitesActivity, with every tap throttled by one shared
 * timestamp.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.ReinviteItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class ReinvitesAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private ReinviteItem[] reinviteItems;
    /**
     * Built once in the constructor and reused for every row's image request.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * Per instance, taken from this adapter's activity in the constructor.
     */
    private LayoutInflater inflater = null;

    /**
     * Time of the last accepted tap, in elapsedRealtime milliseconds. It is one value shared by
     * every listener in every row, so a tap anywhere blocks taps on all rows' controls for the
     * next second.
     */
    private long mLastClickTime = 0;

    public ReinvitesAdapter(Activity a, ReinviteItem[] reinviteItem) {

        activity = a;
        this.reinviteItems = reinviteItem;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        // The same emptyimage drawable shows while loading, for a null or empty URI and on
        // failure. Images are cached in memory and on disc and decoded as RGB_565, which uses two
        // bytes per pixel instead of four.
        DisplayImageOptions.Builder temp  = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY);

        options = temp.build();
    }

    /**
     * Replaces the array reference (null is allowed) and notifies observers so visible rows are
     * bound again.
     */
    public void refill(ReinviteItem[] reinviteItem) {
        this.reinviteItems = reinviteItem;
        notifyDataSetChanged();
    }

    public int getCount() {
        if(reinviteItems == null) {
            return 0;
        } else {
            return reinviteItems.length;
        }

    }

    /**
     * Returns the boxed position, not a ReinviteItem; getItemId likewise uses the position as the
     * id.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * All row state is set here on every call, because convertView may still carry another item's
     * text, visibility and listeners.
     */
    public View getView(final int imagePosition, View convertView, ViewGroup parent) {
        final View vi;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.reinvites_item, null);
        } else {
            vi = convertView;
        }

        vi.setBackgroundColor(Color.parseColor("#323232"));

        TextView textSenderName = (TextView) vi.findViewById(R.id.senderName);
        // HTML entities in the display name are decoded, e.g. "Ann &amp; Bo" shows as "Ann & Bo".
        textSenderName.setText(StringEscapeUtils.unescapeHtml4(reinviteItems[imagePosition].dname));

        TextView textLocation = (TextView) vi.findViewById(R.id.location);
        textLocation.setText(reinviteItems[imagePosition].status);

        Button reinvite = (Button) vi.findViewById(R.id.reinvite);
        // Hidden first and shown only when the item allows a reinvite, so a recycled row never
        // keeps a visible button from an earlier item.
        reinvite.setVisibility(View.GONE);

        if(reinviteItems[imagePosition].reinvite) {
            reinvite.setVisibility(View.VISIBLE);
        }

        // The code expects hex digits without '#', and null or empty falls back to "FFFFFF". For
        // example "FF8800" becomes "#FF8800", while text Color.parseColor can't read makes it
        // throw IllegalArgumentException.
        String sender_color = reinviteItems[imagePosition].lclass_color;
        if (sender_color == null || (sender_color != null && sender_color.length() == 0)) {
            sender_color = "FFFFFF";
        }

        TextView textSenderName2 = (TextView) vi.findViewById(R.id.senderName);
        textSenderName2.setTextColor(Color.parseColor("#"+sender_color));

        // relative photo paths are resolved against the site host
        String imageUrl = reinviteItems[imagePosition].photo_url;
        // A null photo_url is passed on as is so the empty-URI image shows; the prefix test also
        // accepts "https".
        if(imageUrl != null && !imageUrl.startsWith("http")) {
            // For example a path such as /u/7.jpg gets the fixed https host put in front of it.
            imageUrl = "https://members.example"+ imageUrl;
        }

        // Runs only if the field was set to null after construction; it then fetches the singleton
        // again and initialises it with a default configuration built from the activity.
        if( imageLoader == null )
        {
            imageLoader =  ImageLoader.getInstance();
            imageLoader.init( ImageLoaderConfiguration.createDefault( activity ) );
        }
        // Loads the possibly prefixed URL into the row's image button with the shared options; the
        // listener adds handling for failures only.
        imageLoader.displayImage(imageUrl, ((ImageButton) vi.findViewById(R.id.image)), options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only OUT_OF_MEMORY acts, clearing both caches to free space. The other listed
                // types, and any type not listed, leave just the showImageOnFail drawable from the
                // options.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;

                    case DECODING_ERROR:
                        break;

                    case NETWORK_DENIED:
                        break;

                    case UNKNOWN:
                        break;
                }
            }
        });

        // Captured as final so the listeners below act on the item bound by this call, not on
        // whatever the recycled view showed before.
        final ReinviteItem item = reinviteItems[imagePosition];

        ImageButton imageButton = ((ImageButton) vi.findViewById(R.id.image));
        // Keeps the button from taking focus, which in a list row would stop the row itself from
        // receiving item clicks.
        imageButton.setFocusable(false);
        imageButton.setFocusableInTouchMode(false);
        imageButton.setOnClickListener(new OnClickListener(){
            public void onClick(View view) {
                // ignore repeated taps within a second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The extras carry the raw dname and the unprefixed photo_url, not the decoded
                // name or the full URL used in the row.
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("userId", item.user_id);
                intent.putExtra("userName", item.dname);
                intent.putExtra("userColor", item.lclass_color);
                intent.putExtra("userImageUrl", item.photo_url);

                activity.startActivity(intent);

            }
        });

        ((TextView) vi.findViewById(R.id.senderName)).setOnClickListener(new OnClickListener(){
            // The name, and the status below, open the same profile with the same extras under the
            // same one-second throttle.
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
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

        ((TextView) vi.findViewById(R.id.location)).setOnClickListener(new OnClickListener(){
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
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

        Button reinviteBtn = ((Button) vi.findViewById(R.id.reinvite));
        // Both the ButtonOnTouch touch listener and the click listener are replaced on every bind.
        reinviteBtn.setOnTouchListener(new ButtonOnTouch(reinviteBtn));
        reinviteBtn.setOnClickListener(new OnClickListener(){
            // After the throttle, passes the row position and this row's reinvite button to the
            // host. The host must be a ReinvitesActivity or the cast throws ClassCastException.
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((ReinvitesActivity)activity).reinviteUser(imagePosition, (Button) vi.findViewById(R.id.reinvite));
            }
        });

        return vi;
    }
}
