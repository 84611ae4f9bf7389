/*
 * Backs a list of blast rows, one per BlastItem, reusing row views the list passes back in. Each
 * getView call rewrites every field it touches, including the online marker and background image,
 * so a recycled row keeps nothing from its earlier blast. A row's like button hands its position
 * and views to the hosting BlastsActivity. Tapping the row opens that activity's blastViewer pager
 * at the same position, so the pager's adapter must hold the same order. Like and row taps share
 * one mLastClickTime, giving a one-second lockout across the whole list.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlastItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BlastsAdapter extends BaseAdapter {

    private Activity activity;
    private BlastItem[] blastItems;
    /**
     * Per instance and set by the constructor; getView inflates with it.
     */
    private LayoutInflater inflater = null;
    /**
     * Taken from the library singleton in the constructor and shared by every row's avatar load.
     */
    public ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Last accepted tap time in elapsedRealtime milliseconds, shared by the like buttons and row
     * taps of all rows.
     */
    private long mLastClickTime = 0;

    public BlastsAdapter(Activity a, BlastItem[] b) {
        activity = a;
        blastItems = b;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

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
     * Replaces the array and asks the list to redraw; null empties the list.
     */
    public void refill(BlastItem[] b) {
        blastItems = b;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (blastItems == null) return 0;
        return blastItems.length;
    }

    /**
     * Returns the index boxed as an Integer, not the BlastItem; getItemId likewise returns the
     * index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int blastPosition, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A fresh row is inflated only when the list offers no recycled view; otherwise every
        // field below overwrites the previous row's values.
        if(convertView == null)  vi = inflater.inflate(R.layout.blast_item, null);

        ((TextView)vi.findViewById(R.id.commentTime)).setText(blastItems[blastPosition].post_date);
        ((TextView)vi.findViewById(R.id.commenterName)).setText(blastItems[blastPosition].dname);
        ((TextView)vi.findViewById(R.id.commentsCount)).setText(Html.fromHtml("<font color=silver>Comments: </font><b>" + blastItems[blastPosition].comments + "</b>"));
        ((TextView)vi.findViewById(R.id.viewsCount)).setText(Html.fromHtml("<font color=silver>Views: </font><b>" + blastItems[blastPosition].views + "</b>"));
        ((TextView)vi.findViewById(R.id.likesCount)).setText(Html.fromHtml("<font color=silver>Blast Likes: </font><b>" + blastItems[blastPosition].likes + "</b>"));

        // Raw newlines become <br> because Html.fromHtml would render them as spaces.
        String desc = blastItems[blastPosition].blast;
        if (desc == null) desc = "";
        desc = desc.replace("\n", "<br>");
        ((TextView)vi.findViewById(R.id.commentDesc)).setText(Html.fromHtml(desc));

        // Null falls back to white; the value is hex without '#', so "00FF00" colors the name and
        // swatch green.
        String lclass_color = blastItems[blastPosition].lclass_color;
        if (lclass_color == null) lclass_color = "FFFFFF";
        ((TextView)vi.findViewById(R.id.commenterName)).setTextColor(Color.parseColor("#" + lclass_color));
        ((TextView)vi.findViewById(R.id.commenterColor)).setBackgroundColor(Color.parseColor("#" +lclass_color));


        ((ImageView)vi.findViewById(R.id.online)).setVisibility(View.GONE);
        // Reset to GONE on every call because a recycled row may still show the last poster's
        // marker.
        if (blastItems[blastPosition].isonline) {
            ((ImageView)vi.findViewById(R.id.online)).setVisibility(View.VISIBLE);
        }

        // Relative paths get the site host in front; values starting with "http" are used as is.
        String url = blastItems[blastPosition].photo_url;
        if (!url.startsWith("http")) {
            url = "https://socialsite.example" + url;
        }
        // Only runs if the field is null; it then initializes the singleton with the default
        // configuration.
        if(imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        imageLoader.displayImage(url, ((ImageView) vi.findViewById(R.id.commenterImg)), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Out-of-memory failures empty both caches; other failures leave the emptyimage
                // from options.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;

                    default:
                }
            }
        });

        String bg = blastItems[blastPosition].blast_bg;
        // Relative backgrounds get the site host; an empty background clears the blastbg view.
        if (bg.length() > 0) {
            url = bg.startsWith("http") ? bg : "https://socialsite.example" + bg;
            Glide.with(vi).load(url).into(((ImageView)vi.findViewById(R.id.blastbg)));
        } else {
            // Clearing is needed because a recycled row could otherwise keep, or later receive,
            // the previous blast's background load.
            Glide.with(vi).clear((ImageView)vi.findViewById(R.id.blastbg));
        }

        // Final so the listeners read this row's BlastItem.
        final BlastItem item = blastItems[blastPosition];

        // Like Button
        ImageButton likeBlast = ((ImageButton)vi.findViewById(R.id.likeBlast));
        final TextView likesCount = ((TextView)vi.findViewById(R.id.likesCount));
        int drawable;
        // isliked "1" selects the liked image, anything else the plain one, both found by name at
        // run time.
        if (item.isliked.equals("1")) {
            drawable = activity.getResources().getIdentifier("btn_blast_liked","drawable", activity.getPackageName());
            likeBlast.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        else {
            drawable = activity.getResources().getIdentifier("btn_blast_like","drawable", activity.getPackageName());
            likeBlast.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        likeBlast.setOnTouchListener(new ButtonOnTouchHighlighter(likeBlast));
        // Hands BlastsActivity.likeBlast the position and this row's own likesCount view and
        // button.
        likeBlast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((BlastsActivity)activity).likeBlast(blastPosition, likesCount, likeBlast);
            }
        });

        ((FrameLayout)vi.findViewById(R.id.commentItem)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same one-second lockout shared with the like buttons.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Records the blast as viewed, then shows the activity's pager and jumps straight
                // to the same position without a scroll animation.
                Server.addToPhotosViewed(blastItems[blastPosition].blast_id);
                ((BlastsActivity) activity).blastViewer.setVisibility(View.VISIBLE);
                ((BlastsActivity) activity).blastViewer.setCurrentItem(blastPosition, false);
            }
        });
        return vi;
    }
}
