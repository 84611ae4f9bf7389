/*
 * Fills a grid or list with one cell per MyDrinksItem, binding its name, sender, date, favourite
 * marker and picture into a recycled mydrinks_grid_item view. The array is held by reference and
 * swapped whole by refill, which asks the attached view to redraw. Each cell's buy button writes
 * the chosen item and its position back into the hosting activity, so the adapter must be built
 * with a MyGiftsActivity. That button reaches showFavorite only when the activity reports
 * isOwnBling.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.dorvitra.mobile.siteObjects.MyDrinksItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyGiftsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by this instance only; the constructor sets it to an inflater from its own
     * activity.
     */
    private LayoutInflater inflater;

    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    private  MyDrinksItem[] drinkItems;
    /**
     * One timestamp for the whole adapter, so the one-second guard covers every cell's button
     * together, not each cell on its own.
     */
    private long mLastClickTime = 0;


    public MyGiftsAdapter(Activity a, MyDrinksItem[] items) {
        activity = a;

        drinkItems = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader= ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage) //this is the default image if no image is found
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

    }


    /**
     * Keeps the given array itself rather than a copy. Passing null is allowed, since getCount
     * then reports 0.
     */
    public void refill(MyDrinksItem[] items) {
        drinkItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (drinkItems == null) {
            return 0;
        }
        return drinkItems.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given and inflates a new cell only otherwise. A recycled view
     * still holds whatever an earlier position set, so every visible field is written again on
     * each call.
     */
    public View getView(final int blingPosition, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.mydrinks_grid_item, null);
        }

        ((TextView)vi.findViewById(R.id.blingName)).setText(drinkItems[blingPosition].paygift_name);
        ((TextView)vi.findViewById(R.id.senderName)).setText(drinkItems[blingPosition].by_user_name);
        ((TextView)vi.findViewById(R.id.rcvdate)).setText(drinkItems[blingPosition].rcv_date);

        // A null or empty value falls back to "FFFFFF", so parseColor gets "#FFFFFF" instead of
        // "#null" or "#", which it would reject with IllegalArgumentException.
        String lclass_color= drinkItems[blingPosition].lclass_color;
        if (lclass_color == null || lclass_color.length() == 0) {
            lclass_color = "FFFFFF";
        }

        ((TextView)vi.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#" + lclass_color));

        ((TextView)vi.findViewById(R.id.activateorpolish)).setVisibility(View.GONE);
        // setBackground exists only from API 16, so older devices keep the layout's own
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((LinearLayout)vi.findViewById(R.id.cellLayout)).setBackground(activity.getResources().getDrawable(R.drawable.customborder));
        }

        ((ImageView) vi.findViewById(R.id.favImg)).setVisibility(View.GONE);
        // The marker is hidden first and shown only here, so a recycled cell from a favourite does
        // not keep its marker for a non-favourite item.
        if (drinkItems[blingPosition].favorite) {
            ((ImageView) vi.findViewById(R.id.favImg)).setVisibility(View.VISIBLE);
        }

        // Relative image paths are resolved against the server's base domain
        String img_url = drinkItems[blingPosition].img_url;
        // For example, "/img/a.png" becomes the base domain followed by "/img/a.png", a URL
        // starting with "http" is kept as it is, and null becomes an empty string.
        String imageUrl = (img_url == null) ? "" : (img_url.startsWith("http") ? img_url : Server.getBaseDomain() + img_url);
        Glide.with(vi).load(imageUrl).into((ImageView) vi.findViewById(R.id.blingImg));

        TextView polishText = (TextView)vi.findViewById(R.id.activateorpolish);

        Button buyBlingBtn = (Button)vi.findViewById(R.id.buyBling);
        // A focusable child inside a list or grid row takes focus away from the row, so the row
        // could no longer get item clicks.
        buyBlingBtn.setFocusable(false);
        buyBlingBtn.setFocusableInTouchMode(false);
        buyBlingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // Ignored clicks do not move the timestamp. With clicks at 5000, 5600 and 6100 ms,
                // the second is dropped (600 < 1000) and the third is accepted (1100 since 5000).
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyGiftsActivity)activity).selectedUser = drinkItems[blingPosition];
                ((MyGiftsActivity)activity).selectedBling = blingPosition;

                if (((MyGiftsActivity)activity).isOwnBling()) {
                    ((MyGiftsActivity)activity).showFavorite(blingPosition);
                }
            }
        });

        return vi;
    }
}
