/*
 * Binds an array of MyBlingItem records to grid cells and turns taps on each cell's buttons into
 * calls on the hosting MyBlingActivity. getView fills in the text, sender colour, favourite mark
 * and two Glide-loaded images. It then picks a border and an action label by applying item flags
 * in a fixed order, where the last matching rule wins; the activity's selected tab and isOwnBling
 * also decide this. Each listener first writes the tapped item and its position into the
 * activity's selectedUser and selectedBling, then calls one action. All cells share one 1000 ms
 * click guard.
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

public class MyBlingDragAdapter extends BaseAdapter
{
    /**
     * Must be a MyBlingActivity, because getView and every listener cast it to that type.
     */
    private Activity activity;
    /**
     * Per instance, assigned by the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Time of the last accepted tap, in SystemClock.elapsedRealtime milliseconds. There is one
     * field for the whole adapter, so an accepted tap on any button of any cell blocks taps on
     * every other button for the next 1000 ms.
     */
    private long mLastClickTime = 0;

    /**
     * Universal Image Loader singleton and its display options, both set up in the constructor;
     * getView loads its images with Glide.
     */
    protected ImageLoader imageLoader;
    DisplayImageOptions options;



/**
 * Backing data, replaced as a whole by refill and may be null. Cell positions index straight into
 * it.
 */
