/*
 * Binds SearchItem entries to search_grid_item cells, reusing recycled views when offered. For
 * each cell, getView decodes the name and fills the id, photo count and place. It also toggles the
 * online and boosted markers and colours the name and a colour strip from the item's hex colour.
 * It then loads the photo through the shared ImageLoader and picks the liked and rated button
 * images. Like, rate and photo taps are throttled by one shared timestamp and passed to the
 * hosting SearchActivity, while refill swaps the array and redraws.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.SearchItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class SearchAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * May be null, in which case getCount returns zero.
     */
    private SearchItem[] searchItems;
    DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * Per instance, assigned by the constructor.
     */
    private LayoutInflater inflater = null;

    /**
     * Last accepted tap in elapsedRealtime milliseconds, shared by every button in every cell, so
     * any tap blocks all cells' buttons for one second.
     */
    private long mLastClickTime = 0;

    public SearchAdapter(Activity a, SearchItem[] searchItems) {

        activity = a;
        this.searchItems = searchItems;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        // One option set for all cells: the emptyimage drawable while loading, for an empty URI
        // and on failure, with memory and disc caching and RGB_565 decoding.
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
     * Replaces the array reference (null allowed) and notifies observers to rebind visible cells.
     */
    public void refill(SearchItem[] searchItem) {
        this.searchItems = searchItem;
        notifyDataSetChanged();
    }

    public int getCount() {
        if(searchItems == null) {
            return 0;
        } else {
            return searchItems.length;
        }

    }

    /**
     * Returns the boxed position rather than a SearchItem, and getItemId uses the position too.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every view property and listener is set on each call because convertView may hold another
     * item's state.
     */
    public View getView(final int imagePosition, View convertView, ViewGroup parent) {
        final View vi;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.search_grid_item, null);
        } else {
            vi = convertView;
        }

        String name;
        // Decodes entities such as &amp; into &. If anything throws, the error is logged and the
        // raw dname is shown instead.
        try {
            name = StringEscapeUtils.unescapeHtml4( searchItems[imagePosition].dname );
        }
        catch( Exception e )
        {
            Log.e("utf8", "conversion", e);
            name =  searchItems[imagePosition].dname;
        }

        TextView textName = (TextView) vi.findViewById(R.id.friendName);
        textName.setText( name );

        TextView textId = (TextView) vi.findViewById(R.id.friendId);

        textId.setText(searchItems[imagePosition].user_id);

        TextView textPhotoCount = (TextView) vi.findViewById(R.id.memberPhotoCount);
        textPhotoCount.setText(searchItems[imagePosition].photo_count);

        ImageView onlineImg = ((ImageView) vi.findViewById(R.id.online));
        // Both markers are hidden first and shown only for a true flag, so a recycled cell never
        // keeps another item's marker.
        onlineImg.setVisibility(View.GONE);
        if(searchItems[imagePosition].isonline) {
            onlineImg.setVisibility(View.VISIBLE);
        }

        ImageView boostedImg = ((ImageView) vi.findViewById(R.id.boosted));
        boostedImg.setVisibility(View.GONE);
        if(searchItems[imagePosition].boosted) {
            boostedImg.setVisibility(View.VISIBLE);
        }

        // Null or empty falls back to "FFFFFF"; other values must be hex digits without '#', or
        // Color.parseColor throws IllegalArgumentException.
        String friend_color = searchItems[imagePosition].lclass_color;
        if(friend_color == null || (friend_color != null && friend_color.length() == 0))
        {
            friend_color = "FFFFFF";
        }

        TextView textName2 = (TextView) vi.findViewById(R.id.friendName);
        textName2.setTextColor(Color.parseColor("#"+friend_color));

        TextView friendColor = (TextView) vi.findViewById(R.id.friendColor);
        // The strip gets the same colour as the name, e.g. "33AA33" gives #33AA33 for both.
        friendColor.setBackgroundColor(Color.parseColor("#"+friend_color));


        // relative photo paths are resolved against the site host
        String imageUrl = searchItems[imagePosition].photo_url;
        // A null photo_url is passed on as is so the empty-URI image shows.
        if(imageUrl != null && !imageUrl.startsWith("http")) {
            imageUrl = "https://members.example"+ imageUrl;
        }

        // Runs only if the field was cleared after construction, then fetches and initialises the
        // singleton with a default configuration.
        if( imageLoader == null )
        {
            imageLoader =  ImageLoader.getInstance();
            imageLoader.init( ImageLoaderConfiguration.createDefault( activity ) );
        }
        imageLoader.displayImage(imageUrl, ((ImageView) vi.findViewById(R.id.friendImg)), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only OUT_OF_MEMORY acts, by clearing both caches; every other type leaves just
                // the fail drawable set in the options.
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

        TextView placeName = ((TextView) vi.findViewById(R.id.placeName));
        placeName.setText(searchItems[imagePosition].place);

        // Only the exact string "1" counts as liked, and a null isliked throws
        // NullPointerException. Both button images are chosen on every bind so recycled cells show
        // the current state.
        if(searchItems[imagePosition].isliked.equals("1")) {
            ((ImageButton) vi.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
        } else {
            ((ImageButton) vi.findViewById(R.id.likeUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
        }

        // israted must be a decimal integer string: "0" or a negative value shows the rate image,
        // "3" shows the rated one, and other text throws NumberFormatException.
        if(Integer.parseInt(searchItems[imagePosition].israted) > 0) {
            ((ImageButton) vi.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
        } else {
            ((ImageButton) vi.findViewById(R.id.rateUser)).setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
        }

        ImageButton likeUser = ((ImageButton) vi.findViewById(R.id.likeUser));
        likeUser.setOnTouchListener(new ButtonOnTouchHighlighter(likeUser));
        // Replaced on each bind and capturing this call's position. After the throttle, it passes
        // the position and this cell's button to the host, which must be a SearchActivity or the
        // cast throws.
        likeUser.setOnClickListener(new OnClickListener(){
            public void onClick(View view) {
                // ignore repeated taps within a second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((SearchActivity)activity).likeUser(imagePosition, (ImageButton) vi.findViewById(R.id.likeUser));
            }
        });

        ImageButton rateUser = ((ImageButton) vi.findViewById(R.id.rateUser));
        rateUser.setOnTouchListener(new ButtonOnTouchHighlighter(rateUser));
        // Same throttle and host contract as the like button, calling rateUser instead.
        rateUser.setOnClickListener(new OnClickListener(){
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((SearchActivity)activity).rateUser(imagePosition, (ImageButton) vi.findViewById(R.id.rateUser));
            }
        });

        ImageView friendImage = ((ImageView) vi.findViewById(R.id.friendImg));
        friendImage.setOnClickListener(new OnClickListener(){
            // Passes only the position to showFriendOptions on the host, after the shared
            // throttle.
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((SearchActivity)activity).showFriendOptions(imagePosition);
            }
        });

        return vi;
    }
}
