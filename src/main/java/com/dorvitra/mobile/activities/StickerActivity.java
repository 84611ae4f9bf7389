/*
 * Lets the user lay up to three sticker images over a photo, then move, pinch-zoom and rotate each
 * sticker. The framed result is flattened into a bitmap and uploaded. onCreate wires every button,
 * and the shared onTouch drives one pair of matrix fields for whichever sticker is touched.
 * screenShot draws the sticker frame, crops it to the photo's displayed size and stores it with
 * Server.setUserPhoto; uploadPhoto then runs the upload on a worker thread. Results come back
 * through the handler on the UI thread: a toast on failure, or a share prompt on success. albumId
 * and photoCaption are passed to the upload call, and the primary-photo and NSFW toggles are
 * mirrored into static Server fields.
 */
package com.dorvitra.mobile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlbumListItem;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.PhotoCommentItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The activity is itself the touch listener for all three sticker views, so every sticker gesture
 * runs through the single onTouch below and shares its matrix, mode and point fields.
 */
public class StickerActivity extends FragmentActivity implements View.OnTouchListener {
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    final String photoCommentsFetched = "Photo Comments Fetched";
    final String photoCommentDeleted = "Photo Comments Read";
    final String allPhotoCommentsRead = "All Photo Comments Read";
    final String photoCommentRead = "Photo Comments Deleted";
    final String fuMarriageCancelled = "fuMarriage Cancelled";
    final String fuEngagementCalledOff = "fuEngagement Called Off";
    final String fuMarried = "fuMarried";
    final String fuDivorced = "fuDivorced";
    final String blingSent = "Bling Sent";
    private PhotoCommentItem[] photoCommentItems;
    private AlertFilterItem[] filters;
    private AlertItem[] filteredItems;
    public ProposalItem partnerItem;
    private TabHost mTabHost;
    String[] tabs = new String[]{"Proposing to me", "I've proposed to"};
    String[] tabIds = new String[]{"to", "from"};
    public ArrayList<LazyAdapter> adapters;
    private int selectedComment;
    public PhotoCommentsAdapter adapter;
    public ListView listView;
    public BlingAdapter blingAdapter;
    public ArrayList<BlingAdapter> blingAdapters;
    public GridView stickersGrid;
    Class parentClass;
    public int selectedTab;
    public String userId = "";
    public String partnerId = "";
    public File file;
    /**
     * One timestamp is shared by every debounced button, so a tap on any of them within 1000 ms of
     * another debounced tap is ignored, not just a repeat on the same button.
     */
    private long mLastClickTime = 0;
    /**
     * Comes from the launching intent, defaulting to true, and is flipped by the profile button;
     * it picks the photo shown at start and the progress message used while uploading.
     */
    public boolean isPrimaryPhoto = true;
    private static boolean isProfilePicture;
    /**
     * Static, so it outlives this instance. onCreate seeds it from Server.isNSFWPhoto and each
     * toggle writes it back, so the button reflects the last choice made.
     */
    private static boolean isNSFW;
    public FrameLayout fuStickersLayout;
    public StickersAdapter stickersAdapter;
    /**
     * Sticker slots are filled in order 1, 2, 3 and removed in order 3, 2, 1. When all three are
     * showing, another pick from the grid replaces the third slot's drawable.
     */
    ImageView stickerImg1, stickerImg2, stickerImg3;
    // these matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot taken at the start of a drag or pinch. Every move event rebuilds matrix from this
     * snapshot plus the total offset, scale or angle since the gesture began, so changes do not
     * compound per event.
     */
    Matrix savedMatrix = new Matrix();
    private String albumId = "0";
    private String photoCaption = "";
    // we can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG is set on the first finger down and ZOOM only when a second finger lands more than 10
     * px away. Any finger lifting returns to NONE.
     */
    int mode = NONE;
    // remember some things for zooming
    PointF start = new PointF();
    /**
     * Centre between the two fingers, fixed when the pinch starts; scaling is anchored here.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; the ratio of later spacings to it gives the
     * zoom factor.
     */
    float oldDist = 1f;
    private static final String TAG = "Touch";
    /**
     * Angle in degrees of the line between the two fingers when the pinch began; later angles are
     * measured against it.
     */
    float rotationStart;
    // touch points of the last pointer-down, used for rotation
    float[] lastEvent = null;
    /**
     * Request code for the share chooser; onActivityResult matches it to delete the temporary
     * share file.
     */
    private static final int INVITE_FRIENDS = 3;
    Button deleteSticker;
    DisplayImageOptions options;
    private Dialog mDialog;
    private String[] stickers;
    String selectedItemId;
    /**
     * Read by onPrepareDialog when it builds the purchase question for dialog id 10.
     */
    String selectedItemName;
    public StickerActivity() {}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker);

        // The shared loader singleton is initialised with the library's default configuration
        // before any image is requested through it.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Display options: an empty placeholder image while loading, for an empty URI and on
        // failure; caching in memory and on disc; RGB_565 at 2 bytes per pixel; images scaled
        // exactly to the target size.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        isPrimaryPhoto = getIntent().getBooleanExtra("isPrimaryPhoto", true);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.loading);
        stickerImg1 = (ImageView) findViewById(R.id.sticker1);
        stickerImg2 = (ImageView) findViewById(R.id.sticker2);
        stickerImg3 = (ImageView) findViewById(R.id.sticker3);
        deleteSticker = (Button) findViewById(R.id.deleteSticker);

        // All three stickers use this activity's onTouch and therefore share its matrix fields.
        // ACTION_DOWN reloads them from the touched view so each sticker keeps its own transform.
        stickerImg1.setOnTouchListener(this);
        stickerImg2.setOnTouchListener(this);
        stickerImg3.setOnTouchListener(this);

                // Profile Picture
        final Button profileBtn = (Button) findViewById(R.id.profileBtn);
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tracking runs on a throwaway thread so the network call never blocks the UI
                // thread, and any exception is swallowed so tracking failures cannot affect the
                // tap. The other buttons below repeat this pattern.
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Select - Primary Photo Tapped");
                        } catch (Exception e) {}
                    }}.start();
                // Toggles between primary and non-primary, swapping the button image to match. The
                // new value is copied into Server.isPrimaryPhoto.
                if (isPrimaryPhoto) {
                    isPrimaryPhoto = false;
                    profileBtn.setBackgroundResource(R.drawable.profile_off);
                } else {
                    isPrimaryPhoto = true;
                    profileBtn.setBackgroundResource(R.drawable.profile_on);
                }
                Server.isPrimaryPhoto = isPrimaryPhoto;
            }
        });

                // Set user photo
        if (isPrimaryPhoto) {
            ((ImageView) findViewById(R.id.image)).setImageBitmap(Server.getUserPhoto());
            profileBtn.setBackgroundResource(R.drawable.profile_on);
            Server.isPrimaryPhoto = isPrimaryPhoto;
        } else {
            // For a non-primary upload the first bitmap of the user's photo array is shown when
            // that array exists; otherwise it falls back to the single user photo.
            if(Server.getUserPhotos() != null)
                ((ImageView) findViewById(R.id.image)).setImageBitmap(Server.getUserPhotos()[0]);
            else
                ((ImageView) findViewById(R.id.image)).setImageBitmap(Server.getUserPhoto());
        }

        fuStickersLayout = (FrameLayout) findViewById(R.id.fuStickersLayout);
        stickersGrid = (GridView) findViewById(R.id.fuStickersGrid);
        stickersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a sticker closes the picker grid straight away.
                fuStickersLayout.setVisibility(View.GONE);
                // A one-time hint keyed on the "firstSticker" setting: 0 means not yet shown.
                // commit writes it synchronously so the hint appears only once.
                if (Server.getSettings().getInt("firstSticker", 0) == 0) {
                    showToast("You can pinch zoom, rotate & reposition the fuSticker. You can add upto 3 fuStickers.");
                    SharedPreferences.Editor edit = Server.getSettings().edit();
                    edit.putInt("firstSticker", 1);
                    edit.commit();
                }
                // Grid position 0 maps to drawable "stickers_1", matching the names built for the
                // adapter below, so the picked cell and the placed image agree.
                int id2 = getResources().getIdentifier("stickers_" + (position + 1), "drawable",
                        view.getContext().getPackageName());
                // The first hidden slot receives the sticker. The delete button only needs
                // revealing when slot 1 fills, because slots are filled and cleared in order.
                if (stickerImg1.getVisibility() == View.GONE) {
                    stickerImg1.setVisibility(View.VISIBLE);
                    stickerImg1.setImageDrawable(getResources().getDrawable(id2));
                    deleteSticker.setVisibility(View.VISIBLE);
                } else if (stickerImg2.getVisibility() == View.GONE) {
                    stickerImg2.setVisibility(View.VISIBLE);
                    stickerImg2.setImageDrawable(getResources().getDrawable(id2));
                } else {
                    stickerImg3.setVisibility(View.VISIBLE);
                    stickerImg3.setImageDrawable(getResources().getDrawable(id2));
                }
            }
        });
        // Builds the names "stickers_1" to "stickers_38"; this count sets how many cells the grid
        // shows.
        String[] imagesspriteId = new String[38];
        for(int i=0; i<imagesspriteId.length; i++)
            imagesspriteId[i] = "stickers_" + (i+1);

        // Reuses an adapter already attached to the grid by refilling it, and creates a new one
        // only when none is set.
        if (stickersGrid.getAdapter() == null) {
            stickersAdapter = new StickersAdapter(StickerActivity.this, imagesspriteId);
            stickersGrid.setAdapter(stickersAdapter);
        } else
            ((StickersAdapter) (stickersGrid.getAdapter()))
                    .refill(imagesspriteId);
        // album selection
        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                showAlbumList();
            }
        });
        Button showStickers = (Button) findViewById(R.id.showStickers);
        showStickers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Select - Stickers Tapped");
                        }
                        catch (Exception e) {}
                    }
                }.start();

                // The stickers button toggles the picker; choosing a sticker also hides it.
                if (fuStickersLayout.getVisibility() == View.VISIBLE)
                    fuStickersLayout.setVisibility(View.GONE);
                else
                    fuStickersLayout.setVisibility(View.VISIBLE);
            }
        });

        // upload
        Button uploadPhotoTop = (Button) findViewById(R.id.uploadPhotoTop);
        uploadPhotoTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Select - Top Upload Tapped");
                        }
                        catch (Exception e) {}
                    }
                }.start();
                // screenShot must run first: it stores the flattened photo-with-stickers through
                // Server.setUserPhoto, and uploadPhoto passes no bitmap of its own.
                screenShot();
                uploadPhoto();
            }
        });
        Button uploadPhoto = (Button) findViewById(R.id.uploadPhoto);
        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Select - Bottom Upload Tapped");
                        }
                        catch (Exception e) {}
                    }
                }.start();
                screenShot();
                uploadPhoto();
            }
        });

        // cancel
        final Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnTouchListener(new ButtonOnTouch(cancel));
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Select - Close Tapped");
                        }
                        catch (Exception e) {}
                    }
                }.start();
                finish();
            }
        });

        // Photo Caption
        Button photoCaption = (Button) findViewById(R.id.photoDescBtn);
        photoCaption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Select - Photo Caption Tapped");
                        } catch (Exception e) {}
                    }}.start();
                setPhotoCaption();
            }
        });
        // NSFW
        final Button nsfwBtn = (Button) findViewById(R.id.nsfwBtn);
        // Starts from the value already held in Server, so reopening this screen keeps the earlier
        // NSFW choice and button image.
        isNSFW = Server.isNSFWPhoto;
        nsfwBtn.setBackgroundResource(isNSFW ? R.drawable.nsfw_on : R.drawable.nsfw_off);
        nsfwBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isNSFW) {
                    isNSFW = false;
                    nsfwBtn.setBackgroundResource(R.drawable.nsfw_off);
                } else {
                    isNSFW = true;
                    nsfwBtn.setBackgroundResource(R.drawable.nsfw_on);
                }
                Server.isNSFWPhoto = isNSFW;
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Select - NSFW Tapped");
                        } catch (Exception e) {}
                    }}.start();
            }
        });

        deleteSticker.setOnTouchListener(new ButtonOnTouch(deleteSticker));
        deleteSticker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                // Removes the most recently filled sticker, 3 before 2 before 1. Hiding sticker 1
                // also hides the delete button, since nothing is left to delete.
                if (stickerImg3.getVisibility() == View.VISIBLE)
                    stickerImg3.setVisibility(View.GONE);
                else if (stickerImg2.getVisibility() == View.VISIBLE)
                    stickerImg2.setVisibility(View.GONE);
                else {
                    stickerImg1.setVisibility(View.GONE);
                    deleteSticker.setVisibility(View.GONE);
                }
            }
        });
        // The initial label matches the initial albumId of "0", the default album.
        TextView featureTitle2 = (TextView) findViewById(R.id.featureTitle);
        featureTitle2.setText(Html.fromHtml("&#9660; Default Album"));
    }

    /**
     * Masking the action strips the pointer-index bits, so second-finger down and up events match
     * the POINTER cases.
     */
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        //make the image scalable as a matrix
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;
        dumpEvent(event);
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                // matrix is shared by all three stickers, so it is reloaded from the touched
                // view's current image matrix; otherwise a new drag would start from the previous
                // sticker's transform.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG" ); //write to LogCat
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP: // first finger lifted
            // Lifting any finger ends the gesture. After a pinch, moving the remaining finger does
            // nothing until a fresh ACTION_DOWN starts a new drag.
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted
                mode = NONE;
                Log.d(TAG, "mode=NONE" );
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
                oldDist = spacing(event);
                // Fingers 10 px apart or closer are too close for a stable ratio. mode then stays
                // DRAG and moves keep translating by the first finger.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // Recording the two-finger positions makes lastEvent non-null, which enables
                // rotation on later ZOOM moves. The starting angle is captured at the same moment.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                rotationStart = rotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) { //movement of first finger
                    // Translation is the total offset from where the finger first touched. For
                    // example, touching at (100, 200) and moving to (130, 180) posts a shift of
                    // (30, -20) onto the saved matrix.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); //create the transformation in the matrix of points
                }
                else if (mode == ZOOM) {
                    //pinch zooming
                    if (event.getPointerCount() != 2) {
                        break;  //second finger lifted
                    }
                    float newDist = spacing(event);
                    matrix.set(savedMatrix);

                    // Scale is relative to the spacing at pinch start. Fingers that began 100 px
                    // apart and are now 150 px apart give 1.5, applied about the fixed midpoint;
                    // 50 px apart would give 0.5.
                    if (newDist > 10f) {
                        scale = newDist / oldDist; //setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }

                    if (lastEvent != null) {
                        // Rotation is the angle change since the pinch began. A start of 30
                        // degrees and a current 75 degrees rotate by 45 degrees. The pivot is the
                        // view's measured centre, not the finger midpoint used for scaling.
                        newRotation = rotation(event);
                        float r = newRotation - rotationStart;
                        matrix.postRotate(r, view.getMeasuredWidth()/2, view.getMeasuredHeight()/2);
                    }
                }
                break;
        }
        // Returning true for ACTION_DOWN is what keeps this view receiving the MOVE and UP events
        // of the same gesture.
        view.setImageMatrix(matrix); //display the transformation on screen
        return true; //indicate event was handled
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, for example (0,0) and (30,40) give 50.
        // The event must hold at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers' coordinates, for example (100,100) and (300,200) give
        // (200,150).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(MotionEvent event) {
        // Labels are indexed by the masked action code, 0 for DOWN through 6 for POINTER_UP; codes
        // 7 to 9 print as placeholders.
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down and up, the high bits of the action identify which pointer changed;
            // they are shifted down to print as a number.
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d(TAG, sb.toString());
    }

    /**
     * Latest two-finger angle, compared with rotationStart on each ZOOM move.
     */
    float newRotation;

    /**
     * Angle of the vector from pointer 1 to pointer 0, in degrees from -180 to 180. For example dx
     * = 10 and dy = 10 give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Reads the photo's displayed size from its image matrix scale times the drawable's intrinsic
     * size. For example, an 800x600 drawable at scale 1.35 shows as 1080x810. The whole frame is
     * drawn, then that size is cropped from the frame's centre, which assumes the photo sits
     * centred in the frame.
     */
    public void screenShot() {
        Bitmap bitmap;
        View v1 = (FrameLayout) findViewById(R.id.stickerFrame);
        ImageView v2 = (ImageView) findViewById(R.id.image);

        int deviceWidth = v1.getWidth();
        int deviceHeight = v1.getHeight();
        int imageWidth = 0;
        int imageHeight = 0;
        try {
            float[] f = new float[9];
            v2.getImageMatrix().getValues(f);
            final float scaleX = f[Matrix.MSCALE_X];
            final float scaleY = f[Matrix.MSCALE_Y];
            final Drawable d = v2.getDrawable();
            final int origW = d.getIntrinsicWidth();
            final int origH = d.getIntrinsicHeight();
            imageWidth = Math.round(origW * scaleX);
            imageHeight = Math.round(origH * scaleY);
            try {
                Log.i("StickerActivity", "StickerActivity Dimensions [" + origW + "," + origH + "] -> [" + imageWidth + "," + imageHeight + "] & scales: x=" + scaleX + " y=" + scaleY);
            }
            catch (Exception e) {}
        }
        catch (Exception e) {}

        bitmap = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_8888);
        // Drawing the frame renders it and its children, the photo and any visible stickers with
        // their current matrices, into the off-screen bitmap.
        v1.draw(new Canvas(bitmap));
        // With a 1080x1200 frame and a 1080x810 photo, the crop starts at (0, 195) and keeps
        // exactly the photo area.
        bitmap = Bitmap.createBitmap(bitmap, (deviceWidth - imageWidth) / 2,
                (deviceHeight - imageHeight) / 2,  imageWidth, imageHeight);
        // The composite replaces the stored user photo; the upload and shareApp both depend on
        // this side effect.
        Server.setUserPhoto(bitmap);
    }
    // Select the album to upload to
    public void showAlbumList() {
        String[] items;
        String[] ids;
        try {
            AlbumListItem[] albumList = Server.getAlbumList();
            items = new String[albumList.length];
            ids = new String[albumList.length];
            for (int i = 0; i<albumList.length; i++) {
                // Capitalises the first letter of each album name. An empty name makes substring
                // throw, so any failure here, including a null list, falls back to a single
                // "Default Album" entry.
                items[i] = albumList[i].name.substring(0, 1).toUpperCase() + albumList[i].name.substring(1);
                ids[i] = albumList[i].id;
            }
        }
        catch (Exception e) {
            items = new String[]{"Default Album"};
            ids = new String[]{"0"};
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Album");

        // Only the tapped row's index is passed on. setSelectedAlbum looks it up again in a fresh
        // Server.getAlbumList, so the order must still match the list shown.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setSelectedAlbum(which);
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        }
        catch (Exception e) {}
    }
    public void setSelectedAlbum(int index) {
        AlbumListItem[] albumList = Server.getAlbumList();
        String albumName;
        // An out-of-range index or a missing list falls back to album "0" named "Default",
        // matching the fallback entry in showAlbumList.
        try {
            albumId = albumList[index].id;
            albumName = albumList[index].name;
        }
        catch (Exception e) {
            albumId = "0";
            albumName = "Default";
        }
        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setText(Html.fromHtml("&#9660; " + albumName));
        // Albums whose name starts with "NSFW" show the label in opaque red; every other album
        // shows it in opaque white.
        if (albumName.startsWith("NSFW"))
            ((TextView) findViewById(R.id.featureTitle)).setTextColor(0xffff0000);
        else
            ((TextView) findViewById(R.id.featureTitle)).setTextColor(0xffffffff);
    }
    public void setPhotoCaption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Add Photo Caption");

        // Set up the input
        final EditText input = new EditText(this);
        input.setHint("Photo Caption...");
        // The input is prefilled with the caption already shown, so reopening the dialog edits
        // rather than replaces it.
        input.setText(((TextView) findViewById(R.id.photoCaptionTxt)).getText());
        builder.setView(input);
        // Set up the buttons
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                }
                catch (Exception e) {}
            }
        });
        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // The caption is kept in the field that uploadPhoto sends and mirrored in the
                // on-screen label. Cancel leaves both unchanged.
                photoCaption = input.getText().toString();
                ((TextView) findViewById(R.id.photoCaptionTxt)).setText(photoCaption);
                try {
                    dialog.dismiss();
                }
                catch (Exception e) {}
            }
        });
        AlertDialog alert = builder.create();
        // Asks for the soft keyboard to open with the dialog so typing can start at once.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try {
            alert.show();
        }
        catch (Exception e) {}
    }
    public void uploadPhoto() {
        String message = isPrimaryPhoto ? "Updating Profile Photo..." : "Uploading...";
        // The dialog is cancelable, but cancelling only hides it; the upload thread keeps running
        // and still posts its result.
        progressDialog = ProgressDialog.show(this, "", message);
        progressDialog.setCancelable(true);
        new Thread() {
            public void run() {
                try {
                    // Sends albumId and photoCaption as they stand when the thread runs. Each of
                    // the three outcomes posts exactly one message and dismisses the progress
                    // dialog from this worker thread.
                    Server.Requests.uploadPhoto(albumId, 1, photoCaption);
                } catch (Server.Requests.ErrorException e) {
                    // A server-side error carries its HTML body, which becomes the toast text.
                    System.out.println(e.response.html);
                    // A server error message is posted to the handler, which shows it as a toast.
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {}
                    return;
                }
                catch (Exception e) {
                    // Any other failure is reported to crash reporting and the user sees the
                    // generic something_wrong string.
                    FirebaseCrash.report(e);
                    Log.d("UploadException", e.toString());
                    messageString=e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {}
                    return;
                }
                // Success is signalled by posting the photoUploaded text itself; the handler
                // recognises success only by equality with that string.
                Message msg = handler.obtainMessage(1, photoUploaded);
                handler.sendMessage(msg);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {}
            }
        }.start();
    }
    public void adjustHeights() {
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    Toast toast;

    /**
     * Empty text returns without showing anything. Each call inflates the custom toast layout
     * again and replaces the toast field.
     */
    public void showToast(String text) {
        if (text.length() == 0)
            return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        TextView tv = (TextView) layout.findViewById(R.id.texttoast);
        tv.setText(text);
        toast = new Toast(getBaseContext());

        toast.setGravity( Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void share(String message) {
        // Shown after a successful upload. Share runs shareApp and Done finishes the activity;
        // being cancelable, back dismisses the dialog and keeps the activity open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder
                .setMessage(message)
                .setCancelable(true)
        ;

        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                shareApp();
            }
        });
        builder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        }
        catch (Exception e) {}
    }
    public void shareApp() {
        try {
            // 1. take screenshot and get bitmap
            screenShot();
            Bitmap b = Server.getUserPhoto();

            // 2. write it to file system
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // File names come from elapsedRealtime, so repeated shares get distinct files in the
            // external storage root.
            file = new File(path, (SystemClock.elapsedRealtime()) + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // Compresses at quality 30 to keep the shared file small; the finally block closes
                // the stream even if compression or flushing fails.
                b.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }

            // 3. sharing
            file.setReadable(true, false);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("*/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            share.putExtra(Intent.EXTRA_TITLE, "Come and play on fubar");
            share.putExtra(Intent.EXTRA_SUBJECT, "Come and play on fubar");

            // Launched for a result so onActivityResult can delete the file. Any exception in this
            // method is swallowed and nothing is shown to the user.
            startActivityForResult(Intent.createChooser(share, "Share"), INVITE_FRIENDS);
        } catch (Exception e) {}
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the chooser returns, the temporary share file is deleted and the user id and
        // returned intent are logged.
        if (requestCode == INVITE_FRIENDS) {
            try {
                file.delete();
            } catch (Exception e){}
            String userId = "";
            String response = "";
            try {
                userId = Server.getUser().id;
                response = data != null ? data.toString() : "";
            } catch (Exception e) {}
            Log.i("invite", "invite - " + userId + " - " + response);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the list adapter, when a list is set, before the activity is torn down.
        if (listView != null)
            listView.setAdapter(null);
        super.onDestroy();
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Id 10 asks to confirm buying the selected item for the named recipient, id 20 shows the
        // last messageString, and any other id clears mDialog.
        switch (id) {
            case 10:
                final String title = "Would you like to buy " + selectedItemName + " bling for "
                        + ((TextView) findViewById(R.id.recipientName)).getText() + " ?";
                ((AlertDialog) dialog).setMessage(title);
                break;
            case 20:
                ((AlertDialog) dialog).setMessage(messageString);
                break;
            default:
                mDialog = null;
        }
    }
    @Override
    public void onBackPressed() {
        Log.i("StickerActivity", "StickerActivity onBackPressed");
        // When hosted inside a parent activity, the first back press opens the main activity's
        // actions panel and a back press while it is open finishes this screen. Standalone, back
        // simply finishes.
        if (getParent() != null) {
            Log.i("StickerActivity", "StickerActivity parent available");
            if (MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else
                MainActivity.viewActionsContentView.showActions();
        } else {
            Log.i("StickerActivity", "StickerActivity no parent available");
            finish();
        }
    }

    private String messageString = "";
    final String photoUploaded = "Profile picture uploaded successfully";
    /**
     * Built as a field initialiser during construction on the main thread, so it is bound to the
     * main looper and handleMessage can touch views safely for messages posted from upload
     * threads.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String msgString=(String)msg.obj;
            if (msgString.equals(photoUploaded)) {
                share(photoUploaded);
            } else {
                showToast(msgString);
            }
        }};
    @Override
    protected void onStart() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
        super.onStart();
    }
    @Override
    protected void onStop() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
        super.onStop();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns to MainActivity, clearing the activities above it on the back
        // stack.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
}
