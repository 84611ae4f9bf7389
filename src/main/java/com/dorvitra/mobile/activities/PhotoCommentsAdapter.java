/*
 * Shows photo comments as list rows, filling each reused row with the sender's name, color and
 * avatar, the comment text, its timestamp and the commented photo. Both images load asynchronously
 * through the shared Universal Image Loader singleton using one set of display options, and an
 * out-of-memory failure clears both its caches. Row buttons open a profile or single-photo screen,
 * or call back into the hosting PhotoCommentsActivity to mark a comment read or delete it, passing
 * the row position. refill swaps the backing array and redraws the list. All four click handlers
 * share one timestamp, so a tap on any button within a second of the last accepted tap is ignored.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.PhotoCommentItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

public class PhotoCommentsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Per instance, so each adapter's own activity supplies its inflater.
     */
    private LayoutInflater inflater = null;
    /**
     * Indexed directly by list position in getView; a null array makes getCount report zero rows.
     */
    private PhotoCommentItem photoCommentItems[];
    protected ImageLoader imageLoader;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap, shared by every row and all four
     * buttons.
     */
    private long mLastClickTime = 0;
    /**
     * The same placeholder drawable covers loading, a null URI and failure; RGB_565 stores two
     * bytes per pixel instead of four for ARGB_8888, halving bitmap memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.emptyimage)
            .showImageForEmptyUri(R.drawable.emptyimage)
            .showImageOnFail(R.drawable.emptyimage)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * The mark-as-read and delete handlers cast the activity to PhotoCommentsActivity, so the
     * adapter must be built with that activity type.
     */
    public PhotoCommentsAdapter(Activity a, PhotoCommentItem[] t) {
        super();

        activity = a;
        photoCommentItems = t;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Stores the given array reference, then notifyDataSetChanged makes the list query getCount
     * again and rebind visible rows.
     */
    public void refill(PhotoCommentItem t[]) {
        photoCommentItems = t;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (photoCommentItems == null) return 0;
        return photoCommentItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the PhotoCommentItem, so callers needing the item must
        // index the array themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int commentPosition, View vi, ViewGroup parent) {
        View v = vi;

        // Reuses the recycled row when the list supplies one, so every field and listener below
        // must be set again on each call.
        if (vi == null)
            v = inflater.inflate(R.layout.photocomments_item, null);

        v.setBackgroundColor(Color.parseColor("#323232"));

        ((TextView) v.findViewById(R.id.senderName)).setText(StringEscapeUtils.unescapeHtml4(photoCommentItems[commentPosition].from_dname));
        ((TextView) v.findViewById(R.id.subject)).setText(photoCommentItems[commentPosition].comment);
        ((TextView) v.findViewById(R.id.messageTime)).setText(photoCommentItems[commentPosition].formatted_timestamp);

        // The color is stored as hex without a leading '#'; for example "FF8800" becomes
        // "#FF8800", and null or empty falls back to white. A non-hex value makes Color.parseColor
        // throw.
        String senderColor = photoCommentItems[commentPosition].from_lclass_color;
        if (senderColor == null || senderColor.length() == 0) senderColor = "FFFFFF";

        ((TextView) v.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#" + senderColor));

        String image_url = photoCommentItems[commentPosition].from_photo_url;
        // Relative paths get the site host prefixed; values starting with "http" (which includes
        // "https") are kept, and null is passed on so the loader shows the empty-URI image.
        if (image_url != null && !image_url.startsWith("http"))
            image_url = "https://site.example" + image_url;

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity));
        }

        imageLoader.displayImage(image_url, ((ImageButton) v.findViewById(R.id.image)), options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Only OUT_OF_MEMORY triggers cache clearing; other failure types just
                        // leave the fail image shown.
                        FailReason.FailType type = failReason.getType();
                        switch (type) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                        }
                    }
                });

        String photo_url = photoCommentItems[commentPosition].image_url;
        if (photo_url != null && !photo_url.startsWith("http"))
            photo_url = "https://site.example" + photo_url;

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity));
        }

        imageLoader.displayImage(photo_url, ((ImageButton) v.findViewById(R.id.photo)), options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        FailReason.FailType type = failReason.getType();
                        switch (type) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                        }
                    }
                });

        // Captured as final for the listeners; since they are replaced on every bind, a recycled
        // row always acts on the item it currently shows.
        final PhotoCommentItem item = photoCommentItems[commentPosition];

        final android.widget.ImageButton userImageButton = (android.widget.ImageButton) v.findViewById(R.id.image);
        // Keeps the button from taking focus, so the list row itself can still receive clicks.
        userImageButton.setFocusable(false);
        userImageButton.setFocusableInTouchMode(false);
        userImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Avoid double open

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // The time is recorded only after the check passes: taps at 10.0 s, 10.6 s and
                // 11.1 s give 10.0 accepted, 10.6 ignored (0.6 < 1) and 11.1 accepted (1.1 ≥ 1).
                mLastClickTime = SystemClock.elapsedRealtime();

                // Passes the raw photo URL, not the prefixed one built for display.
                Intent intent = new Intent(activity, com.dorvitra.mobile.activities.UserProfileActivity.class);
                intent.putExtra("userId", item.user_id);
                intent.putExtra("userName", item.from_dname);
                intent.putExtra("userColor", item.from_lclass_color);
                intent.putExtra("userImageUrl", item.from_photo_url);
                activity.startActivity(intent);
            }
        });

        final android.widget.ImageButton photoButton = (android.widget.ImageButton) v.findViewById(R.id.photo);

        photoButton.setFocusable(false);
        photoButton.setFocusableInTouchMode(false);
        photoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Avoid double open
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The comment's checksum is sent as the photo id.
                Intent intent = new Intent(activity, SinglePhotoActivity.class);
                intent.putExtra("userId", item.user_id);     
                intent.putExtra("photoId", item.checksum);
                intent.putExtra("photoUrl", item.image_url);
                activity.startActivity(intent);

            }
        });

        Button markAsReadButton = (Button) v.findViewById(R.id.markAsRead);

        //Touch decoration on pressed
        markAsReadButton.setOnTouchListener(new ButtonOnTouch(markAsReadButton));
        // Uses the same shared debounce, so this tap is also blocked for a second after opening a
        // profile or photo.
        markAsReadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Avoid double open
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ((PhotoCommentsActivity)activity).markAsRead(item.from_id, item.checksum, commentPosition);

            }
        });

        Button deleteButton = (Button) v.findViewById(R.id.delete);

        //Touch decoration on pressed
        deleteButton.setOnTouchListener(new ButtonOnTouch(deleteButton));

        // Sends the comment id, the user id, the checksum and the row position to the activity.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Avoid double open
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ((PhotoCommentsActivity)activity).deleteComment(item.id, item.user_id, item.checksum, commentPosition);
            }
        });


        return v;
    }
}
