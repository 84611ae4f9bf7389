/*
 * Builds the full-screen pages of a ViewPager that shows one blast per page, filling each page
 * from the BlastItem at its position. refill swaps the array, and because getItemPosition reports
 * POSITION_NONE, the pager drops and rebuilds every page it holds. Each page shows the poster's
 * name, color, avatar, counters and an optional background. Its buttons either hand the position
 * and views to the hosting BlastsActivity or start another activity. All listeners on all pages
 * share one mLastClickTime, so one accepted tap blocks every button for a second.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlastItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BlastViewerAdapter extends PagerAdapter {

    /**
     * Used for inflating, resource lookups and starting activities; the like and rate clicks cast
     * it to BlastsActivity, so the host must be one.
     */
    private Activity activity;
    private BlastItem[] blastItems;
    private LayoutInflater inflater=null;
    private String userId;
    /**
     * Taken from the library singleton in the constructor and shared by every page's avatar load
     * and failure handler.
     */
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Time of the last accepted tap in SystemClock.elapsedRealtime milliseconds, read and written
     * by every click listener on every page.
     */
    private long mLastClickTime = 0;

    public BlastViewerAdapter(Activity a, BlastItem[] b, String uId) {
        activity = a;
        blastItems = b;
        userId = uId;
        // Sets this adapter's own field; instantiateItem uses its own local inflater instead.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        // Avatar loads show emptyimage while loading, for an empty URI and on failure, are cached
        // in memory and on disk, and decode as RGB_565 (2 bytes per pixel instead of 4) scaled
        // exactly to the view.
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
     * Replaces the whole array, and the pager then rebuilds its pages through getItemPosition;
     * passing null leaves zero pages.
     */
    public void refill(BlastItem[] b) {
        blastItems = b;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as no pages rather than failing.
        if (blastItems == null) return 0;
        return blastItems.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
        // live pages, so after a refill no page keeps showing data from the old array.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so a view matches its key only
        // by identity.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View container, final int blastPosition) {

        // Inflating from the application context gives the page the application's theme rather
        // than the activity's.
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout root's own layout params are dropped; the ViewPager
        // assigns its own when the page is added at the end of this method.
        View viewLayout = inflater.inflate(R.layout.blast_full, null);

        // Stores the position as an Integer tag on the page root.
        viewLayout.setTag(blastPosition);

        ((TextView)viewLayout.findViewById(R.id.commentTime)).setText(Html.fromHtml("<font color=silver>Posted: </font><b>" + blastItems[blastPosition].post_date + " ago</b>"));
        ((TextView)viewLayout.findViewById(R.id.commenterName)).setText(blastItems[blastPosition].dname);
        ((TextView)viewLayout.findViewById(R.id.commentsCount)).setText(Html.fromHtml("<font color=silver>Comments: </font><b>" + blastItems[blastPosition].comments + "</b>"));
        ((TextView)viewLayout.findViewById(R.id.viewsCount)).setText(Html.fromHtml("<font color=silver>Views: </font><b>" + blastItems[blastPosition].views + "</b>"));
        ((TextView)viewLayout.findViewById(R.id.likesCount)).setText(Html.fromHtml("<font color=silver>Blast Likes: </font><b>" + blastItems[blastPosition].likes + "</b>"));

        ((TextView)viewLayout.findViewById(R.id.blastBonus)).setVisibility(View.GONE);
        // The bonus view is hidden first and shown only when the server's daily bonus text is
        // non-empty; every page shows the same text.
        if (Server.getBlastDailyBonus().length() > 0) {
            ((TextView)viewLayout.findViewById(R.id.blastBonus)).setVisibility(View.VISIBLE);
            ((TextView)viewLayout.findViewById(R.id.blastBonus)).setText(Server.getBlastDailyBonus());
        }

        ((ImageView)viewLayout.findViewById(R.id.online)).setVisibility(View.GONE);
        // Hidden by default and shown only for a poster flagged online.
        if (blastItems[blastPosition].isonline) {
            ((ImageView)viewLayout.findViewById(R.id.online)).setVisibility(View.VISIBLE);
        }

        String desc = blastItems[blastPosition].blast;
        if (desc == null) desc = "";
        // Html.fromHtml treats raw newlines as spaces, so they become <br> first; for example
        // "Hi\nthere" renders on two lines.
        desc = desc.replace("\n", "<br>");
        ((TextView)viewLayout.findViewById(R.id.commentDesc)).setText(Html.fromHtml(desc));

        String lclass_color = blastItems[blastPosition].lclass_color;
        // A missing color falls back to white. The value is hex without '#', so "FF0000" gives red
        // text and a red swatch; Color.parseColor throws IllegalArgumentException unless 6 or 8
        // hex digits follow the '#'.
        if (lclass_color == null) lclass_color = "FFFFFF";
        ((TextView)viewLayout.findViewById(R.id.commenterName)).setTextColor(Color.parseColor("#" + lclass_color));
        ((TextView)viewLayout.findViewById(R.id.commenterColor)).setBackgroundColor(Color.parseColor("#" + lclass_color));

        String url = blastItems[blastPosition].photo_url;
        // A path such as "/img/a.jpg" gets the site host placed before it, while any value
        // starting with "http", including "https", is used as is.
        if (!url.startsWith("http")) {
            url = "https://socialsite.example" + url;
        }
        // Runs only if the field is null here; it then fetches the singleton and initializes it
        // with the default configuration before displaying.
        if(imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        imageLoader.displayImage(url, ((ImageView) viewLayout.findViewById(R.id.commenterImg)), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On OUT_OF_MEMORY both the memory and disk caches are emptied; other failures
                // only show the emptyimage set in options.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                    default:
                }
            }
        });


        ((LinearLayout)viewLayout.findViewById(R.id.commentItem)).setBackgroundColor(0xff000000);

        ((ImageView)viewLayout.findViewById(R.id.blastbgLarge)).setBackgroundResource(R.drawable.blast_bg);
        String bg = blastItems[blastPosition].blast_bg;
        // Relative background paths get the site host; an empty value leaves the default
        // blast_bg drawable in place.
        if (bg.length() > 0) {
            // url is reused here after the avatar load has already taken its value.
            url = bg.startsWith("http") ? bg : "https://socialsite.example" + bg;
            // The loaded image becomes the view's drawable while the blast_bg resource set above
            // stays as its background beneath it.
            Glide.with(viewLayout).load(url).into(((ImageView)viewLayout.findViewById(R.id.blastbgLarge)));
        }

        // Captured as final so each listener below reads this page's BlastItem even after refill
        // replaces the array.
        final BlastItem item = blastItems[blastPosition];


        // user's avatar button
        ImageButton btn = ((ImageButton)viewLayout.findViewById(R.id.commenterImg));
        btn.setFocusable(false);
        btn.setFocusableInTouchMode(false);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared lockout across all buttons: after a tap accepted at 5000 ms, any tap up
                // to 5999 ms is ignored and one at 6000 ms goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The extras carry the raw photo_url, not the host-prefixed url built above.
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("userId", item.user_id);
                intent.putExtra("userName",item.dname);
                intent.putExtra("userColor", item.lclass_color);
                intent.putExtra("userImageUrl", item.photo_url);
                activity.startActivity(intent);
            }
        });

        // Blast Like Button
        ImageButton likeBlast = ((ImageButton)viewLayout.findViewById(R.id.likeBlast));
        final TextView likesCount = ((TextView)viewLayout.findViewById(R.id.likesCount));
        int drawable;
        // isliked "1" picks the liked image and any other value the plain one; drawables are
        // looked up by name at run time.
        if (item.isliked.equals("1")) {
            drawable = activity.getResources().getIdentifier("btn_blast_liked","drawable", activity.getPackageName());
            likeBlast.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        else {
            drawable = activity.getResources().getIdentifier("btn_blast_like", "drawable", activity.getPackageName());
            likeBlast.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        likeBlast.setOnTouchListener(new ButtonOnTouchHighlighter(likeBlast));
        // Passes the position plus this page's own likesCount view and button to
        // BlastsActivity.likeBlast.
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

        // Like user button
        final ImageButton likeUser = ((ImageButton)viewLayout.findViewById(R.id.likeBtn));
        // Same pattern as the blast like button, keyed on isUserLiked.
        if (item.isUserLiked.equals("1")) {
            drawable = activity.getResources().getIdentifier("online_now_btn_liked","drawable", activity.getPackageName());
            likeUser.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        else {
            drawable = activity.getResources().getIdentifier("online_now_btn_like","drawable", activity.getPackageName());
            likeUser.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        likeUser.setOnTouchListener(new ButtonOnTouchHighlighter(likeUser));
        // Hands BlastsActivity.likeUser the position and this page's button.
        likeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((BlastsActivity)activity).likeUser(blastPosition, likeUser);
            }
        });

        // Rate user button
        final ImageButton rateUser = ((ImageButton)viewLayout.findViewById(R.id.rateBtn));
        // Same pattern again, keyed on isUserRated.
        if (item.isUserRated.equals("1")) {
            drawable = activity.getResources().getIdentifier("online_now_btn_rated","drawable", activity.getPackageName());
            rateUser.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        else {
            drawable = activity.getResources().getIdentifier("online_now_btn_rate","drawable", activity.getPackageName());
            rateUser.setImageDrawable(activity.getResources().getDrawable(drawable));
        }
        rateUser.setOnTouchListener(new ButtonOnTouchHighlighter(rateUser));
        // Hands BlastsActivity.rateUser the position and this page's button.
        rateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((BlastsActivity)activity).rateUser(blastPosition, rateUser);
            }
        });

        // Send bling button
        ImageButton sendBlingBtn = ((ImageButton)viewLayout.findViewById(R.id.sendBlingBtn));
        sendBlingBtn.setOnTouchListener(new ButtonOnTouchHighlighter(sendBlingBtn));
        sendBlingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The poster reaches the bling shop only through Server's selected recipient; the
                // intent carries no extras.
                RecipientItem blastUser = new RecipientItem();
                blastUser.user_id = item.user_id;
                blastUser.dname = item.dname;
                blastUser.lclass_color = item.lclass_color;
                blastUser.photo_url = item.photo_url;

                Server.setSelectedRecipient(blastUser);

                Intent intent = new Intent(activity, BlingShopActivity.class);
                activity.startActivity(intent);
            }
        });

        // Send drinks button
        ImageButton sendDrinksBtn = ((ImageButton)viewLayout.findViewById(R.id.sendDrinksBtn));
        sendDrinksBtn.setOnTouchListener(new ButtonOnTouchHighlighter(sendDrinksBtn));
        sendDrinksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Same hand-off as the bling button, but it opens GiftShopActivity.
                RecipientItem blastUser = new RecipientItem();
                blastUser.user_id = item.user_id;
                blastUser.dname = item.dname;
                blastUser.lclass_color = item.lclass_color;
                blastUser.photo_url = item.photo_url;

                Server.setSelectedRecipient(blastUser);

                Intent intent = new Intent(activity, GiftShopActivity.class);
                activity.startActivity(intent);
            }
        });

        // Comments button
        ImageButton commentsBtn = ((ImageButton)viewLayout.findViewById(R.id.commentsBtn));
        commentsBtn.setOnTouchListener(new ButtonOnTouchHighlighter(commentsBtn));
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The comments screen gets the blast id, the poster's id and the type "blast".
                Intent intent = new Intent(activity, CommentsActivity.class);
                intent.putExtra("blastId", item.blast_id);
                intent.putExtra("userId", item.user_id);
                intent.putExtra("type", "blast");
                activity.startActivity(intent);
            }
        });

        // Show Add Blast button
        ImageButton addBlastBtn = ((ImageButton)viewLayout.findViewById(R.id.showAddBlast));
        addBlastBtn.setOnTouchListener(new ButtonOnTouchHighlighter(addBlastBtn));
        addBlastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Clears any recipient left by a bling or drinks tap before opening the purchase
                // screen with the logged-in user's id.
                Server.setSelectedRecipient(null);
                Intent intent = new Intent(activity, BlastPurchaseActivity.class);
                intent.putExtra("userId", Server.getUser().id);
                activity.startActivity(intent);
            }
        });


        ((ViewPager) container).addView(viewLayout, 0);
        // The container is cast to ViewPager, and this view is the key that isViewFromObject and
        // destroyItem later receive.
        return viewLayout;
    }

    /**
     * Removes exactly the view instantiateItem added; pages are not kept for reuse.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so after recreation pages are rebuilt from whatever array the
        // adapter then holds.
        return null;
    }
}
