/*
 * Runs the gallery tab of the picker: getImagePaths gathers every image file into mFiles, newest
 * first, and the grid adapter receives them thirty at a time. LoadMoreModule calls shouldLoadMore
 * as the grid nears its end, and that appends the next slice. A tap on a cell comes back through
 * GridAdapter as onClickMediaItem, which previews the file and stores it in the shared Session, so
 * the file last previewed is the one the picker uses. The three toggles flip static flags on
 * Server that the capture tab also reads, and each tap is reported on a background thread.
 */
package com.melnorio.mediapickerinstagram.components.gallery;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.utils.Server;
import com.google.android.material.appbar.AppBarLayout;
import com.melnorio.mediapickerinstagram.commons.models.Session;
import com.melnorio.mediapickerinstagram.commons.modules.LoadMoreModule;
import com.melnorio.mediapickerinstagram.commons.modules.LoadMoreModuleDelegate;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery tab of the photo picker: a grid of the device's images with a preview of the chosen one,
 * and the NSFW, multi-select and profile-photo toggles. The chosen file goes into the Session.
 */
public class GalleryPickerFragment extends Fragment implements GridAdapterListener, LoadMoreModuleDelegate {

    /**
     * Spacing in pixels added on each side of a grid cell, as Rect offsets from getItemOffsets are
     * taken in pixels.
     */
    private static final int MARGING_GRID = 2;
    /**
     * The preview is decoded at 800 by 800 and then center-cropped, not at the file's full size.
     */
    private static final int PREVIEW_SIZE = 800;
    /**
     * Number of files handed to the grid per page; mOffset advances by this amount on each load.
     */
    private static final int RANGE = 30;
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png"};

    public static GalleryPickerFragment newInstance() {
        return new GalleryPickerFragment();
    }

    RecyclerView mGalleryRecyclerView;
    ImageView mPreview;
    AppBarLayout mAppBarContainer;
    ImageView mNSFW;
    ImageView mMultiSelect;
    ImageView mProfilePhoto;

    /**
     * Starts off each time the fragment is created and is read only by onMultiSelctTapped to
     * choose the next state.
     */
    private boolean isMultiSelect = false;

