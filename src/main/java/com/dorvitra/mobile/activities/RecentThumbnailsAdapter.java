/*
 * Fills a grid with RecentPhotoItem entries. Each cell shows the photo's checksum, the member's
 * name in their class color, and the photo loaded asynchronously through Universal Image Loader.
 * The activity supplies the array at construction and swaps it later through refill, which
 * triggers a redraw. Cells get no click handling here.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.RecentPhotoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class RecentThumbnailsAdapter extends BaseAdapter {

    private Activity activity;
    private RecentPhotoItem[] photoItems;
    /**
     * Held per instance, taken from the activity passed to the constructor.
     */
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    public RecentThumbnailsAdapter(Activity a, RecentPhotoItem[] photoItems) {
        activity = a;
        this.photoItems = photoItems;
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
     * Accepts null, which empties the grid because getCount then returns 0.
     */
    public void refill(RecentPhotoItem[] photoItems) {
        this.photoItems = photoItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (photoItems == null)
            return 0;
        return photoItems.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled cell is rebound in full below, so nothing from a previous photo survives.
        if (convertView == null)
            vi = inflater.inflate(R.layout.recent_thumbnails_grid_item, null);

        ((TextView) vi.findViewById(R.id.photoId)).setText(photoItems[position].checksum);
        ((TextView) vi.findViewById(R.id.memberName)).setText(StringEscapeUtils.unescapeHtml4(photoItems[position].dname));
        String lclass_color = photoItems[position].lclass_color;
        // A null or unparseable color falls back to FFFFFF, which is white.
        if (lclass_color == null)
            lclass_color = "FFFFFF";
        int nameColor;
        try {
            nameColor = Color.parseColor("#" + lclass_color);
        } catch (IllegalArgumentException e) {
            nameColor = Color.WHITE;
        }
        ((TextView) vi.findViewById(R.id.memberName)).setTextColor(nameColor);
        // Strips every occurrence of tn_ from the URL, so /p/tn_123.jpg becomes /p/123.jpg. A
        // result that does not start with http is then prefixed with the site host.
        String photo_url = photoItems[position].url.replaceAll("tn_", "");
        if (!photo_url.startsWith("http"))
            photo_url = "https://social.example" + photo_url;
        // If the field is null, the loader is initialised with the library's default configuration
        // before use.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        imageLoader.displayImage(photo_url, (ImageView) vi.findViewById(R.id.friendImg), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                FailReason.FailType failType = failReason.getType();
                switch (failType) {
                    case NETWORK_DENIED:
                        break;
                    case IO_ERROR:
                        break;
                    case DECODING_ERROR:
                        break;
                    case OUT_OF_MEMORY:
                        // An out-of-memory failure clears both the memory and disc caches. Every
                        // other failure leaves the emptyimage drawable configured in options.
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                    case UNKNOWN:
                        break;
                }
            }
        });
        return vi;
    }


}
