/*
 * Binds SecretAdmirerItem entries to secret_admirer_grid_item cells, reusing recycled views when
 * offered. getView decodes the name, fills the id, photo count and place, and toggles the online
 * marker. It then colours the name and a colour strip from the item's hex colour and loads the
 * photo through the shared ImageLoader with options built once in the constructor. No click
 * listeners are set here, and refill replaces the array and triggers a redraw.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.SecretAdmirerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class SecretAdmirerAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * May be null, in which case getCount returns zero.
     */
    private SecretAdmirerItem[] secretAdmirerItems;
    DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * Per-instance; set by the constructor.
     */
    private LayoutInflater inflater = null;

    public SecretAdmirerAdapter(Activity a, SecretAdmirerItem[] secretAdmirerItem) {

        activity = a;
        this.secretAdmirerItems = secretAdmirerItem;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        // The emptyimage drawable covers loading, empty URIs and failures, and images are cached
        // in memory and on disc and decoded as RGB_565.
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
    public void refill(SecretAdmirerItem[] secretAdmirerItem) {
        this.secretAdmirerItems = secretAdmirerItem;
        notifyDataSetChanged();
    }

    public int getCount() {
        if(secretAdmirerItems == null) {
            return 0;
        } else {
            return secretAdmirerItems.length;
        }

    }

    /**
     * Returns the boxed position, not a SecretAdmirerItem; getItemId also uses the position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * All cell state is set on each call because a recycled convertView may still show another
     * item.
     */
    public View getView(final int imagePosition, View convertView, ViewGroup parent) {
        final View vi;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.secret_admirer_grid_item, null);
        } else {
            vi = convertView;
        }
        String name;
        // Decodes entities such as &amp; into &; on any exception it logs and falls back to the
        // raw dname.
        try {
            name = StringEscapeUtils.unescapeHtml4( secretAdmirerItems[imagePosition].dname );
        }
        catch( Exception e )
        {
            Log.e("utf8", "conversion", e);
            name =  secretAdmirerItems[imagePosition].dname;
        }

        TextView textName = (TextView) vi.findViewById(R.id.friendName);
        textName.setText( name  );

        TextView textId = (TextView) vi.findViewById(R.id.friendId);

        textId.setText(secretAdmirerItems[imagePosition].user_id);

        TextView textPhotoCount = (TextView) vi.findViewById(R.id.memberPhotoCount);
        // Appending "" turns photo_count into its string form before setText.
        textPhotoCount.setText(secretAdmirerItems[imagePosition].photo_count + "");

        String friend_color = secretAdmirerItems[imagePosition].lclass_color;
        // Null or empty becomes "FFFFFF"; any other value must be hex digits without '#' or
        // Color.parseColor throws IllegalArgumentException.
        if(friend_color == null || (friend_color != null && friend_color.length() == 0))
        {
            friend_color = "FFFFFF";
        }

        ImageView onlineImg = ((ImageView) vi.findViewById(R.id.online));
        // Hidden first, then shown only when isonline is true, so recycled cells don't keep a
        // stale marker.
        onlineImg.setVisibility(View.GONE);
        if(secretAdmirerItems[imagePosition].isonline) {
            onlineImg.setVisibility(View.VISIBLE);
        }

        TextView textName2 = (TextView) vi.findViewById(R.id.friendName);
        textName2.setTextColor(Color.parseColor("#"+friend_color));

        TextView friendColor = (TextView) vi.findViewById(R.id.friendColor);
        // The strip and the name share one colour, e.g. "AA33CC" gives #AA33CC for both.
        friendColor.setBackgroundColor(Color.parseColor("#"+friend_color));


        // relative photo paths are resolved against the site host
        String imageUrl = secretAdmirerItems[imagePosition].photo_url;
        // A null photo_url is passed on as is so the empty-URI image shows.
        if(imageUrl != null && !imageUrl.startsWith("http")) {
            imageUrl = "https://members.example"+ imageUrl;
        }

        // Runs only if the field was cleared after construction, then fetches and initialises the
        // singleton with defaults from the activity.
        if( imageLoader == null )
        {
            imageLoader =  ImageLoader.getInstance();
            imageLoader.init( ImageLoaderConfiguration.createDefault( activity ) );
        }
        imageLoader.displayImage(imageUrl, ((ImageView) vi.findViewById(R.id.friendImg)), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only OUT_OF_MEMORY acts, by clearing both caches; other failure types rely on
                // the fail drawable from the options.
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
        placeName.setText(secretAdmirerItems[imagePosition].place);
        return vi;
    }
}
