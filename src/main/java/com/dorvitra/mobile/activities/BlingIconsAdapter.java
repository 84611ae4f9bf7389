/*
 * Builds the grid cells for an array of BlingIcons. Each cell gets a border, the icon image loaded
 * with Glide, and a buy button that passes the row index to the hosting MembersActivity. It also
 * shows either a remaining-time label or a count. refill swaps in a new array and redraws the
 * grid. The countdown is measured from the shared Server.blingIconsStartTime, so that timestamp
 * has to be set for the remaining time to mean anything.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingIcons;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BlingIconsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater=null;
    private BlingIcons blingIcons [];
    /**
     * Shared by the buy buttons of every row, so a tap on any button blocks taps on all buttons
     * for one second.
     */
    private long mLastClickTime = 0;

    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    public BlingIconsAdapter(Activity a, BlingIcons catalog[]) {
        activity = a;
        blingIcons = catalog;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance();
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
     * notifyDataSetChanged makes the grid call getCount and getView again, so the new array is
     * drawn right away.
     */
    public void refill(BlingIcons[] retrievedBlingIcons) {
        blingIcons = retrievedBlingIcons;
        notifyDataSetChanged();
    }

    /**
     * A null array reports zero cells, so the adapter can be attached before any data has arrived.
     */
    public int getCount() {
        if(blingIcons == null) {
            return 0;
        } else {
            return blingIcons.length;
        }
    }

    /**
     * Returns the position itself, as getItemId does; data is read by indexing blingIcons with
     * that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view may still carry the previous cell's green border, count or timer, so these
     * are all reset before the cell is filled.
     */
    public View getView(final int i, View or_convertView, ViewGroup parent) {
        if (or_convertView == null) {
            or_convertView = inflater.inflate(R.layout.bling_icon_grid_item, null);
        }

        TextView blingCount = (TextView)or_convertView.findViewById(R.id.blingCount);
        blingCount.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            LinearLayout blingIconFrame = (LinearLayout) or_convertView.findViewById(R.id.blingIconFrame);
            blingIconFrame.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.customborder));
        } else {
            LinearLayout blingIconFrame = (LinearLayout) or_convertView.findViewById(R.id.blingIconFrame);
            blingIconFrame.setBackground(activity.getResources().getDrawable(R.drawable.customborder));
        }
        TextView blingTimer = (TextView)or_convertView.findViewById(R.id.blingTimer);
        blingTimer.setText("");

        // Any status other than "0" is treated as a running bling: green border, count hidden and
        // a countdown shown.
        if(blingIcons[i] == null || !blingIcons[i].status.equals("0")) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                LinearLayout blingIconFrame = (LinearLayout) or_convertView.findViewById(R.id.blingIconFrame);
                blingIconFrame.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.greenborder));
            } else {
                LinearLayout blingIconFrame = (LinearLayout) or_convertView.findViewById(R.id.blingIconFrame);
                blingIconFrame.setBackground(activity.getResources().getDrawable(R.drawable.greenborder));
            }
            ((TextView) or_convertView.findViewById(R.id.blingCount)).setVisibility(View.GONE);
            // calculate timer span and display
            long now = System.currentTimeMillis();
            // Whole seconds elapsed since the shared start time; the item's seconds string is the
            // total, so remaining time is that value minus this.
            long current = (now - Server.blingIconsStartTime)/1000;
            // hours and minutes remaining
            long remaining =  Long.parseLong(blingIcons[i].seconds) - current;
            // Example: seconds "7500" with 100 s elapsed gives remaining 7400, hours 2 and minutes
            // (7400 % 3600) / 60 = 3, shown as " 2h  3m" because %2d pads to two places.
            int minutes = (int) ((remaining % 3600) / 60),
                    hours   = (int) (remaining / 3600);
            // Stays empty when under one minute remains or the time has passed, e.g. remaining 59
            // or -30 both give hours 0 and minutes 0.
            String minSpan = "";
            if(hours > 0) {
                minSpan =  String.format("%2d", hours) + "h " + String.format("%2d", minutes) + "m";
            } else if((hours == 0) && (minutes > 0)) {
                minSpan =  String.format("%2d", minutes) + "m";
            }
            ((TextView) or_convertView.findViewById(R.id.blingTimer)).setText(minSpan);
        } else {
            // The count is shown only on API 16 and later; on older devices it stays hidden from
            // the reset above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((TextView) or_convertView.findViewById(R.id.blingCount)).setVisibility(View.VISIBLE);
                ((TextView) or_convertView.findViewById(R.id.blingCount)).setText(blingIcons[i].count);
            }
        }

        String imageUrl = blingIcons[i].img;
        // Relative image paths are prefixed with the app host, while full http or https URLs are
        // used as given.
        if(!imageUrl.startsWith("http")) {
            imageUrl = "https://app-host.example" + imageUrl;
        }
        ImageView icon = (ImageView) or_convertView.findViewById(R.id.blingImg);
        Glide.with(or_convertView).load(imageUrl).into(icon);
        Button button = (Button)or_convertView.findViewById(R.id.buyBling);
        // A focusable button inside a grid cell would take the touch focus and stop the grid from
        // delivering item clicks.
        button.setFocusable(false);
        button.setFocusableInTouchMode(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Requires the adapter's activity to be a MembersActivity, or the cast throws.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){return;}mLastClickTime = SystemClock.elapsedRealtime();
                ((MembersActivity)activity).activateBlingCheck(i);
            }
        });

        return or_convertView;
    }

 }
