/*
 * Shows one photo full-screen with pinch zoom, and lets the viewer like it, rate it from 1 to 11,
 * share or copy a link to it, and open its comments. onCreate takes the ids and image URL from the
 * launching Intent, or from one-shot app-link ids held in Server, and starts loading the image.
 * For app-link launches it also calls getSinglePhoto. getSinglePhoto, likePhoto and ratePhoto each
 * run one Server request on a new thread, then post a result string to the handler, which runs on
 * the main thread. On the "Fetched" result the handler calls populateTabs, which fills counts, the
 * like icon, the rate buttons and share from Server.getPhotoInfo(). The fields isFetching,
 * progressDialog, messageString, toast and mLastClickTime are shared by these paths.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.PhotoCommentItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class SinglePhotoActivity extends Activity {
    public PhotoCommentsAdapter adapter;
    public ArrayList<LazyAdapter> adapters;
    public BlingAdapter blingAdapter;
    public ArrayList<BlingAdapter> blingAdapters;
    public GridView blingGrid;
    private AlertItem[] filteredItems;
    private AlertFilterItem[] filters;
    protected ImageLoader imageLoader;
    public ListView listView;
    private Dialog mDialog;
    private TabHost mTabHost;
    DisplayImageOptions options;
    public ProposalItem partnerItem;
    private PhotoCommentItem[] photoCommentItems;
    private ProgressDialog progressDialog;
    private int selectedComment;
    String selectedItemId;
    String selectedItemName;
    public int selectedTab;
    Toast toast;
    /**
     * Holds the last server error text or the generic error string written by worker threads;
     * onPrepareDialog case 20 also shows it as a dialog message.
     */
    private String messageString = "";
    /**
     * These strings are Message payloads compared with equals in the handler. Only fetched,
     * photoRated and photoLiked have their own branch there; any other non-empty string, such as
     * server error text, is shown as a toast.
     */
    final String photoCommentsFetched = "Photo Comments Fetched";
    final String photoCommentDeleted = "Photo Comments Read";
    final String allPhotoCommentsRead = "All Photo Comments Read";
    final String photoCommentRead = "Photo Comments Deleted";
    final String fuMarriageCancelled = "fuMarriage Cancelled";
    final String fuEngagementCalledOff = "fuEngagement Called Off";
    final String fuMarried = "fuMarried";
    final String fuDivorced = "fuDivorced";
    final String photoRated = "Photo Rated";
    final String photoLiked = "Photo Liked";
    final String blingSent = "Bling Sent";

    String[] tabs = new String[] { "Proposing to me", "I've proposed to" };

    String[] tabIds = new String[] { "to", "from" };
    public String userId = "", albumId = "", photoId = "";
    /**
     * Set true by getSinglePhoto before its thread starts. The handler clears it on every message,
     * including like and rate results, so it blocks only a second overlapping fetch.
     */
    boolean isFetching = false;
    public String partnerId = "";
    /**
     * One timestamp is shared by the comments, like, rate and share buttons, so a tap on any of
     * them within 1000 ms of a tap on another is ignored as well.
     */
    private long mLastClickTime = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posted only after Server.Requests.getSinglePhoto returns without throwing; the handler
     * answers it by calling populateTabs.
     */
    final String fetched = "Fetched";

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * builds the activity, the main thread, so handleMessage may touch views. Workers always send
     * what = 1, so only obj is read.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isFetching = false;
            try {
                // The worker thread also dismisses this dialog, so this is a second dismiss; any
                // exception is swallowed so the result below is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Every sender here passes a String; a null obj would throw at the first equals.
            String message = (String) msg.obj;
            if (message.equals(fetched)) {
                populateTabs();
            } else if (message.equals(photoRated)) {
                // Server already holds the new points, average and vote count after ratePhoto
                // returns. The average is parsed and formatted to two decimals in the default
                // locale: "3.456" shows as "Rating: 3.46 (12 Votes)" when the count is 12.
                showToast("You earned " + Server.getPhotoRatingPoints()
                        + " points!");
                ((TextView) findViewById(R.id.ratingAndVotes))
                        .setText("Rating: "
                                + String.format("%.2f", Double
                                        .parseDouble(Server.getPhotoRating()))
                                + " (" + Server.getPhotoRatingCount()
                                + " Votes)");
            } else if (message.equals(photoLiked)) {
                // The count and icon change only when liking earned points above zero; a result of
                // "0" updates nothing and shows no toast. A non-integer string throws
                // NumberFormatException here on the main thread.
                if (Integer.parseInt(Server.getPhotoLikingPoints()) > 0) {
                    showToast("You earned " + Server.getPhotoLikingPoints()
                            + " points!");
                    ((TextView) findViewById(R.id.likesCount))
                            .setText("Likes: "
                                    + Server.getLikesStats().photo_likes);
                    // Drawables are found by name at runtime, so the name must match a drawable
                    // resource; getIdentifier returns 0 for a missing name and getDrawable(0)
                    // throws.
                    int rowlikesId = getResources().getIdentifier(
                            "online_now_btn_liked", "drawable", getPackageName());
                    ((ImageButton) findViewById(R.id.likePhoto)).setImageDrawable(getResources().getDrawable(rowlikesId));
                }
            } else if (message.length() > 0) {
                // The empty string is skipped here, and showToast skips it again.
                showToast(message);
            }
        }
    };

    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view looked up by id below: image, loading,
        // ratingAndVotes, likesCount, centerBtns, rateBar and showComments.
        setContentView(R.layout.singlephoto);

        // Create the ImageLoader Singleton instance.
        imageLoader = ImageLoader.getInstance();
        // Uses the default configuration for the shared loader. The options built next show
        // emptyimage while loading, for an empty URI and on failure, cache in memory and on disc,
        // and decode as RGB_565 at two bytes per pixel.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Create UIL display options
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading().showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        // A missing extra comes back as null. url is defaulted below, but userId must come from
        // the intent or from a pending app-link id, or the equals call further down throws.
        Intent intent = getIntent();
        String url = intent.getStringExtra("photoUrl");
        photoId = intent.getStringExtra("photoId");
        userId = intent.getStringExtra("userId");
        albumId = intent.getStringExtra("albumId");
        /* AppLink Receiving */
        boolean fromAppLink = intent.getBooleanExtra("isFromAppLink", false);

        // With an empty url, the image request below uses only the host prefix.
        if (url == null)
            url = "";

        // App-link ids stored in Server take the place of the intent extras and are reset to ""
        // right away, so each one applies to a single launch.
        if (Server.getAppLinkUserId() != "") {
            userId = Server.getAppLinkUserId();
            Server.setAppLinkUserId("");
        }
        if (Server.getAppLinkAlbumId() != "") {
            albumId = Server.getAppLinkAlbumId();
            Server.setAppLinkAlbumId("");
        }
        if (Server.getAppLinkPhotoId() != "") {
            photoId = Server.getAppLinkPhotoId();
            Server.setAppLinkPhotoId("");
            // Only a pending photo id forces a fetch; pending user or album ids alone just replace
            // the extras.
            fromAppLink = true;
        }

        // Final so the loading listener below can show and hide it.
        final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
        // Removes every "tn_" in the string, not only a prefix: "/u/tn_pic.jpg" becomes
        // "/u/pic.jpg".
        String photoUrl = url.replaceAll("tn_", "");;
        if (!photoUrl.startsWith("http"))
            photoUrl = "https://pixbook.example" + photoUrl;

        ((ImageViewTouch) findViewById(R.id.image))
                .setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ((ImageViewTouch) findViewById(R.id.image))
                .setScaleType(ImageView.ScaleType.MATRIX);


        // Loading is asynchronous. The listener shows the spinner when loading starts and hides it
        // on completion or failure.
        imageLoader.displayImage(photoUrl, (ImageViewTouch) findViewById(R.id.image),
                options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // On failure both caches of the shared loader are emptied before the
                        // spinner is hidden, so a later request downloads the image again.
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });

        // On the viewer's own photo, the rating text, like count, centre buttons and rate bar are
        // hidden.
        if (userId.equals(Server.getUser().id)) {
            ((TextView) findViewById(R.id.ratingAndVotes)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.likesCount)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.centerBtns)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.rateBar)).setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.showComments))
                .setOnClickListener(new OnClickListener() {
                    // Opens CommentsActivity for this photo, passing photoId, userId and the type
                    // "photo".
                    public void onClick(View view) {
                        // preventing double, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        Intent i = new Intent(SinglePhotoActivity.this,
                                CommentsActivity.class);
                        i.putExtra("photoId", photoId);
                        i.putExtra("userId", userId);
                        i.putExtra("type", "photo");
                        startActivity(i);
                    }
                });

        // Only app-link launches fetch here. populateTabs is called only from the handler after a
        // fetch, so until then the like, rate and share buttons have no click listeners.
        if (fromAppLink) {
            getSinglePhoto();
        }
    }

    /**
     * Returns at once while a fetch is running. Otherwise it shows a cancelable "Fetching..."
     * dialog, runs the request on a new thread, and posts fetched or an error string to the
     * handler.
     */
    public void getSinglePhoto() {
        if (isFetching) {
            return;
        }
        if (toast != null)
            toast.cancel();

        progressDialog = ProgressDialog.show(SinglePhotoActivity.this, "",
                "Fetching...");
        // Cancelling only closes the dialog; the thread keeps running and its result still reaches
        // the handler.
        progressDialog.setCancelable(true);
        isFetching = true;
        new Thread() {
            public void run() {
                try {
                    // On success the request leaves its data in Server, where populateTabs reads
                    // it through getPhotoInfo.
                    Server.Requests.getSinglePhoto(userId, albumId, photoId, 0);
                } catch (Server.Requests.ErrorException e) {
                    // The response html of an ErrorException becomes the toast text.
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        // IllegalArgumentException from dismiss is swallowed so the worker ends
                        // quietly; the message has already been posted.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    // Any other exception is reported and logged. The user sees only the generic
                    // something_wrong string, which replaces the exception text.
                    FirebaseCrash.report(e);
                    Log.d("SinglePhotoException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                // Success goes through the handler, so populateTabs runs on the main thread.
                Message msg = handler.obtainMessage(1, fetched);
                handler.sendMessage(msg);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e2) {
                }
            }
        }.start();
    }

    /**
     * Needs a prior successful fetch, since every value comes from Server.getPhotoInfo(). It
     * reloads the image from the info URL, then sets the comment, like and rating texts, the like
     * icon, the eleven rate buttons and the share button.
     */
    public void populateTabs() {

        // Same URL rule as in onCreate: "tn_" is removed and relative paths get the host prefix.
        String photoUrl = Server.getPhotoInfo().url.replaceAll("tn_", "");
        final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
        if (!photoUrl.startsWith("http"))
            photoUrl = "https://pixbook.example" + photoUrl;

        ((ImageViewTouch) findViewById(R.id.image))
                .setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ((ImageViewTouch) findViewById(R.id.image))
                .setScaleType(ImageView.ScaleType.MATRIX);


        imageLoader.displayImage(photoUrl, (ImageViewTouch) findViewById(R.id.image),
                options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });


        // The count is compared as text: "1" gives "1 Comment", "0" gives "0 Comments", and "5"
        // gives "5 Comments".
        String comments = Server.getPhotoInfo().comments.toString() + " Comments";
        if (Server.getPhotoInfo().comments.toString().equals("1")) {
            comments = "1 Comment";
        }
        ((Button) findViewById(R.id.showComments)).setText("" + comments);

        TextView txtRatingAndVotes = ((TextView) findViewById(R.id.ratingAndVotes));
        TextView txtLikes = (TextView) findViewById(R.id.likesCount);
        TextView pagerInfo = (TextView) findViewById(R.id.pagerInfo);
        // Rating text follows the same two-decimal format as the handler: a rating of "4" with
        // count "3" shows "Rating: 4.00 (3 Votes)".
        txtLikes.setText("Likes: " + Server.getPhotoInfo().likes);
        txtRatingAndVotes.setText("Rating: "
                + String.format("%.2f",
                Double.parseDouble(Server.getPhotoInfo().rating)) + " ("
                + Server.getPhotoInfo().rating_count.toString() + " Votes)");

        /** The like button */
        ImageButton likeRatings = (ImageButton) findViewById(R.id.likePhoto);
        /** Check out if photo has been already liked and set the appropriate btn **/
        if (Server.getPhotoInfo().isliked.equals("1")) {
            // An isliked value of "1" shows the liked icon; any other value shows the plain like
            // icon.
            int rowlikedId = getResources().getIdentifier(
                    "online_now_btn_liked", "drawable", getPackageName());
            likeRatings.setImageDrawable(getResources().getDrawable(rowlikedId));
        } else {
            int rowlikeId = getResources().getIdentifier(
                    "online_now_btn_like", "drawable", getPackageName());
            likeRatings.setImageDrawable(getResources().getDrawable(rowlikeId));
        } /** End-of-Check **/
        // The touch listener handles the press highlight; the click listener below sends the like,
        // with the shared 1000 ms guard.
        likeRatings.setOnTouchListener(new ButtonOnTouchHighlighter(likeRatings));
        likeRatings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // preventing double, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                likePhoto();
            }

        });

        // Eleven buttons are looked up by the id names btn1 to btn11, so the layout must define
        // all eleven.
        final ImageButton[] btns = new ImageButton[11];
        for (int i = 0; i < 11; i++) {
            // A final copy of the loop index for the click listener; button k sends the rating k +
            // 1.
            final int k = i;
            btns[i] = ((ImageButton) findViewById(getResources().getIdentifier(
                    "btn" + (k + 1), "id", getPackageName())));
            btns[i].setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // Repaints all eleven before the request starts. Tapping btns[3] (k = 3) turns
                    // cherries 1 to 4 red and 5 to 11 black, then sends rating 4. The icons stay
                    // that way even if the request fails.
                    for (int j = 0; j < 11; j++) {
                        int rowredId = getResources().getIdentifier(
                                "cherry_red_" + (j + 1), "drawable",
                                getPackageName());
                        int rowblackId = getResources().getIdentifier(
                                "cherry_black_" + (j + 1), "drawable",
                                getPackageName());
                        if (j < k + 1)
                            btns[j].setImageDrawable(getResources().getDrawable(
                                    rowredId));
                        else
                            btns[j].setImageDrawable(getResources().getDrawable(
                                    rowblackId));
                    }
                    ratePhoto(k + 1);
                }
            });
        }

        // The viewer's existing rating is shown as that many red cherries from the left; it
        // indexes btns, so it must be an integer from 0 to 11. Buttons past it are not reset to
        // black here. A value of 3 turns cherries 1 to 3 red.
        int israted = Integer.parseInt(Server.getPhotoInfo().israted);
        for (int i = 0; i < israted; i++) {
            int rowredId = getResources().getIdentifier("cherry_red_" + (i + 1),
                    "drawable", getPackageName());
            btns[i].setImageDrawable(getResources().getDrawable(rowredId));
        }

        ImageButton sharePhoto = (ImageButton) findViewById(R.id.sharePhoto);

        // Visibility is reset on every call, so the button shows again if a later fetch returns a
        // photo whose adult flag is not "1".
        sharePhoto.setVisibility(View.VISIBLE);
        if (Server.getPhotoInfo().adult.equals("1"))
            sharePhoto.setVisibility(View.GONE);
        sharePhoto.setOnTouchListener(new ButtonOnTouchHighlighter(sharePhoto));
        sharePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // preventing double, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The photo's checksum, not the photoId field, is what goes into the share link.
                showSharePhotoOptions(Server.getPhotoInfo().checksum);
            }
        });

    }

    /**
     * The photoId parameter shadows the field, so the link is built from the value the caller
     * passes. List position 0 shares and position 1 copies.
     */
    public void showSharePhotoOptions(final String photoId) {
        final String[] arr = new String[]{"Share this Photo",
                "Copy link to this Photo"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, arr);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Share / Copy");

        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    shareCopyPhoto(userId, albumId, photoId, "share");
                } else if (which == 1) {
                    shareCopyPhoto(userId, albumId, photoId, "copy");
                }
            }
        });

        AlertDialog alert = alertDialog.create();
        // Any exception from show is swallowed, and no dialog appears.
        try {
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Joins the three ids with commas into one query value: ids 7, 2 and abc give "a=7,2,abc". The
     * option "share" sends the link as plain text through ACTION_SEND; any other option puts it on
     * the clipboard as a URI clip.
     */
    public void shareCopyPhoto(String userId, String albumId, String photoId,
                               String option) {
        String url = "https://pixbook.example/alt.php?n=userphoto&a=" + userId + ","
                + albumId + "," + photoId;
        if (option.equals("share")) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            shareIntent.putExtra(Intent.EXTRA_TITLE,
                    "Share Pixbook member's photo");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Pixbook member photo");
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } else {
            Uri uri = Uri.parse(url);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData
                    .newUri(getContentResolver(), "URI", uri);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Unlike getSinglePhoto, this neither checks nor sets isFetching. On success it posts
     * photoLiked, and the handler then reads the points and like count from Server.
     */
    public void likePhoto() {
        if (toast != null)
            toast.cancel();

        progressDialog = ProgressDialog.show(SinglePhotoActivity.this, "",
                "Liking...");
        progressDialog.setCancelable(true);
        new Thread() {
            public void run() {
                try {
                    // Errors are handled as in getSinglePhoto: server html or the generic string
                    // is toasted through the handler.
                    Server.Requests.likePhoto(userId, photoId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                Message msg = handler.obtainMessage(1, photoLiked);
                handler.sendMessage(msg);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e2) {
                }
            }
        }.start();
    }

    /**
     * rate comes from the rate buttons, 1 to 11, and is sent as a decimal string; 4 becomes "4".
     */
    public void ratePhoto(final int rate) {
        if (toast != null)
            toast.cancel();

        progressDialog = ProgressDialog.show(SinglePhotoActivity.this, "",
                "Rating...");
        progressDialog.setCancelable(true);
        new Thread() {
            public void run() {
                try {
                    Server.Requests.ratePhoto(userId, photoId,
                            rate + "");
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                // The handler answers photoRated by showing the earned points and the new average
                // and vote count.
                Message msg = handler.obtainMessage(1, photoRated);
                handler.sendMessage(msg);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e2) {
                }
            }
        }.start();
    }

    /**
     * Shows a short custom toast centred on screen and keeps it in toast, so the next request can
     * cancel it before starting; an empty message shows nothing.
     */
    public void showToast(String message) {
        if (message.length() == 0)
            return;
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) view.findViewById(R.id.texttoast);
        text.setText(message);

        // Built on the base context with the inflated toast_custom view instead of the default
        // toast layout.
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void adjustHeights() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the list's adapter before teardown so the list no longer refers to it.
        if (listView != null)
            listView.setAdapter(null);

        super.onDestroy();
    }

    /**
     * Dialog 10 asks about buying the selectedItemName bling for the name shown in recipientName,
     * so that view must exist when it opens. Dialog 20 shows messageString. Any other id clears
     * mDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 10:
                AlertDialog d = (AlertDialog) dialog;
                d.setMessage("Would you like to buy " + selectedItemName
                        + " bling for "
                        + ((TextView) findViewById(R.id.recipientName)).getText()
                        + " ?");
                break;
            // Message dialog to show success or error messages.
            case 20:
                d = (AlertDialog) dialog;
                d.setMessage(messageString);
                break;
            default:
                mDialog = null;
        }
    }

    /**
     * When hosted inside a parent activity, the first back press opens MainActivity's actions
     * panel and a press while it is shown finishes. Without a parent, back always finishes.
     */
    @Override
    public void onBackPressed() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
        if (getParent() != null) {
            if (MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else
                MainActivity.viewActionsContentView.showActions();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Lifecycle logging only, under the tag MyAlertsActivity.
        Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
        super.onStart();

    }

    @Override
    protected void onStop() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns to MainActivity; CLEAR_TOP finishes the activities above an
        // existing MainActivity instead of stacking a new one on them.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always true, so the menu is displayed unchanged each time it opens.
        return true;
    }
}
