/*
 * Fills a grid of shop items for BlingShopActivity. Each getView call shows the item's name, coin
 * price, expiry, buzz percentage, new badge, trophy and image, and wires a buy button. The button
 * forwards the position and the item's past value to the activity's onBlingClick, so the activity
 * passed in must be a BlingShopActivity. Cells are recycled, so every optional element is hidden
 * or reset first and shown again only when its data calls for it.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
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
import com.dorvitra.mobile.siteObjects.BlingItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BlingAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Per instance, so each adapter uses the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * May be null, in which case getCount reports no cells.
     */
    private BlingItem[] blingItems;

    private long mLastClickTime = 0;

    public BlingAdapter(Activity activity, BlingItem[] blingItems) {
        this.activity = activity;
        this.blingItems = blingItems;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

    }

    @Override
    public int getCount() {
        if (blingItems == null)
            return 0;
        return blingItems.length;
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
    public View getView(final int blingPosition, View convertView, ViewGroup parent) {

        // A recycled cell is refilled in place; a new one is inflated without a parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bling_grid_item, null);
        }

        ((TextView) convertView.findViewById(R.id.blingName)).setText(blingItems[blingPosition].name);

        // Prices are compared as strings: "1" gives "1 Coin", and any other value, such as "5" or
        // "01", gets "Coins".
        String suffix = blingItems[blingPosition].credits.equals("1") ? "Coin" : "Coins";
        ((TextView) convertView.findViewById(R.id.blingCredits)).setText(blingItems[blingPosition].credits +  " " + suffix);

        ((TextView) convertView.findViewById(R.id.expires)).setVisibility(View.GONE);
        // The recycled cell may still show an old expiry, so it is hidden first and shown only for
        // a non-empty string. "Expired" is drawn in red; any other text is drawn in cyan #00FFFF.
        String expire_str = blingItems[blingPosition].expire_str;
        if (expire_str.length() > 0) {
            ((TextView) convertView.findViewById(R.id.expires)).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.expires)).setText(expire_str);
            ((TextView) convertView.findViewById(R.id.expires)).setGravity(Gravity.CENTER);
            ((TextView) convertView.findViewById(R.id.expires)).setGravity(Gravity.CENTER);
            if (expire_str.equals("Expired"))
                ((TextView) convertView.findViewById(R.id.expires)).setTextColor(Color.RED);
            else
                ((TextView) convertView.findViewById(R.id.expires)).setTextColor(Color.parseColor("#00FFFF"));
        }

        ((TextView) convertView.findViewById(R.id.buzz)).setVisibility(View.GONE);
        // Non-empty buzz is shown with a percent sign, so "20" becomes "20% ".
        String buzz = blingItems[blingPosition].buzz;
        if (buzz.length() > 0) {
            ((TextView) convertView.findViewById(R.id.buzz)).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.buzz)).setText(buzz + "% ");
        }

        // setBackground only exists from API 16, so older devices use setBackgroundDrawable. The
        // default border is reapplied on every bind so a recycled "new" border does not carry
        // over.
        if (Build.VERSION.SDK_INT < 16)
            ((LinearLayout)convertView.findViewById(R.id.cellLayout)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.customborder));
        else
            ((LinearLayout)convertView.findViewById(R.id.cellLayout)).setBackground(activity.getResources().getDrawable(R.drawable.customborder));

        ((ImageView) convertView.findViewById(R.id.new_bling)).setVisibility(View.GONE);
        // Only the exact string "1" marks an item as new, which shows the badge and swaps in the
        // newblingborder.
        if (blingItems[blingPosition].new_bling.equals("1")) {
            ((ImageView) convertView.findViewById(R.id.new_bling)).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < 16)
                ((LinearLayout)convertView.findViewById(R.id.cellLayout)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newblingborder));
            else
                ((LinearLayout)convertView.findViewById(R.id.cellLayout)).setBackground(activity.getResources().getDrawable(R.drawable.newblingborder));
        }

        ((ImageView) convertView.findViewById(R.id.trophy)).setVisibility(View.GONE);
        // The trophy appears for any non-empty achievements string.
        if (!blingItems[blingPosition].achievements.equals("")) {
            ((ImageView) convertView.findViewById(R.id.trophy)).setVisibility(View.VISIBLE);
        }

        String img = blingItems[blingPosition].img;
        // Relative image paths are appended to Server.getBaseDomain(); paths starting with "http"
        // are loaded as given.
        if (!img.startsWith("http"))
            img = Server.getBaseDomain() + img;
        Glide.with(convertView).load(img).into((ImageView) convertView.findViewById(R.id.blingImg));

        Button button = (Button) convertView.findViewById(R.id.buyBling);
        // Keeping the button unfocusable lets the grid cell itself still receive item clicks.
        button.setFocusable(false);
        button.setFocusableInTouchMode(false);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mLastClickTime belongs to the adapter, so the 1000 ms guard is shared by every
                // buy button in the grid. A tap on any button within a second of the last accepted
                // one is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((BlingShopActivity) activity).onBlingClick(blingPosition, blingItems[blingPosition].past);
            }
        });

        return convertView;
    }
}
