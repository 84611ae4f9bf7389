/*
 * Binds an array of SendBlingItem records to list rows, each with a cost label, an image and a buy
 * button aimed at one member. The constructor and refill store the items together with that
 * member's id and name, and refill triggers a redraw. getView fills a recycled or new row, starts
 * an asynchronous image load and attaches a click listener that captures this row's id, name and
 * cost. A tap passes a one-second debounce shared by all rows, logs a tracking event on a
 * background thread and then hands the purchase to the hosting MembersActivity.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.SendBlingItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class SendBlingAdapter extends BaseAdapter {
    // ////////////////////////////////////////////////////////////////////////
    // Private Variables
    // ////////////////////////////////////////////////////////////////////////
    private Activity activity;
    /**
     * Per instance, taken from this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Shared singleton loader. If it is ever null, getView fetches it again and initializes it
     * with defaults.
     */
    protected ImageLoader imageLoader;
    /**
     * One set of display options, built in the constructor and reused for every row.
     */
    DisplayImageOptions options;
    /**
     * Time of the last accepted tap, read from SystemClock.elapsedRealtime. It is one field for
     * the whole adapter, so a tap on any row blocks taps on every row for a second.
     */
    private long mLastClickTime = 0;

    // ////////////////////////////////////////////////////////////////////////
    // Other Variables
    // ////////////////////////////////////////////////////////////////////////
    private SendBlingItem[] sendBlingItems;
    /**
     * Recipient of the bling, passed on to tracking and to MembersActivity.sendBling on each tap.
     */
    private String onlineNowUserId = "";
    private String onlineNowUserName = "";
    private String blingId = "";
    private String blingName = "";
    private String blingCost = "";

    // ////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////
    public SendBlingAdapter(Activity a, SendBlingItem[] items,
                            String onlineNowUserId, String onlineNowUserName) {
        activity = a;
        // The items array is held by reference, and null gives an empty list.
        sendBlingItems = items;
        this.onlineNowUserId = onlineNowUserId;
        this.onlineNowUserName = onlineNowUserName;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        // The empty-image drawable covers loading, an empty URI and failure. RGB_565 halves bitmap
        // memory compared with ARGB_8888, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

    }

    /**
     * Swaps the items and the target member together, then redraws. Listeners attached before the
     * swap still read the member fields when tapped, so they use the new member.
     */
    public void refill(SendBlingItem[] items, String onlineNowUserId,
                       String onlineNowUserName) {

        sendBlingItems = items;
        this.onlineNowUserId = onlineNowUserId;
        this.onlineNowUserName = onlineNowUserName;
        notifyDataSetChanged();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get Count
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public int getCount() {
        // A null array counts as zero rows.
        if (sendBlingItems == null) {
            return 0;
        }
        return sendBlingItems.length;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get Item
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the SendBlingItem.
        return position;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get Item Id
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get View
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Reuses the recycled row when given one, and otherwise inflates send_bling_item with no
        // parent.
        if (convertView == null)
            vi = inflater.inflate(R.layout.send_bling_item, null);

        ((TextView) vi.findViewById(R.id.blingCost)).setText(StringEscapeUtils.unescapeHtml4(sendBlingItems[position].credits));

        // img must be non-null, since startsWith is called on it.
        String image = sendBlingItems[position].img;

        // Relative paths get the fixed site origin prepended. Values already starting with http or
        // https are left as they are.
        if (!image.startsWith("http")) {
            image = "https://app.example" + image;
        }

        // Fetches and initializes the singleton with a default configuration when the field is
        // null.
        if (imageLoader == null) {

            imageLoader = ImageLoader.getInstance();
            imageLoader
                    .init(ImageLoaderConfiguration.createDefault(activity));
        }

        final String actualImage = image;

        imageLoader
                .displayImage(actualImage,
                        (ImageView) vi.findViewById(R.id.blingImg),
                        options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {

                                // An OUT_OF_MEMORY failure clears the memory and disk caches. Any
                                // other failure falls through with no action, and the fail
                                // drawable is shown.
                                switch (failReason.getType()) {
                                    case OUT_OF_MEMORY:

                                        imageLoader.clearMemoryCache();
                                        imageLoader.clearDiscCache();

                                        break;
                                    default:

                                }
                            }
                        });

        // Final locals give the listener created below this row's values. Rebinding a recycled row
        // installs a new listener that replaces the old one.
        final String blingId = sendBlingItems[position].id;
        final String blingName = sendBlingItems[position].name;
        final String blingCost = sendBlingItems[position].credits;

        Button buyBlingButton = (Button) vi.findViewById(R.id.buyBling);
        // A focusable button inside a list row would take focus and stop the row itself from
        // receiving item clicks.
        buyBlingButton.setFocusable(false);
        buyBlingButton.setFocusableInTouchMode(false);

        buyBlingButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Debounce: with a last tap at 5000 ms, a tap at 5600 gives 600 < 1000 and is
                // ignored, while one at 6100 is accepted. The initial 0 lets the first tap through
                // once uptime exceeds a second.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Tracking runs on its own thread so the network request stays off the UI thread,
                // and any exception from it is discarded.
                Thread thread = new Thread() {

                    @Override
                    public void run() {

                        try {

                            Server.Requests.track("Online Now - Bling Tapped - "
                                    + onlineNowUserId
                                    + " - "
                                    + blingName
                                    + " - "
                                    + blingId + " - " + blingCost);
                        } catch (Exception e) {

                        }

                    }

                };

                // The thread is started before sendBling and is not awaited, so the purchase does
                // not wait on tracking.
                thread.start();

                ((MembersActivity) activity).sendBling(blingId, blingName, blingCost, onlineNowUserId,
                        onlineNowUserName);
            }
        });

        // The hosting activity must be a MembersActivity, or the cast above throws when the button
        // is tapped.
        return vi;
    }
}