    private GridAdapter mGridAdapter;
    private Session mSession = Session.getInstance();
    private LoadMoreModule mLoadMoreModule = new LoadMoreModule();
    /**
     * Every image found, newest first; the adapter only ever holds the slices up to mOffset +
     * RANGE.
     */
    private ArrayList<File> mFiles = new ArrayList<>();
    /**
     * Index in mFiles of the first file of the last slice given to the adapter.
     */
    private int mOffset;
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.gallery_picker_view, container, false);
        mGalleryRecyclerView = mView.findViewById(R.id.mGalleryRecyclerView);
        mPreview = mView.findViewById(R.id.mPreview);
        mAppBarContainer = mView.findViewById(R.id.mAppBarContainer);
        mNSFW = mView.findViewById(R.id.mNSFW);
        mMultiSelect = mView.findViewById(R.id.mMultiSelect);
        mProfilePhoto = mView.findViewById(R.id.mProfilePhoto);

        mNSFW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNSFWTapped();
            }
        });
        mMultiSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onMultiSelctTapped();
            }
        });
        mProfilePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onProfilePhotoTapped();
            }
        });

        // The toggles start from the choices already made for this upload.
        mNSFW.setBackgroundResource(Server.isNSFWPhoto ? R.drawable.nsfw_on : R.drawable.nsfw_off);
        // Starts from the shared flag, so a choice made on the capture tab shows here too.
        mProfilePhoto.setBackgroundResource(Server.isPrimaryPhoto ? R.drawable.profile_on : R.drawable.profile_off);
        // Always starts off, matching isMultiSelect's initial false.
        mMultiSelect.setBackgroundResource(R.drawable.multi_select_off);

        // initViews also loads the first page, so every view must be bound before this call.
        initViews();
        return mView;
    }

    /**
     * Builds the grid and loads from offset zero; it runs again after storage permission is
     * granted, so it resets mOffset and gives the RecyclerView a new adapter.
     */
    private void initViews() {
        mGridAdapter = new GridAdapter(getContext());
        mGridAdapter.setListener(this);
        mGalleryRecyclerView.setAdapter(mGridAdapter);
        mGalleryRecyclerView.setHasFixedSize(true);
        // Four columns: this is why the decoration gives top spacing to positions 0 to 3, and why
        // LoadMoreModule's threshold of 4 amounts to about one row.
        mGalleryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Checked so that a second initViews call does not stack another set of margins.
        if (mGalleryRecyclerView.getItemDecorationCount() == 0) mGalleryRecyclerView.addItemDecoration(addItemDecoration());
        mLoadMoreModule.LoadMoreUtils(mGalleryRecyclerView, this, getContext());
        mOffset = 0;
        getImagePaths();
    }

    private RecyclerView.ItemDecoration addItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = MARGING_GRID;
                outRect.right = MARGING_GRID;
                outRect.bottom = MARGING_GRID;
                // Positions 0 to 3 form the first row of the four-column grid, so only that row
                // gets top spacing; the rows below are separated only by the bottom spacing of the
                // row above.
                if (parent.getChildLayoutPosition(view) >= 0 && parent.getChildLayoutPosition(view) <= 3) {
                    outRect.top = MARGING_GRID;
                }
            }
        };
    }

    /**
     * Reads the images the media store lists, newest first; when it lists none, the public picture
     * folders are searched instead. The first image is previewed and becomes the upload.
     */
    public void getImagePaths() {
        // Starts from an empty list on each call, so a repeated call rebuilds the list instead of
        // doubling it.
        mFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the file path column is read, newest DATE_TAKEN first; a failing query is
            // treated as no result and leads to the folder search.
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null,
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        } catch (Exception e) {
            cursor = null;
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path are skipped.
                if (path != null) mFiles.add(new File(path));
            }
            cursor.close();
        }
        if (mFiles.isEmpty()) {
            fetchMedia();
        }
        // With no images at all, the preview and grid stay as they were and the Session is left
        // unchanged.
        if (mFiles.size() > 0) {
            displayPreview(mFiles.get(0));
            // mOffset is 0 here, so the grid gets the first 30 files.
            mGridAdapter.setItems(getRange());
        }
    }

    /**
     * The sort runs only after all three folders are parsed, so files from different folders are
     * merged into one newest-first order.
     */
    private void fetchMedia() {
        parseDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        parseDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        parseDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        // Newest first, as the media store gives them.
        java.util.Collections.sort(mFiles, new java.util.Comparator<File>() {
            public int compare(File a, File b) {
                // The arguments are reversed, so the larger lastModified sorts first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    private void parseDir(File path) {
        if (path == null) return;
        final File[] files = path.listFiles();
        // listFiles gives null for a missing or unreadable folder, so such a folder is skipped
        // rather than failing.
        if (files == null) return;
        for (final File f : files) {
            if (f.isDirectory()) {
                // Folders whose names start with a dot are not entered; every other folder is
                // searched to any depth.
                if (!f.getName().startsWith(".")) parseDir(f);
            } else {
                // The name is lower-cased so that IMG.JPG also matches, and the break adds a file
                // at most once.
                String name = f.getName().toLowerCase();
                for (String ext : EXTENSIONS) {
                    if (name.endsWith(ext)) {
                        mFiles.add(f);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns up to RANGE files starting at mOffset, copied into a new list. For example, with 75
     * files, offset 60 gives files 60 to 74 (15 files) and offset 90 gives an empty list.
     */
    private List<File> getRange() {
        List<File> result = new ArrayList<>();
        if (mOffset < mFiles.size()) {
            result.addAll(mFiles.subList(mOffset, Math.min(mOffset + RANGE, mFiles.size())));
        }
        return result;
    }

    /**
     * Advances the offset and appends the next slice; the offset grows even when the slice is
     * empty. With 75 files, offsets 90, 120 and so on each add nothing.
     */
    private void loadNext() {
        if (!isLoading) {
            isLoading = true;
            mOffset += RANGE;
            List<File> files = getRange();
            if (files.size() > 0) {
                // Inserted at the adapter's current end, so the cells already shown keep their
                // positions.
                mGridAdapter.addItems(files, mGridAdapter.getItemCount());
            }
            isLoading = false;
        }
    }

    private void displayPreview(File file) {
        // The load is asynchronous, and with no placeholder and no fade the previous preview stays
        // visible until the new image arrives.
        Picasso.with(getContext()).load(Uri.fromFile(file))
                .noFade()
                .noPlaceholder()
                .resize(PREVIEW_SIZE, PREVIEW_SIZE)
                .centerCrop()
                .into(mPreview);

        // The Session is set at once, before the image finishes loading, so Select or Upload use
        // this file even if the preview fails.
        mSession.setFileToUpload(file);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending preview load so it does not deliver into the view while the fragment
        // is paused.
        Picasso.with(getContext()).cancelRequest(mPreview);
    }

    @Override
    public void onClickMediaItem(File file) {
        displayPreview(file);
        // Expands the app bar with animation so the preview is visible even if the grid had
        // scrolled it away.
        mAppBarContainer.setExpanded(true, true);
    }

    void onNSFWTapped() {
        // Reporting runs off the main thread, and any failure is ignored so it never affects the
        // toggle.
        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.track("Photos Upload Gallery - NSFW Tapped");
                } catch (Exception e) {}
            }
        }.start();
        // The flag is static on Server and shared with the capture tab, so the toggle's state
        // carries over between tabs.
        Server.isNSFWPhoto = !Server.isNSFWPhoto;
        mNSFW.setBackgroundResource(Server.isNSFWPhoto ? R.drawable.nsfw_on : R.drawable.nsfw_off);
    }

    void onMultiSelctTapped() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.track("Photos Upload Gallery - Multi Select Tapped");
                } catch (Exception e) {}
            }
        }.start();
        // Multi-select and a profile photo exclude each other.
        Server.isPrimaryPhoto = false;
        // The profile flag is cleared both when multi-select turns on and when it turns off.
        mProfilePhoto.setBackgroundResource(R.drawable.profile_off);
        // Turning multi-select off shows the profile toggle again; turning it on hides it.
        if (isMultiSelect) {
            isMultiSelect = false;
            mMultiSelect.setBackgroundResource(R.drawable.multi_select_off);
            mProfilePhoto.setVisibility(View.VISIBLE);
        } else {
            isMultiSelect = true;
            mMultiSelect.setBackgroundResource(R.drawable.multi_select_on);
            mProfilePhoto.setVisibility(View.GONE);
        }
    }

    void onProfilePhotoTapped() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.track("Photos Upload Gallery - Primary Photo Tapped");
                } catch (Exception e) {}
            }
        }.start();
        // Flips the same static flag that the capture tab's profile toggle uses.
        Server.isPrimaryPhoto = !Server.isPrimaryPhoto;
        mProfilePhoto.setBackgroundResource(Server.isPrimaryPhoto ? R.drawable.profile_on : R.drawable.profile_off);
    }

    @Override
    public void shouldLoadMore() {
        loadNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 125 matches PermissionModule.PERMISSIONS_REQUEST_CODE. Only grantResults[0] is checked,
        // which for that module is storage when storage was among the permissions requested, and
        // camera otherwise.
        if (requestCode == 125 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Rerunning initViews reloads the image list now that it can be read.
            initViews();
        }
    }
}
