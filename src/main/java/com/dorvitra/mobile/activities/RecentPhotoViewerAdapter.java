/*
 * Builds one ViewPager page per RecentPhotoItem. Each page gets the owner's name in their color,
 * like and rate icons set from the item's state, buttons that call RecentThumbnailsActivity by
 * page position, and the full-size photo loaded through Universal Image Loader. Because
 * getItemPosition returns POSITION_NONE, refill makes the pager rebuild every page from the new
 * array. All buttons on all pages share one mLastClickTime, so a tap on any page within a second
 * of the last accepted tap is dropped. The bars' visibility is read from and written to the
 * activity's shouldShowTopAndBottom flag, so pages built later match pages already shown.
 */
package com.dorvitra.mobile.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.RecentPhotoItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Full-screen pager over the recent photos. Each page shows one photo with its owner's name and
 * the like, rate, albums, share and options buttons, all of which call back into
 * RecentThumbnailsActivity by page position. A member's own photo offers the photo options
 * (primary, salute, caption, delete, move); anyone else's offers a report.
 */
public class RecentPhotoViewerAdapter extends PagerAdapter {
    /**
     * Target of every page's button callbacks; also supplies the inflater, resources and the top
     * bar view.
     */
    private RecentThumbnailsActivity activity;
    private RecentPhotoItem[] photoItems;
    private String userId;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Time of the last accepted tap, in elapsedRealtime milliseconds; shared by every listener
     * this adapter creates.
     */
    private long mLastClickTime = 0;

