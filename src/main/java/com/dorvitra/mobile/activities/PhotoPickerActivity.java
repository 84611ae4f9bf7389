/*
 * Hosts a tabbed photo picker with a gallery page and a photo-capture page in a ViewPager, plus
 * buttons that either send the session's chosen file to StickerActivity or upload it from here.
 * onCreate binds the views, fills the source-type set and reads the intent extras, and only then
 * calls initViews to build the pager, tabs and button listeners. Select and upload both go through
 * processPhoto, which decodes the session file, applies EXIF rotation, scales it and stores the
 * bitmap on Server. An upload runs on a worker thread and reports back through handler, which
 * shows a toast and may finish the activity. All four buttons share one click timestamp.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.Server;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crash.FirebaseCrash;
import com.melnorio.mediapickerinstagram.commons.adapters.ViewPagerAdapter;
import com.melnorio.mediapickerinstagram.commons.models.Session;
import com.melnorio.mediapickerinstagram.commons.models.enums.SourceType;
import com.melnorio.mediapickerinstagram.commons.modules.PermissionModule;
import com.melnorio.mediapickerinstagram.components.gallery.GalleryPickerFragment;
import com.melnorio.mediapickerinstagram.components.photo.CapturePhotoFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class PhotoPickerActivity extends AppCompatActivity {

    /**
     * handler compares incoming text against these two strings with equals, so an upload result
     * equal to either one finishes the activity and any other text only shows a toast.
     */
    String photoUploaded = "Photo Uploaded";
    String videoUploaded = "Video Uploaded";

    /**
     * Set from the "showCamera" intent extra; when true, initViews opens the pager on page 1
     * instead of page 0.
     */
    boolean showCamera = false;

    /**
     * Holds the last toast shown; uploadPhotoToServer cancels it before showing the progress
     * dialog.
     */
    Toast toast;

    private ProgressDialog progressDialog;
    /**
     * Toggle state for showInfo: false means the next call shows the instructions and sets it to
     * true, and true means the next call hides them.
     */
    boolean hideInstr = false;
    /**
     * Values for showToast's length argument; any value other than longToast gives a short toast.
     */
    final int longToast = 1;
    final int shortToast = 0;

    @BindView(R.id.mMainTabLayout)
    TabLayout mMainTabLayout;
    @BindView(R.id.mMainViewPager)
    ViewPager mMainViewPager;
    @BindView(R.id.closeBtn)
    Button closeBtn;
    @BindView(R.id.infoBtn)
    Button infoBtn;
    @BindView(R.id.selectBtn)
    Button selectBtn;
    @BindView(R.id.uploadBtn)
    Button uploadBtn;

    @BindString(R.string.tab_gallery)
    String _tabGallery;
    @BindString(R.string.tab_photo)
    String _tabPhoto;
    @BindString(R.string.tab_video)
    String _tabVideo;

    @BindView(R.id.featureTitle)
    TextView featureTitle;

    /**
     * Inflates toast_custom, puts the message in its text view and centres it on screen. An empty
     * message returns without showing anything, and a null message would throw at length().
     */
    public void showToast(String message, int length) {
        if (message.length() == 0) return;

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);

        // For example, showToast(x, 1) gives LENGTH_LONG, while 0 or any other number gives
        // LENGTH_SHORT.
        if(length == longToast) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * Runs after onCreate has filled mSourceTypeSet and read showCamera, because the pages and the
     * start page depend on both. It checks permissions, builds the adapter, links tabs and pages
     * both ways, picks the first page and wires the four buttons.
     */
    private void initViews() {

        PermissionModule permissionModule = new PermissionModule(this);

        permissionModule.checkPermissions();

        mMainTabLayout = findViewById(R.id.mMainTabLayout);
        mMainViewPager = findViewById(R.id.mMainViewPager);

        // getListFragment also adds the tabs, so tab i matches fragment i only because both are
        // added in the same order there.
        ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getListFragment());
        mMainViewPager.setAdapter(mPagerAdapter);
        // Tab taps move the pager and refresh the title and buttons; the next listener makes
        // swipes update the selected tab.
        mMainTabLayout.addOnTabSelectedListener(getViewPagerOnTabSelectedListener());

        mMainViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mMainTabLayout));

        //Setup tab colors

        mMainTabLayout.setTabTextColors(getResources().getColor(R.color.white),
                getResources().getColor(R.color.green));

        // The title and button visibility are set here directly, as well as through the tab
        // listener. Page 1 is the capture page because getListFragment adds Gallery first.
        if(showCamera) {
            mMainViewPager.setCurrentItem(1);
            displayTitleByTab(mMainTabLayout.getTabAt(1));
            initNextButtonByTab(1);
        } else {
            mMainViewPager.setCurrentItem(0);
            displayTitleByTab(mMainTabLayout.getTabAt(0));
            initNextButtonByTab(0);
        }

        final Button selectBtn = findViewById(R.id.selectBtn);
        selectBtn.setOnTouchListener(new ButtonOnTouch(selectBtn));
        selectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The tracking call runs on its own thread so it never runs on the UI thread; any
                // exception it throws is swallowed and the click goes on.
                Thread trackSelectBTN = new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Picker - Select Tapped");
                        } catch(Exception e) {
                            //failed
                        }
                    }
                };
                trackSelectBTN.start();

                // false keeps the photo local: processPhoto hands the bitmap to StickerActivity
                // instead of uploading it.
                processPhoto(false);
            }
        });

        final Button uploadBtn = findViewById(R.id.uploadBtn);
        uploadBtn.setOnTouchListener(new ButtonOnTouch(uploadBtn));
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Thread trackUploadBTN = new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Picker - Upload Tapped");
                        } catch(Exception e) {
                            //failed
                        }
                    }
                };
                trackUploadBTN.start();

                // true makes processPhoto upload the bitmap at once through uploadPhotoToServer.
                processPhoto(true);
            }
        });

        final Button closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnTouchListener(new ButtonOnTouch(closeBtn));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Thread trackCloseBTN = new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Picker - Close Tapped");
                        } catch(Exception e) {
                            //failed
                        }
                    }
                };
                trackCloseBTN.start();

                // The tracking thread has already started and keeps running after the activity
                // finishes.
                finish();
            }
        });

        final Button infoBtn = findViewById(R.id.infoBtn);
        infoBtn.setOnTouchListener(new ButtonOnTouch(infoBtn));
        infoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Thread trackInfoBTN = new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos Upload Picker - Info Tapped");
                        } catch(Exception e) {
                            //failed
                        }
                    }
                };
                trackInfoBTN.start();

                showInfo();
            }
        });

    }

    /**
     * The stock listener switches the pager page in super.onTabSelected; this subclass also
     * updates the title and button visibility for the new tab.
     */
    private TabLayout.ViewPagerOnTabSelectedListener getViewPagerOnTabSelectedListener() {
        return new TabLayout.ViewPagerOnTabSelectedListener(mMainViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                displayTitleByTab(tab);
                initNextButtonByTab(tab.getPosition());
            }
        };
    }


    /**
     * Copies the tab's text into featureTitle; a tab with no text leaves the current title
     * unchanged.
     */
    private void displayTitleByTab(TabLayout.Tab tab) {
        if (null != tab.getText()) {
            String label = tab.getText().toString();
            featureTitle.setText(label);
        }
    }

    /**
     * Position 1, the capture page, hides select and upload; every other position shows both. For
     * example, positions 0 and 2 both give VISIBLE.
     */
    private void initNextButtonByTab(int position) {
        switch (position) {
            case 0:
                selectBtn.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                selectBtn.setVisibility(View.GONE);
                uploadBtn.setVisibility(View.GONE);
                break;
            default:
                selectBtn.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Builds the fragments in a fixed order, Gallery then Photo, and adds a matching tab for each.
     * Video in the set adds nothing here, so with the set from onCreate the list holds two
     * fragments, at positions 0 and 1.
     */
    private ArrayList<Fragment> getListFragment() {
        ArrayList<Fragment> mFragmentList = new ArrayList<>();

        //Add Gallery Tab
        if (mSourceTypeSet.contains(SourceType.Gallery)) {
            mFragmentList.add(GalleryPickerFragment.newInstance());
            mMainTabLayout.addTab(mMainTabLayout.newTab().setText(_tabGallery).setTag("GALLERY"));
        }


        //Add Photo Capture Tab
        if (mSourceTypeSet.contains(SourceType.Photo)) {
            mFragmentList.add(CapturePhotoFragment.newInstance());
            mMainTabLayout.addTab(mMainTabLayout.newTab().setText(_tabPhoto).setTag("CAMERA"));
        }

        return mFragmentList;
    }

    /**
     * Session from getInstance(); processPhoto reads the file to upload from it.
     */
    private Session mSession = Session.getInstance();


    /**
     * Filled in onCreate before initViews, and read by getListFragment to decide which pages
     * exist.
     */
    private HashSet<SourceType> mSourceTypeSet = new HashSet<>();

    /**
     * Views are bound by ButterKnife and then looked up again by the same ids. Source types and
     * extras must be set before initViews runs. A missing albumId extra becomes "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);

        ButterKnife.bind(this);

        this.mMainTabLayout = (TabLayout) findViewById(R.id.mMainTabLayout);
        this.mMainViewPager = (ViewPager) findViewById(R.id.mMainViewPager);

        featureTitle = findViewById(R.id.featureTitle);

        this.closeBtn       = (Button) findViewById(R.id.closeBtn);
        this.infoBtn        = (Button) findViewById(R.id.infoBtn);
        this.selectBtn      = (Button) findViewById(R.id.selectBtn);
        this.uploadBtn      = findViewById(R.id.uploadBtn);

        mSourceTypeSet.add(SourceType.Gallery);         //--> Show gallery tab
        mSourceTypeSet.add(SourceType.Photo);           //--> Show photo tab
        mSourceTypeSet.add(SourceType.Video);           //--> Show video tab

        Intent intent   = getIntent();
        showCamera      = intent.getBooleanExtra("showCamera", false);
        albumId         = intent.getStringExtra("albumId");

        if(albumId == null) {
            albumId    = "0";
        }

        initViews();
    }

    /**
     * For request code 125, if the first result is granted, the activity finishes and starts again
     * with its own intent, so the pages are rebuilt. Other codes and denials get only the super
     * call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 125:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    finish();
                    Intent intent    = getIntent();
                    startActivity(intent);
                }
        }

    }

    /**
     * Album id passed to uploadPhoto and used in the photos cache key; "0" when the intent gives
     * none.
     */
    public String albumId   = "0";
    /**
     * elapsedRealtime of the last accepted click on any of the four buttons; any click within 1000
     * ms of it is dropped.
     */
    private long mLastClickTime = 0;

    /**
     * Returns without feedback when the session has no file or decoding fails. Otherwise it stores
     * the scaled bitmap through Server.setUserPhoto, then either uploads it or opens
     * StickerActivity with the caller and isPrimaryPhoto extras.
     */
    public void processPhoto(boolean uploadNow) {

        if(mSession.getFileToUpload() == null) {
            return;
        }

        Bitmap bitmap = null;
        String path   = mSession.getFileToUpload().getAbsolutePath();

        if (path != null) {

            // A failed EXIF read leaves orientation at 0, which matches none of the cases below,
            // so the image is not rotated.
            int orientation = 0;
            try {
                ExifInterface ei = new ExifInterface(path);
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // Only the three pure rotation values are mapped; every other EXIF orientation leaves
            // rotation at 0.
            int rotation = 0;
            if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            }
            if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            }

            // Target box for scaling: a landscape image is fitted to width 1600, and any other
            // image to height 1200.
            final int maxOutputWidth =  1600;
            final int maxOutputHeight = 1200;

            // Decodes at the file's own pixel size (inScaled false) in RGB_565, which uses 2 bytes
            // per pixel instead of ARGB_8888's 4.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;                     //Disable Dithering mode
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            try {

                bitmap = BitmapFactory.decodeFile(path, options);

                // Rotating before scaling means the width and height read below are those of the
                // upright image.
                if(rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                int width    = bitmap.getWidth();
                int height   = bitmap.getHeight();

                // Example: 4000x3000 gives factor 2.5, so height becomes round(3000/2.5)=1200 and
                // width 1600. For 3000x4000, factor is 4000/1200≈3.333, giving 900x1200. A square
                // 1000x1000 takes the else branch with factor ≈0.833, giving 1200x1200, so small
                // images are enlarged.
                if(width > height) {
                    float factor   = (float)width * 1;
                            factor = factor / (float)maxOutputWidth;

                    height = Math.round((float)height / factor);
                    width  = maxOutputWidth;

                } else {
                    float factor   = (float)height * 1;
                            factor = factor / (float)maxOutputHeight;

                    width  = Math.round((float)width / factor);
                    height = maxOutputHeight;
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            } catch (OutOfMemoryError e) {
                //image too large
                bitmap = null;
                Log.i("PhotoUpload","PhotoUpload OutOfMemoryError - " + e.getMessage());
            } catch (Exception ex) {
                //image could not be created
                Log.i("PhotoUpload","PhotoUpload Exception - " + ex.getMessage());
                bitmap = null;
            }
        }

        // A null bitmap here means decoding, rotating or scaling failed; the method returns
        // without telling the user.
        if(bitmap == null) {
            return;
        }

        // The bitmap reaches StickerActivity or the upload through Server's static state, not
        // through the intent.
        Server.setUserPhoto(bitmap);
        Server.setUserPhotos(null);

        if(uploadNow) {
            uploadPhotoToServer();
        } else {
            Intent intent = new Intent(PhotoPickerActivity.this, StickerActivity.class);
            intent.putExtra("caller","PhotoPickerActivity");
            intent.putExtra("isPrimaryPhoto", Server.isPrimaryPhoto);
            startActivity(intent);

        }
    }

    /**
     * Shows a cancelable progress dialog, then runs Server.Requests.uploadPhoto on a worker
     * thread. The UI thread hears back only through handler: the server's response html on an
     * ErrorException, the something_wrong string on any other failure, or photoUploaded on
     * success.
     */
    public void uploadPhotoToServer() {

        if(toast != null) {
            toast.cancel();
        }

        final String progressMessage;
        if(Server.isPrimaryPhoto) {
            progressMessage = "Updating Profile Photo...";
        } else {
            progressMessage = "Uploading...";
        }

        progressDialog = new ProgressDialog(PhotoPickerActivity.this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage(progressMessage);
        progressDialog.show();
        progressDialog.setCancelable(true);

        Thread uploadTh = new Thread() {
            public void run() {
                try {
                    Server.Requests.uploadPhoto(albumId, 1, "");
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);

                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    // An IllegalArgumentException from dismiss is ignored, so the thread ends
                    // normally.
                    try {
                        progressDialog.dismiss();
                    } catch(IllegalArgumentException iae) {
                    }

                    return;
                } catch (Exception e) {
                    // Any other failure is reported to FirebaseCrash with a fixed message, and the
                    // user sees the generic something_wrong text.
                    FirebaseCrash.report(new Exception("PhotoPickerActivity - uploadPhotoToServer"));

                    Log.d("UploadException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    try {
                        progressDialog.dismiss();
                    } catch(IllegalArgumentException iae) {
                    }

                    return;
                }

                // Example: user id 42 with albumId "0" gives key "photos_42_0", and that cache
                // entry is set to null after a successful upload.
                String cacheKey = "photos_" + Server.getUser().id + "_" + albumId;
                Server.setDataCache(cacheKey, null);

                Message msg = handler.obtainMessage(1, photoUploaded);
                handler.sendMessage(msg);

                try {
                    progressDialog.dismiss();
                } catch(IllegalArgumentException iae) {
                }

            }
        };
        uploadTh.start();
    }

    /**
     * Last error text the upload thread passed to handler; it is written on the worker thread.
     */
    String messageString;
    /**
     * Created while the activity is constructed on the main thread, so it uses that thread's
     * looper and messages sent from the upload thread are handled on the UI thread. A success
     * sentinel shows its toast and finishes the activity; any other text only shows a toast and
     * the screen stays open.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;

            if(message.equals(photoUploaded)) {
                showToast(photoUploaded, shortToast);

                finish();
            } else if(message.equals(videoUploaded)) {
                showToast(videoUploaded, shortToast);

                finish();
            } else {
                showToast(message, shortToast);
            }
        }
    };

    /**
     * Toggles the same fourteen instruction views, for both the gallery and camera layouts,
     * between VISIBLE and GONE. hideInstr starts false, so the first tap shows them and the next
     * hides them.
     */
    void showInfo() {
        if(hideInstr) {
            hideInstr = false;

            TextView nsfwInstr = findViewById(R.id.nsfwInstr);
                     nsfwInstr.setVisibility(View.GONE);

            TextView profileInstr = findViewById(R.id.profileInstr);
                     profileInstr.setVisibility(View.GONE);

            TextView uploadInstr = findViewById(R.id.uploadInstr);
                     uploadInstr.setVisibility(View.GONE);

            TextView selectInstr = findViewById(R.id.selectInstr);
                     selectInstr.setVisibility(View.GONE);

            ImageView nsfwArrow = findViewById(R.id.nsfwArrow);
                      nsfwArrow.setVisibility(View.GONE);

            ImageView profileArrow = findViewById(R.id.profileArrow);
                      profileArrow.setVisibility(View.GONE);

            ImageView uploadArrow = findViewById(R.id.uploadArrow);
                      uploadArrow.setVisibility(View.GONE);

            ImageView selectArrow = findViewById(R.id.selectArrow);
                      selectArrow.setVisibility(View.GONE);

            TextView nsfwInstrCam = findViewById(R.id.nsfwInstrCam);
                     nsfwInstrCam.setVisibility(View.GONE);

            TextView profileInstrCam = findViewById(R.id.profileInstrCam);
                     profileInstrCam.setVisibility(View.GONE);

            ImageView nsfwArrowCam = findViewById(R.id.nsfwArrowCam);
                      nsfwArrowCam.setVisibility(View.GONE);

            ImageView profileArrowCam = findViewById(R.id.profileArrowCam);
                      profileArrowCam.setVisibility(View.GONE);

            TextView snapUploadCam = findViewById(R.id.snapUploadCam);
                     snapUploadCam.setVisibility(View.GONE);

            TextView justUploadCam = findViewById(R.id.justUploadCam);
                     justUploadCam.setVisibility(View.GONE);

        } else {
            hideInstr = true;

            TextView nsfwInstr = findViewById(R.id.nsfwInstr);
                     nsfwInstr.setVisibility(View.VISIBLE);

            TextView profileInstr = findViewById(R.id.profileInstr);
                     profileInstr.setVisibility(View.VISIBLE);

            TextView uploadInstr = findViewById(R.id.uploadInstr);
                     uploadInstr.setVisibility(View.VISIBLE);

            TextView selectInstr = findViewById(R.id.selectInstr);
                     selectInstr.setVisibility(View.VISIBLE);

            ImageView nsfwArrow = findViewById(R.id.nsfwArrow);
                      nsfwArrow.setVisibility(View.VISIBLE);

            ImageView profileArrow = findViewById(R.id.profileArrow);
                      profileArrow.setVisibility(View.VISIBLE);

            ImageView uploadArrow = findViewById(R.id.uploadArrow);
                      uploadArrow.setVisibility(View.VISIBLE);

            ImageView selectArrow = findViewById(R.id.selectArrow);
                      selectArrow.setVisibility(View.VISIBLE);

            TextView nsfwInstrCam = findViewById(R.id.nsfwInstrCam);
                     nsfwInstrCam.setVisibility(View.VISIBLE);

            TextView profileInstrCam = findViewById(R.id.profileInstrCam);
                     profileInstrCam.setVisibility(View.VISIBLE);

            ImageView nsfwArrowCam = findViewById(R.id.nsfwArrowCam);
                      nsfwArrowCam.setVisibility(View.VISIBLE);

            ImageView profileArrowCam = findViewById(R.id.profileArrowCam);
                      profileArrowCam.setVisibility(View.VISIBLE);

            TextView snapUploadCam = findViewById(R.id.snapUploadCam);
                     snapUploadCam.setVisibility(View.VISIBLE);

            TextView justUploadCam = findViewById(R.id.justUploadCam);
                     justUploadCam.setVisibility(View.VISIBLE);
        }
    }
}
