/*
 * Runs the camera tab. The capture button starts the system camera with a content URI for a fresh
 * cache file, and onActivityResult accepts either that file or, when the camera left it empty, the
 * thumbnail bitmap from the result, saved to another cache file. The accepted file becomes
 * mCapturedFile and the Session's upload, appears in the preview and makes the sticker and upload
 * buttons visible; those buttons then call PhotoPickerActivity.processPhoto. The NSFW and profile
 * toggles flip the same static Server flags as the gallery tab, and each tap is reported through
 * track on a background thread.
 */
package com.melnorio.mediapickerinstagram.components.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.activities.PhotoPickerActivity;
import com.dorvitra.mobile.utils.Server;
import com.melnorio.mediapickerinstagram.commons.models.Session;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Capture tab of the photo picker: takes a photo with the camera, shows it, and lets the member
 * send it to the sticker editor or upload it as it is. The NSFW and profile-photo toggles apply to
 * the upload like on the gallery tab.
 */
public class CapturePhotoFragment extends Fragment {

    /**
     * Distinct from the permission request code 125; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CAPTURE = 126;

    public static CapturePhotoFragment newInstance() {
        return new CapturePhotoFragment();
    }

    ImageView mCapturePreview;
    ImageView mNSFW;
    ImageView mProfilePhoto;
    Button mCaptureBtn;
    Button mStickerBtn;
    Button mUploadBtn;

    private Session mSession = Session.getInstance();
    /**
     * The last photo accepted; it stays null until a capture succeeds, and while null the sticker
     * and upload buttons stay hidden and useCapture does nothing.
     */
    private File mCapturedFile;
    /**
     * The file the camera was told to write, set anew on each capture tap and checked for content
     * when the result arrives.
     */
    private File mPendingFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.capture_photo_view, container, false);
        mCapturePreview = view.findViewById(R.id.mCapturePreview);
        mNSFW = view.findViewById(R.id.mNSFWCam);
        mProfilePhoto = view.findViewById(R.id.mProfilePhotoCam);
        mCaptureBtn = view.findViewById(R.id.mCaptureBtn);
        mStickerBtn = view.findViewById(R.id.mStickerBtn);
        mUploadBtn = view.findViewById(R.id.mUploadCamBtn);

        mNSFW.setBackgroundResource(Server.isNSFWPhoto ? R.drawable.nsfw_on : R.drawable.nsfw_off);
        mProfilePhoto.setBackgroundResource(Server.isPrimaryPhoto ? R.drawable.profile_on : R.drawable.profile_off);

        mNSFW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                track("Photos Upload Camera - NSFW Tapped");
                Server.isNSFWPhoto = !Server.isNSFWPhoto;
                mNSFW.setBackgroundResource(Server.isNSFWPhoto ? R.drawable.nsfw_on : R.drawable.nsfw_off);
            }
        });
        mProfilePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                track("Photos Upload Camera - Primary Photo Tapped");
                Server.isPrimaryPhoto = !Server.isPrimaryPhoto;
                mProfilePhoto.setBackgroundResource(Server.isPrimaryPhoto ? R.drawable.profile_on : R.drawable.profile_off);
            }
        });
        mCaptureBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                track("Photos Upload Camera - Snap Tapped");
                // The camera writes the full-size photo to this file; without an output location
                // it returns only a thumbnail.
                mPendingFile = new File(getContext().getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                // The file name uses the current time, so each capture gets its own file.
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority must match a FileProvider whose paths cover the cache folder, or
                // getUriForFile throws IllegalArgumentException.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName() + ".fileprovider", mPendingFile));
                // Lets the camera app write through the content URI.
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // With no app to handle the intent, ActivityNotFoundException leads to a toast
                    // and nothing else changes.
                    startActivityForResult(camera, REQUEST_CAPTURE);
                } catch (ActivityNotFoundException e) {
                    if (getActivity() instanceof PhotoPickerActivity) {
                        ((PhotoPickerActivity) getActivity()).showToast("No camera available", 0);
                    }
                }
            }
        });
        mStickerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                useCapture(false);
            }
        });
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                useCapture(true);
            }
        });
        // On a new fragment nothing has been captured yet, so both action buttons start hidden.
        showActions();
        return view;
    }

    /**
     * The captured photo becomes the Session's upload and is handed to the picker, which either
     * uploads it or opens the sticker editor.
     */
    private void useCapture(boolean uploadNow) {
        // Ignored until a photo has been accepted.
        if (mCapturedFile == null) return;
        track(uploadNow ? "Photos Upload Camera - Upload Tapped" : "Photos Upload Camera - Stickers Tapped");
        // Set again here because the gallery tab writes the same Session and may have replaced the
        // file since the capture.
        mSession.setFileToUpload(mCapturedFile);
        if (getActivity() instanceof PhotoPickerActivity) {
            ((PhotoPickerActivity) getActivity()).processPhoto(uploadNow);
        }
    }

    private void showActions() {
        // The two action buttons are always shown or hidden together.
        int visibility = mCapturedFile == null ? View.GONE : View.VISIBLE;
        mStickerBtn.setVisibility(visibility);
        mUploadBtn.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // length() is 0 when the camera did not write the file, including when the file does not
        // exist, so only a written file is accepted here.
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK
                && mPendingFile != null && mPendingFile.length() > 0) {
            mCapturedFile = mPendingFile;
            mSession.setFileToUpload(mCapturedFile);
            // Glide loads and scales the file away from the main thread.
            Glide.with(mCapturePreview).load(mCapturedFile).into(mCapturePreview);
            showActions();
            return;
        }
        // A camera that ignored the output location gave only its thumbnail.
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // ACTION_IMAGE_CAPTURE returns its thumbnail as a Bitmap under the "data" extra.
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) return;
        Bitmap bitmap = (Bitmap) photo;
        // The thumbnail is kept as a file so the picker reads it like a gallery file.
        File file = new File(getContext().getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        // The stream is closed by try-with-resources, and the JPEG is written at quality 90 out of
        // 100.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // On a write failure, any earlier capture stays as the current one.
            if (getActivity() instanceof PhotoPickerActivity) {
                ((PhotoPickerActivity) getActivity()).showToast("Could not save photo", 0);
            }
            return;
        }
        mCapturedFile = file;
        mSession.setFileToUpload(file);
        // The bitmap already in memory is shown directly, with no reload from the file.
        mCapturePreview.setImageBitmap(bitmap);
        showActions();
    }

    /**
     * Starts a new thread for each event and swallows any exception, so reporting never blocks or
     * breaks the UI.
     */
    private void track(final String event) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.track(event);
                } catch (Exception e) {}
            }
        }.start();
    }
}