    public RecentPhotoViewerAdapter(RecentThumbnailsActivity a, RecentPhotoItem[] items, String userId) {
        activity = a;
        photoItems = items;
        this.userId = userId;
        // ImageLoader is a process-wide singleton, so it is configured only if nothing has
        // initialised it yet.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // The same placeholder covers loading, an empty URI and failure. RGB_565 stores 2 bytes
        // per pixel instead of ARGB_8888's 4, which halves the memory a full-screen photo takes.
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
     * Swaps the array after a fetch or removal; pages are rebuilt from it.
     */
    public void refill(RecentPhotoItem[] items) {
        photoItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives an empty pager instead of a NullPointerException.
        if (photoItems == null) {
            return 0;
        }
        return photoItems.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after refill, so likes, rates and removals show.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so an identity check
        // is enough.
        return view == object;
    }

    /**
     * A tap within a second of the last one is dropped.
     */
    private boolean tooSoon() {
        // Example: the last accepted tap was at 5000 ms; a tap at 5800 gives 800 < 1000 and is
        // dropped without moving the mark, so a tap at 6000 is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with attachToRoot false so the container's layout params apply; the view is
        // attached later by addView.
        View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.recent_photo_item, container, false);
        // The pager passes positions from 0 to getCount() - 1, which index photoItems directly.
        final RecentPhotoItem photoItem = photoItems[position];

        boolean isMine = false;
        try {
            // Any failure, such as a null user_id or no logged-in user, leaves isMine false, so
            // the page is treated as someone else's: like and rate stay visible and options
            // becomes a report.
            isMine = photoItem.user_id.equals(Server.getUser().id);
        } catch (Exception e) {
        }

        String name;
        try {
            // Names may carry HTML entities, e.g. "&amp;" becomes "&"; if unescaping throws, the
            // raw text is shown.
            name = StringEscapeUtils.unescapeHtml4(photoItem.dname);
        } catch (Exception e) {
            name = photoItem.dname;
        }
        TextView ownerName = (TextView) layout.findViewById(R.id.photoOwner);
        ownerName.setText(name);
        String colorCode = photoItem.lclass_color;
        // The color is stored without '#'. For example, "FF0000" becomes "#FF0000" and shows red;
        // null or empty falls back to white.
        if (colorCode == null || colorCode.length() == 0) {
            colorCode = "FFFFFF";
        }
        try {
            // An unparsable code such as "zz" makes parseColor throw IllegalArgumentException,
            // which also falls back to white.
            ownerName.setTextColor(Color.parseColor("#" + colorCode));
        } catch (IllegalArgumentException e) {
            ownerName.setTextColor(Color.WHITE);
        }
        ownerName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                activity.showProfile(position);
            }
        });

        final ImageButton likePhoto = (ImageButton) layout.findViewById(R.id.likePhoto);
        final ImageButton ratePhoto = (ImageButton) layout.findViewById(R.id.ratePhoto);
        // Only the exact string "1" counts as liked; null or any other value shows the like icon.
        if ("1".equals(photoItem.isliked)) {
            likePhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_liked));
        } else {
            likePhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_like));
        }
        int rated = 0;
        try {
            // A null or non-numeric israted leaves rated at 0 (not rated); any positive value,
            // e.g. "10", shows the rated icon.
            rated = Integer.parseInt(photoItem.israted);
        } catch (Exception e) {
        }
        if (rated > 0) {
            ratePhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rated));
        } else {
            ratePhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.online_now_btn_rate));
        }
        likePhoto.setOnTouchListener(new ButtonOnTouchHighlighter(likePhoto));
        likePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                // The button is handed over so the activity can swap its icon once the like
                // succeeds.
                activity.likePhoto(position, likePhoto);
            }
        });
        ratePhoto.setOnTouchListener(new ButtonOnTouchHighlighter(ratePhoto));
        ratePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                activity.ratePhoto(position, ratePhoto);
            }
        });
        // One's own photo is not liked or rated.
        if (isMine) {
            // Only hidden: the listeners above are still attached, and the views come back only
            // when the page is rebuilt.
            likePhoto.setVisibility(View.GONE);
            ratePhoto.setVisibility(View.GONE);
        }

        ImageButton showAlbums = (ImageButton) layout.findViewById(R.id.showAlbums);
        showAlbums.setOnTouchListener(new ButtonOnTouchHighlighter(showAlbums));
        showAlbums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                activity.showAlbums(position);
            }
        });

        ImageButton sharePhoto = (ImageButton) layout.findViewById(R.id.sharePhoto);
        sharePhoto.setOnTouchListener(new ButtonOnTouchHighlighter(sharePhoto));
        sharePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                // Sharing is keyed by the photo's checksum, not by page position.
                activity.showSharePhotoOptions(photoItem.checksum);
            }
        });

        // Copied into a final local so the anonymous listener below can read it.
        final boolean ownPhoto = isMine;
        ImageButton photoOptions = (ImageButton) layout.findViewById(R.id.photoOptions);
        photoOptions.setOnTouchListener(new ButtonOnTouchHighlighter(photoOptions));
        photoOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                if (ownPhoto) {
                    activity.showPhotoOptions(position);
                } else {
                    activity.reportPhotoConfirm(position);
                }
            }
        });

        // A tap on the photo shows or hides the top bar and the buttons.
        final View bottomBar = layout.findViewById(R.id.photoButtons);
        // A new page takes the current shared flag, so it matches whatever the user last toggled.
        bottomBar.setVisibility(activity.shouldShowTopAndBottom ? View.VISIBLE : View.GONE);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag lives on the activity, so it survives page rebuilds and refills.
                activity.shouldShowTopAndBottom = !activity.shouldShowTopAndBottom;
                int visibility = activity.shouldShowTopAndBottom ? View.VISIBLE : View.GONE;
                bottomBar.setVisibility(visibility);
                // The pager keeps neighbouring pages alive in the container, so their button bars
                // are switched too; otherwise swiping would show a page in the old state.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View buttons = container.getChildAt(i).findViewById(R.id.photoButtons);
                    if (buttons != null) {
                        buttons.setVisibility(visibility);
                    }
                }
                View topBar = activity.findViewById(R.id.topBarLayout);
                if (topBar != null) {
                    topBar.setVisibility(visibility);
                }
            }
        });

        // Removes every "tn_" in the URL to go from the thumbnail to the full photo, e.g.
        // "/p/tn_42.jpg" becomes "/p/42.jpg".
        String photoUrl = photoItem.url.replaceAll("tn_", "");
        // A relative path gets the site host prepended; absolute http or https URLs are used as
        // they are.
        if (!photoUrl.startsWith("http")) {
            photoUrl = "https://social.example" + photoUrl;
        }
        imageLoader.displayImage(photoUrl, image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On out-of-memory, both caches are cleared to free room for later pages; this
                // page keeps the fail placeholder.
                if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiscCache();
                }
            }
        });

        // The page must be added to the container, and the same view returned, for
        // isViewFromObject to match it.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout returned by instantiateItem.
        container.removeView((View) object);
    }
}
