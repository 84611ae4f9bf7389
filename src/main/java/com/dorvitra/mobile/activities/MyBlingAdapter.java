/*
 * Binds an array of MyBlingItem to grid cells, each showing the item name, sender, credits and
 * date, like count, favorite mark, item image and frame. A cell's border, label and like/polish
 * icons are chosen by a chain of checks in which later matches override earlier ones. These checks
 * use the item's flags together with the selected tab and the ownership flag read from the hosting
 * MyBlingActivity. Four tap targets route back into that activity: each first records selectedUser
 * and selectedBling, then calls its like, polish, activate, favorite or unlock method. All cells
 * share one click timestamp, so any tap within a second of the last accepted one is dropped.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.MyBlingItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyBlingAdapter extends BaseAdapter {

    private Activity activity;

    private MyBlingItem[] blingItems;
    /**
     * The inflater is held per instance and set on construction.
     */
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Time of the last accepted tap in any cell. All four listeners of every cell read and update
     * it, which gives a one-second debounce across the whole grid.
     */
    private long mLastClickTime = 0;

    public MyBlingAdapter(Activity a, MyBlingItem[] items) {
        activity = a;
        blingItems = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Replaces the whole array and rebinds. The click listeners read blingItems when tapped, so a
     * tap after refill acts on the new item at the same index.
     */
    public void refill(MyBlingItem[] items) {
        blingItems = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        if(blingItems == null){
            return 0;
        }
        return blingItems.length;
    }

    /**
     * Returns the position, not the MyBlingItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The hosting activity must be a MyBlingActivity, or the casts below throw ClassCastException.
     */
    public View getView(int blingPosition, View convertView, final ViewGroup parent) {
        View vi = convertView;

        // Copy of the position used by the unlock calls; it indexes the same item as
        // blingPosition.
        final int id = blingPosition;

        if (convertView == null)
            vi = inflater.inflate(R.layout.mybling_grid_item, null);


        TextView blingName = (TextView) vi.findViewById(R.id.blingName);
        blingName.setText(blingItems[blingPosition].paygift_name);
        TextView senderName = (TextView) vi.findViewById(R.id.senderName);
        senderName.setText(blingItems[blingPosition].by_user_name);

        TextView credits = (TextView) vi.findViewById(R.id.credits);
        // For example, credits 50 and rcv_date "X" show as "50 - X".
        credits.setText(blingItems[blingPosition].credits + " - " + blingItems[blingPosition].rcv_date);

        TextView likeBlingCount = (TextView) vi.findViewById(R.id.likeBlingCount);
        likeBlingCount.setText(blingItems[blingPosition].bling_likes);

        String lclass_color = blingItems[blingPosition].lclass_color;

        // Null falls back to white here. An empty or invalid value falls back to white below.
        if (lclass_color == null) {
            lclass_color = "FFFFFF";
        }

        // Color.parseColor throws IllegalArgumentException for an empty or malformed value such as
        // "GGG", and the sender name then falls back to white.
        try {
            senderName.setTextColor(Color.parseColor("#" + lclass_color));
        } catch (IllegalArgumentException ex) {
            senderName.setTextColor(Color.WHITE);
        }

        TextView activateorpolish = (TextView) vi.findViewById(R.id.activateorpolish);
        // Hidden here so a recycled cell does not keep a visible label; only the Activate and
        // Unlock branches below show it again.
        activateorpolish.setVisibility(View.GONE);

        // View.setBackground exists from API 16 (Jelly Bean). On older devices the cell keeps its
        // layout background, and every border change below is skipped the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LinearLayout cellLayout = (LinearLayout)vi.findViewById(R.id.cellLayout);
            cellLayout.setBackground(activity.getResources().getDrawable(R.drawable.customborder));
        }

        // Both icons are reset to their default drawables first, so a recycled cell does not keep
        // the previous item's like or polish icon.
        ImageButton likeBling = (ImageButton) vi.findViewById(R.id.likeBling);
        likeBling.setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_liked));

        ImageButton polishBling = (ImageButton) vi.findViewById(R.id.polishBling);
        polishBling.setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_polished));

        // The border checks run in order, and later matches override earlier ones. For example, an
        // item with both iflike and ifpolish set to "1" ends with polishborder and the label text
        // "Polish", still hidden.
        if (blingItems[blingPosition].iflike.equals("1")) {
            activateorpolish.setText("Like");
            ((TextView) vi.findViewById(R.id.activateorpolish)).setVisibility(View.GONE);
            ((TextView) vi.findViewById(R.id.activateorpolish)).setBackgroundColor(0xFF00FFFF);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LinearLayout cellLayout = (LinearLayout)vi.findViewById(R.id.cellLayout);
                cellLayout.setBackground(activity.getResources().getDrawable(R.drawable.likeborder));
            }

            likeBling.setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_like));
        }
        if (blingItems[blingPosition].ifpolish.equals("1")) {
            ((TextView) vi.findViewById(R.id.activateorpolish)).setText("Polish");
            ((TextView) vi.findViewById(R.id.activateorpolish)).setVisibility(View.GONE);
            ((TextView) vi.findViewById(R.id.activateorpolish)).setBackgroundColor(0xFF66FF00);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LinearLayout cellLayout = (LinearLayout)vi.findViewById(R.id.cellLayout);
                cellLayout.setBackground(activity.getResources().getDrawable(R.drawable.polishborder));
            }

            polishBling.setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_polish));
        }

        // The activated border applies only on tab 2 for the viewer's own bling, and the Activate
        // or Unlock branches that follow can still override it.
        if(blingItems[blingPosition].paygift_status.equals("activated") && ((MyBlingActivity)activity).getSelectedTab() == 2 && ((MyBlingActivity)activity).isOwnBling()) {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
               LinearLayout cellLayout = (LinearLayout)vi.findViewById(R.id.cellLayout);
               cellLayout.setBackground(activity.getResources().getDrawable(R.drawable.activeborder));
           }
        }

        // Applies when show_activate is set on tab 2 or tab 5, for own bling only. The label text
        // "Activate" is what the label's click handler checks.
        if (   ((blingItems[blingPosition].show_activate && ((MyBlingActivity)activity).getSelectedTab() == 2)
            || (blingItems[blingPosition].show_activate && ((MyBlingActivity)activity).getSelectedTab() == 5)) && ((MyBlingActivity)activity).isOwnBling()) {
            ((TextView) vi.findViewById(R.id.activateorpolish)).setText("Activate");
            ((TextView) vi.findViewById(R.id.activateorpolish)).setVisibility(View.VISIBLE);
            ((TextView) vi.findViewById(R.id.activateorpolish)).setBackgroundColor(0xFF009900);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LinearLayout cellLayout = (LinearLayout)vi.findViewById(R.id.cellLayout);
                cellLayout.setBackground(activity.getResources().getDrawable(R.drawable.polishborder));
            }
        }

        // Blind-box items on tab 4, for own bling only, get the visible "Unlock" label, which
        // comes last and so wins over every border set above.
        if (blingItems[blingPosition].isblindbox && ((MyBlingActivity)activity).getSelectedTab() == 4 && ((MyBlingActivity)activity).isOwnBling()) {
            ((TextView) vi.findViewById(R.id.activateorpolish)).setText("Unlock");
            ((TextView) vi.findViewById(R.id.activateorpolish)).setBackgroundColor(0xFFFFA500);
            ((TextView) vi.findViewById(R.id.activateorpolish)).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LinearLayout cellLayout = (LinearLayout)vi.findViewById(R.id.cellLayout);
                cellLayout.setBackground(activity.getResources().getDrawable(R.drawable.unlockborder));
            }

        }

        ImageView favImg = (ImageView) vi.findViewById(R.id.favImg);
        // Reset on each bind so a recycled cell does not keep the favorite mark.
        favImg.setVisibility(View.GONE);
        if (blingItems[blingPosition].favorite) {
            favImg.setVisibility(View.VISIBLE);
        }

        // A null path becomes an empty string. A path that does not start with "http" is joined to
        // the server base domain, so "/img/a.png" becomes the base domain followed by
        // "/img/a.png".
        String image = blingItems[blingPosition].img_url;

        if (image == null) {
            image = "";
        } else if (!image.startsWith("http")) {
            String baseURL = Server.getBaseDomain();
            image = baseURL + image;
        }

        Glide.with(vi).load(image).into((ImageView) vi.findViewById(R.id.blingImg));

        // With no frame, borderURL stays empty and is still passed to Glide.
        String borderURL = "";

        String bling_frame = blingItems[blingPosition].bling_frame;
        if (bling_frame != null) {
            if (bling_frame.startsWith("http")) {
                borderURL = bling_frame;
            } else {
                borderURL = Server.getBaseDomain() + bling_frame;
            }
        }
        Glide.with(vi).load(borderURL).into((ImageView)vi.findViewById(R.id.blingBorder));


        final TextView textView = (TextView) vi.findViewById(R.id.activateorpolish);
        Button buyButton = (Button) vi.findViewById(R.id.buyBling);
        buyButton.setFocusable(false);
        buyButton.setFocusableInTouchMode(false);
        // Picks one action in this order: unlock a blind box (tab 4, own bling), polish if
        // ifpolish is "1", like if iflike is "1". Otherwise, for own bling only, it either asks to
        // confirm activation or shows the favorite choice.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();


                ((MyBlingActivity)activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity)activity).selectedBling = blingPosition;

                if (blingItems[blingPosition].isblindbox && ((MyBlingActivity)activity).getSelectedTab() == 4 && ((MyBlingActivity)activity).isOwnBling()) {
                    ((MyBlingActivity)activity).unlockBlindBox(blingItems[id].id);
                } else if (blingItems[blingPosition].ifpolish.equals("1")) {
                    // Neighbor IDs default to empty and neighbor indices to this cell, so a cell
                    // at either end of the array has no partner on that side.
                    String leftBlingID = "";
                    String rightBlingID = "";
                    int selectedLeftBling = blingPosition;
                    int selectedRightBling = blingPosition;

                    try {
                        // For position 0 of three items, the left side stays "" with index 0, and
                        // the right side takes item 1's id with index 1.
                        if (blingPosition - 1 >= 0) {
                            leftBlingID = blingItems[blingPosition - 1].id;
                            selectedLeftBling = blingPosition - 1;
                        }

                        if (blingPosition + 1 < blingItems.length) {
                            rightBlingID = blingItems[blingPosition + 1].id;
                            selectedRightBling = blingPosition + 1;
                        }
                    } catch (Exception ex) {
                        leftBlingID = "";
                        rightBlingID = "";
                        selectedLeftBling = blingPosition;
                        selectedRightBling = blingPosition;
                    }

                    // buy megapolisher first
                    String polishCount = Server.getPolishCount();
                    // When the polish count is "0", the purchase flow starts instead, and the
                    // neighbor indices are not stored on the activity.
                    if (polishCount.equals("0")) {
                        ((MyBlingActivity)activity).buyMegaPolisher();
                    } else {
                        ((MyBlingActivity)activity).polishBling(blingItems[blingPosition].id, leftBlingID, rightBlingID);
                        ((MyBlingActivity)activity).selectedLeftBling = selectedLeftBling;
                        ((MyBlingActivity)activity).selectedRightBling = selectedRightBling;
                    }
                } else if (blingItems[blingPosition].iflike.equals("1")) {
                    ((MyBlingActivity)activity).likeBling(blingItems[blingPosition].id);
                } else {
                    if(((MyBlingActivity)activity).isOwnBling()) {
                        if (blingItems[blingPosition].show_activate) {
                            ((MyBlingActivity)activity).confirmActivate(blingPosition);
                        } else {
                            ((MyBlingActivity)activity).showFavorite(blingPosition);
                        }
                    }
                }
            }
        });

        ImageButton polishButton = (ImageButton) vi.findViewById(R.id.polishBling);
        polishButton.setFocusable(false);
        polishButton.setFocusableInTouchMode(false);
        // Polishes whatever the ifpolish flag says, using the same neighbor lookup and
        // polish-count check as the buy button.
        polishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyBlingActivity)activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity)activity).selectedBling = blingPosition;

                String leftBlingID = "";
                String rightBlingID = "";
                int selectedLeftBling = blingPosition;
                int selectedRightBling = blingPosition;

                try {
                    if (blingPosition - 1 >= 0) {
                        leftBlingID = blingItems[blingPosition - 1].id;
                        selectedLeftBling = blingPosition - 1;
                    }

                    if (blingPosition + 1 < blingItems.length) {
                        rightBlingID = blingItems[blingPosition + 1].id;
                        selectedRightBling = blingPosition + 1;
                    }
                } catch (Exception ex) {
                    leftBlingID = "";
                    rightBlingID = "";
                    selectedLeftBling = blingPosition;
                    selectedRightBling = blingPosition;
                }

                // buy megapolisher first
                String polishCount = Server.getPolishCount();
                if (polishCount.equals("0")) {
                    ((MyBlingActivity)activity).buyMegaPolisher();
                } else {
                    ((MyBlingActivity)activity).polishBling(blingItems[blingPosition].id, leftBlingID, rightBlingID);
                    ((MyBlingActivity) activity).selectedLeftBling = selectedLeftBling;
                    ((MyBlingActivity) activity).selectedRightBling = selectedRightBling;
                }
            }
        });

        ImageButton likeButton = (ImageButton) vi.findViewById(R.id.likeBling);
        likeButton.setFocusable(false);
        likeButton.setFocusableInTouchMode(false);
        // Likes the item whatever the iflike flag says.
        likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyBlingActivity)activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity)activity).selectedBling = blingPosition;
                ((MyBlingActivity)activity).likeBling(blingItems[blingPosition].id);
            }
        });

        TextView activateOrPolishText = (TextView) vi.findViewById(R.id.activateorpolish);
        // Acts only on the label's current text: "Unlock" unlocks the blind box and "Activate"
        // asks to confirm activation. Any other text, such as "Like" or "Polish", does nothing
        // beyond recording the selection.
        activateOrPolishText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyBlingActivity)activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity)activity).selectedBling = blingPosition;

                if (activateOrPolishText.getText().equals("Unlock")) {
                    ((MyBlingActivity)activity).unlockBlindBox(blingItems[id].id);
                } else if (activateOrPolishText.getText().equals("Activate")) {
                    ((MyBlingActivity)activity).confirmActivate(blingPosition);
                }
            }
        });


        return vi;
    }
}