private MyBlingItem[] blingItems;

    /**
     * Keeps the given array reference rather than a copy.
     */
    public MyBlingDragAdapter(Activity a, MyBlingItem[] items)
    {
        activity = a;
        blingItems = items;

        // Fetched once here and reused for every new cell that getView inflates.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Shows the emptyimage drawable while loading, for an empty URI and on failure. Caches in
        // memory and on disk, and decodes to RGB_565, which uses 2 bytes per pixel instead of 4.
        options =  new DisplayImageOptions.Builder().showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

    }

    /**
     * Accepts null. notifyDataSetChanged makes the list call getCount and getView again.
     */
    public void refill(MyBlingItem[] items){
    blingItems = items;
    notifyDataSetChanged();
    }


    @Override
    public int getCount()
    {
        // A null array yields no cells instead of throwing.
        if (blingItems == null){
            return 0;
        }
        else {
            return blingItems.length;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the MyBlingItem; getItemId
        // below also uses the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Resets the background, button icons, label visibility and favourite mark before applying
     * item rules, so a recycled cell drops the look of its previous item; the label's text and
     * colour are written only when a rule matches. New listeners are attached on every call and
     * capture this position, so they act on the item the cell now shows.
     */
    @Override
    public View getView(final int blingPosition, View currentView, ViewGroup parent) {
        LinearLayout blingCellLine;
        String senderColor="";
        View view = currentView;
        // A recycled cell is reused as is; inflation happens only when the list has none to offer.
        if (view ==null){
            view = inflater.inflate(R.layout.mybling_grid_item, null);
        }
        ((TextView)view.findViewById(R.id.blingName)).setText(blingItems[blingPosition].paygift_name);


        ((TextView)view.findViewById(R.id.senderName)).setText(blingItems[blingPosition].by_user_name);
        ((TextView)view.findViewById(R.id.credits)).setText(blingItems[blingPosition].credits+" - "+blingItems[blingPosition].rcv_date);
        ((TextView)view.findViewById(R.id.likeBlingCount)).setText(blingItems[blingPosition].bling_likes);

        // The value must be 6 or 8 hex digits with no '#', because Color.parseColor receives it
        // after a '#' prefix; null falls back to "FFFFFF", giving white.
        senderColor = blingItems[blingPosition].lclass_color;
        if (senderColor == null)
        {
            senderColor ="FFFFFF";
        }
        ((TextView)view.findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+senderColor));
        ((TextView)view.findViewById(R.id.activateorpolish)).setVisibility(View.GONE);

        // The label was just hidden, and only the Activate and Unlock rules below show it again.
        // View.setBackground exists only from API 16, so every border change here carries this
        // guard and older devices keep their existing background.
        if(Build.VERSION.SDK_INT >= 16) {
            blingCellLine = (LinearLayout) view.findViewById(R.id.cellLayout);
            blingCellLine.setBackground(activity.getResources().getDrawable(R.drawable.customborder));
        }
        ((ImageButton)view.findViewById(R.id.likeBling)).setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_liked));
        ((ImageButton)view.findViewById(R.id.polishBling)).setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_polished));

        // From here each matching rule overwrites the border set before it, in the order like,
        // polish, activated, activate, unlock; for example, a liked and polished item ends with
        // polishborder. The Like and Polish rules set the label text but leave the label hidden.
        if(blingItems[blingPosition].iflike.equals("1")){
            ((TextView)view.findViewById(R.id.activateorpolish)).setText("Like");

            ((TextView)view.findViewById(R.id.activateorpolish)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.activateorpolish)).setBackgroundColor(Color.CYAN);
            if(Build.VERSION.SDK_INT >= 16) {
                blingCellLine = (LinearLayout) view.findViewById(R.id.cellLayout);
                blingCellLine.setBackground(activity.getResources().getDrawable(R.drawable.likeborder));
            }
            ((ImageButton)view.findViewById(R.id.likeBling)).setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_like));
        }
        if(blingItems[blingPosition].ifpolish.equals("1")){
            ((TextView)view.findViewById(R.id.activateorpolish)).setText("Polish");

            ((TextView)view.findViewById(R.id.activateorpolish)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.activateorpolish)).setBackgroundColor(0xFF66FF00);
            if(Build.VERSION.SDK_INT >= 16) {
                blingCellLine = (LinearLayout) view.findViewById(R.id.cellLayout);
                blingCellLine.setBackground(activity.getResources().getDrawable(R.drawable.polishborder));
            }
            ((ImageButton)view.findViewById(R.id.polishBling)).setImageDrawable(activity.getResources().getDrawable(R.drawable.bling_polish));
        }
        // activeborder applies only on tab 2, and only when isOwnBling is true.
        if(blingItems[blingPosition].paygift_status.equals("activated")&& ((MyBlingActivity)activity).getSelectedTab() ==2 && ((MyBlingActivity)activity).isOwnBling()){
            if(Build.VERSION.SDK_INT >= 16) {

                blingCellLine = (LinearLayout) view.findViewById(R.id.cellLayout);
                blingCellLine.setBackground(activity.getResources().getDrawable(R.drawable.activeborder));
            }
        }
        // Equivalent to show_activate && (tab 2 or tab 5) && isOwnBling. It shows a green Activate
        // label and reuses polishborder, replacing activeborder from the rule above.
        if((blingItems[blingPosition].show_activate&& ((MyBlingActivity)activity).getSelectedTab() ==2 ||
                blingItems[blingPosition].show_activate&& ((MyBlingActivity)activity).getSelectedTab() ==5 ) && ((MyBlingActivity)activity).isOwnBling() ){
            ((TextView)view.findViewById(R.id.activateorpolish)).setText("Activate");

            ((TextView)view.findViewById(R.id.activateorpolish)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.activateorpolish)).setBackgroundColor(0xFF009900);
            if(Build.VERSION.SDK_INT >= 16) {
                blingCellLine = (LinearLayout) view.findViewById(R.id.cellLayout);
                blingCellLine.setBackground(activity.getResources().getDrawable(R.drawable.polishborder));
            }
        }

        // Checked last, so for blind boxes on tab 4 with isOwnBling true, unlockborder and the
        // orange Unlock label win over every earlier rule.
        if(blingItems[blingPosition].isblindbox&& ((MyBlingActivity)activity).getSelectedTab() ==4 && ((MyBlingActivity)activity).isOwnBling()){
            ((TextView)view.findViewById(R.id.activateorpolish)).setText("Unlock");

            ((TextView)view.findViewById(R.id.activateorpolish)).setBackgroundColor(0xFFFFA500);
            ((TextView)view.findViewById(R.id.activateorpolish)).setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= 16) {
                blingCellLine = (LinearLayout) view.findViewById(R.id.cellLayout);
                blingCellLine.setBackground(activity.getResources().getDrawable(R.drawable.unlockborder));
            }
        }

        ((ImageView)view.findViewById(R.id.favImg)).setVisibility(View.GONE);
        // The mark was hidden just above and is shown again only for favourites, so a recycled
        // cell loses the previous item's mark.
        if(blingItems[blingPosition].favorite)
            ((ImageView)view.findViewById(R.id.favImg)).setVisibility(View.VISIBLE);


        ImageView blingImg = (ImageView)view.findViewById(R.id.blingImg);




        //show bling image
        String bling_img = blingItems[blingPosition].img_url;
        // A value starting with "http" (which also covers "https") is used as is. Any other value
        // is taken as a path on the server and prefixed with Server.getBaseDomain(); for example,
        // "img/a.png" becomes that domain followed by "img/a.png". Null becomes an empty string.
        if(bling_img == null)
            bling_img = "";
        else if (!bling_img.startsWith("http"))
        {
            //show full url of image
            bling_img = Server.getBaseDomain() + bling_img;
        }

        // Glide is bound to the cell view, and into() replaces any earlier request on the same
        // ImageView, so a recycled cell does not show a late image from its previous item.
        Glide.with(view).load(bling_img).into(blingImg);




        //show bling frame
        ImageView blingBorder = (ImageView)view.findViewById(R.id.blingBorder);
        String border_img = blingItems[blingPosition].bling_frame;
        // Same URL rule as the bling image above.
        if(border_img == null)
            border_img = "";
        else if (!border_img.startsWith("http"))
        {
            border_img = Server.getBaseDomain()+border_img;
        }

        Glide.with(view).load(border_img).into(blingBorder);



        //action bling activate or polish button
        final TextView activateOrPolish = (TextView)view.findViewById(R.id.activateorpolish);

        Button buyBling = (Button)view.findViewById(R.id.buyBling);
        // Row buttons are made non-focusable so they don't take focus from the list row, and the
        // list can still deliver item clicks for the rest of the cell.
        buyBling.setFocusable(false);
        buyBling.setFocusableInTouchMode(false);
        // The main button dispatches in priority order: blind-box unlock, then polish, then like.
        // Otherwise, only when isOwnBling is true, it asks to activate if show_activate is set, or
        // else opens the favourite action.
        buyBling.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Drops the tap if any listener of this adapter accepted one less than 1000 ms
                // ago. The time is stored only for accepted taps, so rapid repeated taps cannot
                // push the wait further out.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyBlingActivity) activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity) activity).selectedBling = blingPosition;
                // Same blind-box condition as the Unlock label in getView, so this button and the
                // label trigger the same unlock.
                if(blingItems[blingPosition].isblindbox&& ((MyBlingActivity)activity).getSelectedTab() ==4  && ((MyBlingActivity)activity).isOwnBling()){
                    ((MyBlingActivity) activity).unlockBlindBox(blingItems[blingPosition].id);
                }
                else if(blingItems[blingPosition].ifpolish.equals("1")){
                    //polish
                    String leftBling = "";
                    String rightBling ="";
                    // neighbour positions fall back to the polished bling itself
                    int leftBlingpos = blingPosition;
                    int rightBlingpos = blingPosition;
                    // Neighbour ids default to "" and their positions to the tapped one. With 3
                    // items, tapping position 0 gives left "" at position 0 and right as item 1's
                    // id at position 1. A single item gets "" on both sides at its own position,
                    // and any exception restores these defaults.
                    try{
                        if(blingPosition - 1 >= 0){
                            leftBling = blingItems[blingPosition - 1].id;
                            leftBlingpos = blingPosition - 1;
                        }
                        if(blingPosition + 1 < blingItems.length){
                            rightBling = blingItems[blingPosition + 1].id;
                            rightBlingpos = blingPosition+1;
                        }
                    }
                    catch(Exception e){
                        leftBling = "";
                        rightBling = "";
                        leftBlingpos = blingPosition;
                        rightBlingpos = blingPosition;
                    }

                    // A polish count of "0" leads to the buy step instead of polishing. The
                    // neighbour positions are stored on the activity only when polishBling is
                    // actually called, just after that call.
                    if(Server.getPolishCount().equals("0")){
                        //buy megapolisher
                        ((MyBlingActivity) activity).buyMegaPolisher();
                    }
                    else{
                        ((MyBlingActivity) activity).polishBling(blingItems[blingPosition].id,leftBling,rightBling);
                        ((MyBlingActivity) activity).selectedLeftBling = leftBlingpos;
                        ((MyBlingActivity) activity).selectedRightBling = rightBlingpos;
                    }
                }
                else if(blingItems[blingPosition].iflike.equals("1"))
                {
                    ((MyBlingActivity) activity).likeBling(blingItems[blingPosition].id);
                }
                else
                {
                    // When isOwnBling is false and neither flag is set, the tap only records the
                    // selection.
                    if(((MyBlingActivity) activity).isOwnBling()){
                        if(blingItems[blingPosition].show_activate) {
                            ((MyBlingActivity) activity).confirmActivate(blingPosition);
                        }
                        else
                        {
                            ((MyBlingActivity) activity).showFavorite(blingPosition);
                        }
                    }

                }



            }
        });

        ImageButton polishBling = (ImageButton)view.findViewById(R.id.polishBling);
        polishBling.setFocusable(false);
        polishBling.setFocusableInTouchMode(false);
        // Runs the same neighbour lookup and polish-or-buy step as the main button, but without
        // checking ifpolish, so it acts on any item.
        polishBling.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyBlingActivity) activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity) activity).selectedBling = blingPosition;
                String leftBling = "";
                String rightBling ="";
                // neighbour positions fall back to the polished bling itself
                int leftBlingpos = blingPosition;
                int rightBlingpos = blingPosition;
                try{
                    if(blingPosition - 1 >= 0){
                        leftBling = blingItems[blingPosition - 1].id;
                        leftBlingpos = blingPosition - 1;
                    }
                    if(blingPosition + 1 < blingItems.length){
                        rightBling = blingItems[blingPosition + 1].id;
                        rightBlingpos = blingPosition+1;
                    }
                }
                catch(Exception e){
                    leftBling = "";
                    rightBling = "";
                    leftBlingpos = blingPosition;
                    rightBlingpos = blingPosition;
                }

                if(Server.getPolishCount().equals("0")){
                    //buy megapolisher
                    ((MyBlingActivity) activity).buyMegaPolisher();
                }
                else{
                    ((MyBlingActivity) activity).polishBling(blingItems[blingPosition].id,leftBling,rightBling);
                    ((MyBlingActivity) activity).selectedLeftBling = leftBlingpos;
                    ((MyBlingActivity) activity).selectedRightBling = rightBlingpos;
                }


            }
        });

        ImageButton likeBling = (ImageButton)view.findViewById(R.id.likeBling);
        likeBling.setFocusable(false);
        likeBling.setFocusableInTouchMode(false);
        // Likes the item without checking iflike, under the same shared click guard.
        likeBling.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyBlingActivity) activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity) activity).selectedBling = blingPosition;
                ((MyBlingActivity) activity).likeBling(blingItems[blingPosition].id);


            }
        });




        // The action follows the label's current text as set in getView. "Like" and "Polish" texts
        // trigger nothing here, and the label stays hidden in those cases.
        activateOrPolish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                ((MyBlingActivity) activity).selectedUser = blingItems[blingPosition];
                ((MyBlingActivity) activity).selectedBling = blingPosition;
                if(activateOrPolish.getText().equals("Unlock")) {
                    ((MyBlingActivity) activity).unlockBlindBox(blingItems[blingPosition].id);
                }
                else if(activateOrPolish.getText().equals("Activate")){
                    ((MyBlingActivity) activity).confirmActivate(blingPosition);
                }

            }
        });
        return view;
    }
}
