/*
 * Shows one row per MumVotesItem in a list, reusing recycled row views when the list offers them.
 * Each row shows the option name, rendered from HTML, in white on a dark grey background. The vote
 * count and percentage are cleared first, then filled in only when Server.canMumVote() returns
 * false. refill swaps in a new array and makes the list redraw.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.MumVotesItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MumVotesAdapter extends BaseAdapter {
    private Activity activity;
    private MumVotesItem[] alertItems;
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    private long mLastClickTime = 0;

    /**
     * Keeps the activity for its inflater and sets up image options: the emptyimage drawable while
     * loading, for an empty URI and on failure, with memory and disk caching and RGB_565 bitmaps.
     */
    public MumVotesAdapter(Activity a, MumVotesItem[] alertItems) {
        activity = a;
        this.alertItems = alertItems;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Replaces the whole array. A null array is accepted and shows as an empty list.
     */
    public void refill(MumVotesItem[] alertItems) {
        this.alertItems = alertItems;
        notifyDataSetChanged();
    }

    /**
     * A null array counts as zero rows, so the list shows nothing until data arrives.
     */
    public int getCount() {
        if (alertItems == null)
            return 0;
        return alertItems.length;
    }

    /**
     * Returns the position as an Integer, not the MumVotesItem at that position.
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
            vi = inflater.inflate(R.layout.mums_vote_item, null);

        // Every field is set on each call, and the checkmark, votes and percent are reset before
        // the conditional fill, so a recycled row never keeps another item's results. Once voting
        // is closed, 12 votes show as "12 Votes".
        vi.setBackgroundColor(Color.parseColor("#323232"));
        ((TextView) vi.findViewById(R.id.voteName))
                .setText(Html.fromHtml(alertItems[position].name));
        ((TextView) vi.findViewById(R.id.voteName)).setTextColor(Color.WHITE);

        ((ImageView) vi.findViewById(R.id.checkMark)).setVisibility(View.GONE);
        ((TextView) vi.findViewById(R.id.votes)).setText("");
        ((TextView) vi.findViewById(R.id.percent)).setText("");
        // results are only shown once the user can no longer vote
        if (!Server.canMumVote()) {
            ((TextView) vi.findViewById(R.id.votes)).setText(alertItems[position].votes + " Votes");
            ((TextView) vi.findViewById(R.id.percent))
                    .setText(alertItems[position].percent);
        }
        return vi;
    }

}
