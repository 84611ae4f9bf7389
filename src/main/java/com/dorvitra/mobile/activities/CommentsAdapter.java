/*
 * Backs a comment list, filling each row with the timestamp, the commenter name tinted by a hex
 * color, the HTML-rendered body, an avatar loaded through Universal Image Loader, and a delete
 * button that appears when the item's delete flag is "1". refill swaps in a new array and asks the
 * list to redraw. Tapping the avatar or the row opens UserProfileActivity with the commenter's
 * details, and tapping delete calls back into the hosting CommentsActivity. All three tap handlers
 * share one timestamp, so a tap within one second of the last accepted tap is ignored.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.CommentItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CommentsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and start intents, and cast to CommentsActivity when delete is tapped,
     * so delete only works when the host is a CommentsActivity.
     */
    private Activity activity;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private CommentItem[] commentItems;
    public ImageLoader imageLoader;
    /**
     * Each adapter instance keeps its own inflater, taken from the activity passed to the
     * constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Shows the emptyimage drawable while loading, for a null URL and on failure, and caches in
     * memory and on disk. RGB_565 uses two bytes per pixel instead of four.
     */
    DisplayImageOptions options;
    /**
     * Shared by every row's handlers, so a tap anywhere resets the one-second window. For example,
     * an avatar tap at 5000 ms followed by a delete tap at 5600 ms gives 600 < 1000, and the
     * delete is dropped.
     */
    private long mLastClickTime = 0;

    public CommentsAdapter(Activity a, CommentItem[] d) {
        activity = a;
        commentItems = d;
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

    public int getCount() {
        if(commentItems == null) return 0;
        return commentItems.length;
    }

    /**
     * notifyDataSetChanged makes the list query getCount and getView again against the new array.
     */
    public void refill(CommentItem[] d) {
        commentItems = d;
        notifyDataSetChanged();
    }

    /**
     * Returns the position itself rather than the CommentItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int commentPosition, View vi, ViewGroup parent) {
        View vix = vi;
        // A recycled row still holds the previous comment's values, which is why every field,
        // visibility and listener below is set on each call.
        if(vix == null) vix = inflater.inflate(R.layout.comment_item, null);
        ((TextView) vix.findViewById(R.id.commentTime)).setText(commentItems[commentPosition].formatted_timestamp);
        ((TextView) vix.findViewById(R.id.commenterName)).setText(commentItems[commentPosition].from_dname);
        String cDesc = commentItems[commentPosition].comment;
        if(cDesc == null) {
            cDesc = "";
        }
        // Html.fromHtml treats raw newlines as whitespace, so "a\nb" becomes "a<br>b" to keep the
        // line break.
        cDesc = cDesc.replace("\n", "<br>");
        ((TextView) vix.findViewById(R.id.commentDesc)).setText(Html.fromHtml(cDesc));
        // Only the exact string "1" shows the button. Every other value sets GONE explicitly,
        // because a recycled row may have shown it.
        if(commentItems[commentPosition].delete.equals("1")) {
            ((ImageButton) vix.findViewById(R.id.delete)).setVisibility(View.VISIBLE);
        } else {
            ((ImageButton) vix.findViewById(R.id.delete)).setVisibility(View.GONE);
        }
        String sNameColor = commentItems[commentPosition].from_lclass_color;
        // With no color supplied the name is drawn white. A value like "FF0000" becomes "#FF0000"
        // for Color.parseColor.
        if (sNameColor == null) sNameColor = "FFFFFF";
        ((TextView) vix.findViewById(R.id.commenterName)).setTextColor(Color.parseColor("#" + sNameColor));
        String photo_url = commentItems[commentPosition].from_photo_url;
        // A relative path such as "/img/a.jpg" gets the site's base address prepended. A null URL
        // passes through and shows the empty-URI placeholder.
        if(photo_url != null && !photo_url.startsWith("http")) {
            photo_url = "https://social.example" + photo_url;
        }
        if(imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        imageLoader.displayImage(photo_url, ((ImageView) vix.findViewById(R.id.commenterImg)), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch(failReason.getType()) {
                    // On out-of-memory failures both caches are emptied. Other failures just show
                    // the failure placeholder from options.
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                }
            }
        });
        // Captured as final so the listeners act on the comment bound at this call, not on
        // whatever the row shows later.
        final CommentItem item = commentItems[commentPosition];
        ImageButton userImage = (ImageButton) vix.findViewById(R.id.commenterImg);
        // Focusable buttons inside a list row take focus away from the row, so both buttons are
        // made non-focusable.
        userImage.setFocusable(false);
        userImage.setFocusableInTouchMode(false);
        userImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ignore repeated taps within one second
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent myIntent = new Intent(activity, UserProfileActivity.class);
                myIntent.putExtra("userId", item.from_id);
                myIntent.putExtra("userName", item.from_dname);
                myIntent.putExtra("userColor", item.from_lclass_color);
                myIntent.putExtra("userImageUrl", item.from_photo_url);
                activity.startActivity(myIntent);
            }
        });
        ImageButton delButton = (ImageButton) vix.findViewById(R.id.delete);
        delButton.setFocusable(false);
        delButton.setFocusableInTouchMode(false);
        delButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The position is passed along with the item's id, owner id and checksum.
                CommentsActivity sActivity = (CommentsActivity) activity;
                sActivity.deleteComment(item.id, item.owner_id, item.checksum, commentPosition);
            }
        });
        LinearLayout commentItem = (LinearLayout) vix.findViewById(R.id.commentItem);
        // Tapping anywhere on the row opens the same profile screen as the avatar, with the same
        // extras.
        commentItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent myIntent = new Intent(activity, UserProfileActivity.class);
                myIntent.putExtra("userId", item.from_id);
                myIntent.putExtra("userName", item.from_dname);
                myIntent.putExtra("userColor", item.from_lclass_color);
                myIntent.putExtra("userImageUrl", item.from_photo_url);
                activity.startActivity(myIntent);
            }
        });

        return vix;
    }
}
