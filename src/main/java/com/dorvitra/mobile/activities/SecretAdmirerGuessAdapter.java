/*
 * Binds an array of SecretAdmirerItem records to list rows, each showing either a colored verdict
 * or a member photo. The constructor captures the activity's inflater, the shared image loader and
 * one set of display options. refill swaps the array and asks the list to redraw, and getCount
 * reports the array's length, or zero when it is null. getView reuses a recycled row when one is
 * given and uses the item's guessStatus to choose between the verdict text and an asynchronously
 * loaded photo.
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
import com.dorvitra.mobile.siteObjects.SecretAdmirerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SecretAdmirerGuessAdapter extends BaseAdapter {
    // ////////////////////////////////////////////////////////////////////////
    // Private Variables
    // ////////////////////////////////////////////////////////////////////////
    private Activity activity;
    /**
     * Per instance, so each adapter holds an inflater from its own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Process-wide loader from ImageLoader.getInstance(). If it is ever null, getView fetches it
     * again and initializes it with a default configuration.
     */
    protected ImageLoader imageLoader;
    /**
     * Built once in the constructor and reused for every row's image request.
     */
    DisplayImageOptions options;

    // ////////////////////////////////////////////////////////////////////////
    // Other Variables
    // ////////////////////////////////////////////////////////////////////////
    private SecretAdmirerItem[] secretAdmirerItems;

    // ////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////
    public SecretAdmirerGuessAdapter(Activity a, SecretAdmirerItem[] items) {
        activity = a;
        // The array is kept by reference and not copied. A null array is allowed and yields an
        // empty list.
        secretAdmirerItems = items;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        // The empty-image drawable shows while loading, for an empty URI and on failure. Bitmaps
        // are decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888. They
        // are cached in memory and on disk and scaled to exactly the target view size.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

    }

    /**
     * Replaces the backing array, then calls notifyDataSetChanged so the attached list queries
     * getCount and getView again.
     */
    public void refill(SecretAdmirerItem[] items) {

        secretAdmirerItems = items;
        notifyDataSetChanged();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get Count
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list shows nothing instead of indexing into
        // null.
        if (secretAdmirerItems == null) {
            return 0;
        }
        return secretAdmirerItems.length;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get Item
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the array element.
        return position;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get Item Id
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public long getItemId(int position) {
        // The id equals the position, so after refill the same id can refer to a different item.
        return position;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Get View
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row arrives in convertView. Only when none is offered is a fresh
        // secret_admirer_guess_item inflated, with no parent.
        if (convertView == null)
            vi = inflater.inflate(R.layout.secret_admirer_guess_item, null);

        ((ImageView) vi.findViewById(R.id.memberImg)).setVisibility(View.VISIBLE);
        ((TextView) vi.findViewById(R.id.status)).setVisibility(View.VISIBLE);

        // A guessStatus of 1 hides the photo and shows red WRONG!, and 2 shows green RIGHT!. Any
        // other value, such as 0, shows the photo and hides the text. Each branch sets both
        // visibilities because a recycled row may still carry the other state.
        if (secretAdmirerItems[position].guessStatus == 1) {
            ((ImageView) vi.findViewById(R.id.memberImg)).setVisibility(View.GONE);
            ((TextView) vi.findViewById(R.id.status)).setVisibility(View.VISIBLE);
            ((TextView) vi.findViewById(R.id.status)).setTextColor(Color.RED);
            ((TextView) vi.findViewById(R.id.status)).setText("WRONG!");
        } else if (secretAdmirerItems[position].guessStatus == 2) {
            ((ImageView) vi.findViewById(R.id.memberImg)).setVisibility(View.GONE);
            ((TextView) vi.findViewById(R.id.status)).setVisibility(View.VISIBLE);
            ((TextView) vi.findViewById(R.id.status)).setTextColor(Color.GREEN);
            ((TextView) vi.findViewById(R.id.status)).setText("RIGHT!");
        } else {
            ((ImageView) vi.findViewById(R.id.memberImg)).setVisibility(View.VISIBLE);
            ((TextView) vi.findViewById(R.id.status)).setVisibility(View.GONE);

            // photo_url must be non-null here, since startsWith is called on it.
            String image = secretAdmirerItems[position].photo_url;

            // The prefix test also matches https. A relative value such as /p/1.jpg gets the fixed
            // site origin prepended so the loader receives an absolute URL.
            if (!image.startsWith("http")) {
                image = "https://app.example" + image;
            }

            // Guards a null loader by fetching the singleton and initializing it with defaults
            // before displayImage is called.
            if (imageLoader == null) {

                imageLoader = ImageLoader.getInstance();
                imageLoader
                        .init(ImageLoaderConfiguration.createDefault(activity));
            }

            final String actualImage = image;

            // Loads asynchronously into this row's ImageView with the shared options. The stub
            // drawable stays visible until the bitmap arrives.
            imageLoader
                    .displayImage(actualImage,
                            (ImageView) vi.findViewById(R.id.memberImg),
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {

                                    // Only an OUT_OF_MEMORY failure clears both the memory and
                                    // disk caches to free space. Any other failure leaves the
                                    // caches alone and shows the fail drawable from options.
                                    switch (failReason.getType()) {
                                        case OUT_OF_MEMORY:

                                            imageLoader.clearMemoryCache();
                                            imageLoader.clearDiscCache();

                                            break;
                                        default:

                                    }
                                }
                            });
        }

        return vi;
    }
}
