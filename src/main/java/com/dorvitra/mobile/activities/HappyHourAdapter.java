/*
 * Builds each row of a happy hour list from an array of HappyHourItem records. getView fills a new
 * or reused row with the sender name, the time range, a name colour and a photo loaded through the
 * shared Universal Image Loader. It also sets up a booking button whose label depends on bookable,
 * purchase_type and setmsg. Clicking that button passes the row's times, position, purchase type
 * and a derived amount to the owning HappyHourActivity. refill swaps in a new array and redraws
 * the list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.HappyHourItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class HappyHourAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Rows are read from this array by index. It may be null, which getCount treats as zero rows.
     */
    private HappyHourItem[] data;
    /**
     * Held per instance, so each adapter uses an inflater from its own activity.
     */
    private LayoutInflater inflater;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    public HappyHourAdapter(Activity activity, HappyHourItem[] items) {
        this.activity = activity;
        this.data = items;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // The empty image is shown while loading, for a blank URI and on failure. Images are
        // cached in memory and on disk, and RGB_565 decodes at 2 bytes per pixel instead of 4.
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
     * Replaces the whole array rather than merging into it, then notifies the list so it asks for
     * every row again.
     */
    public void refill(HappyHourItem[] items) {
        data = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return (data == null) ? 0 : data.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int happyHourPosition, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are reused, so every text, colour and visibility below is set on each call to
        // overwrite what the previous item left behind.
        if (convertView == null)
            v = inflater.inflate(R.layout.happyhour_item, null);
        v.setBackgroundColor(Color.parseColor("#323232"));
        ((TextView)v.findViewById(R.id.senderName)).setText(StringEscapeUtils.unescapeHtml4(data[happyHourPosition].dname));
        ((TextView)v.findViewById(R.id.hhtime)).setText(data[happyHourPosition].start + " - " + data[happyHourPosition].end);
        String lclass_color = data[happyHourPosition].lclass_color;

        // A missing or empty colour falls back to white. A value such as FF8800 becomes #FF8800
        // for parseColor.
        if (lclass_color == null || lclass_color.length() == 0) {
            lclass_color = "FFFFFF";
        }

        ((TextView)v.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+lclass_color));

        String photo_url = data[happyHourPosition].photo_url;
        // A relative path such as /p/1.jpg gets the site host prepended. Values that start with
        // http, including https, are used as they are.
        if (!photo_url.startsWith("http")) { photo_url = "https://social-site.example" + photo_url; }
        // The constructor only fetches the singleton without configuring it. This branch applies a
        // default configuration when the field is null.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        imageLoader.displayImage(photo_url , (ImageView)v.findViewById(R.id.image), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch (failReason.getType()) {
                    // On out of memory, both the memory cache and the disk cache are emptied to
                    // free space. Other failures just show the fail image set in options.
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                }
            }
        });

        ((Button)v.findViewById(R.id.bookNow)).setVisibility(View.GONE);
        // The button was hidden just above, so only the bookable 1 branch or the setmsg branch
        // shows it again. Bookable 0 with an empty user_id puts a notice in the name field.
        // Bookable 1 clears the name and labels the button by purchase type, and a raffle reuses
        // the name field to show ticket counts in green.
        if (data[happyHourPosition].bookable.equals("0") && data[happyHourPosition].user_id.equals("")) {
            ((TextView)v.findViewById(R.id.senderName)).setText("Not available for booking");
        } else if (data[happyHourPosition].bookable.equals("1")) {	//booking
            ((TextView)v.findViewById(R.id.senderName)).setText("");
            ((Button) v.findViewById(R.id.bookNow)).setVisibility(View.VISIBLE);
            if (data[happyHourPosition].purchase_type.equals("fubucks")) {
                ((Button) v.findViewById(R.id.bookNow)).setText(
                        Html.fromHtml("<font color='white'>Book Now</font><br><font color='yellow'>(" +
                                data[happyHourPosition].fubucks +
                                " " + data[happyHourPosition].purchase_type + ")</font>")
                );
            } else if (data[happyHourPosition].purchase_type.equals("credits")) {
                ((Button) v.findViewById(R.id.bookNow)).setText(
                        Html.fromHtml("<font color='white'>Book Now</font><br><font color='yellow'>(" +
                                data[happyHourPosition].credits +
                                " coins)</font>")
                );
            } else if (data[happyHourPosition].purchase_type.startsWith("hhgift")) {
                ((Button) v.findViewById(R.id.bookNow)).setText(
                        Html.fromHtml("<font color='white'>Redeem<br>Gift</font>")
                );
            } else if (data[happyHourPosition].purchase_type.equals("raffle")) {
                ((Button) v.findViewById(R.id.bookNow)).setText(
                        Html.fromHtml("<font color='white'>Get Raffle<br>Tickets</font>")
                );
                ((TextView)v.findViewById(R.id.senderName)).setText("Raffle Size: " + data[happyHourPosition].raffle_total_tickets + "\nMy Tickets: " + data[happyHourPosition].raffle_total_user_tickets);
                ((TextView)v.findViewById(R.id.senderName)).setTextColor(Color.GREEN);
            } else {
                ((Button) v.findViewById(R.id.bookNow)).setText("Book Now");
            }
        } else if (data[happyHourPosition].setmsg.equals("1")) {	//set your hh message
            ((Button) v.findViewById(R.id.bookNow)).setVisibility(View.VISIBLE);
            ((Button) v.findViewById(R.id.bookNow)).setText("Set HH\nMessage");
        }

        Button b = (Button)v.findViewById(R.id.bookNow);
        // A focusable button inside a list row would take focus from the row, so both focus modes
        // are turned off.
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);
        b.setOnClickListener(new View.OnClickListener()
        {
            // The listener is set even when the button is hidden. It reads the item from the
            // current array at click time, using the captured position, and casts the activity to
            // HappyHourActivity.
            public void onClick(View clickedView)
            {
                // The amount is the fubucks price for fubucks, raffle for raffle, setmsg when
                // setmsg is 1, and the credits price for any type not starting with hhgift.
                // Otherwise it stays hhgift. For example, type credits with setmsg 0 sends the
                // credits value.
                String hhPurchaseAmount = "hhgift";
                if (data[happyHourPosition].purchase_type.equals("fubucks")) {
                    hhPurchaseAmount = data[happyHourPosition].fubucks;
                } else if (data[happyHourPosition].purchase_type.equals("raffle")) {
                    hhPurchaseAmount = "raffle";
                } else if (data[happyHourPosition].setmsg.equals("1")) {
                    hhPurchaseAmount = "setmsg";
                } else if (!data[happyHourPosition].purchase_type.startsWith("hhgift")) {
                    hhPurchaseAmount = data[happyHourPosition].credits;
                }
                ((HappyHourActivity) activity).confirmHappyHourBooking(
                        data[happyHourPosition].timestart,
                        data[happyHourPosition].timeend,
                        happyHourPosition,
                        data[happyHourPosition].purchase_type,
                        hhPurchaseAmount
                );
            }
        });

        return v;
    }



}
