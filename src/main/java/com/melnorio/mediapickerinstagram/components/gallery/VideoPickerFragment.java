/*
 * Lets the user pick a video to upload. It loads video files from the device's media index into a
 * four-column grid, shows the first one as a large preview and records the chosen file in the
 * shared Session. onCreateView binds the views, then initViews builds the adapter and calls
 * getImagePaths, which fills mFiles and hands the first page to the adapter; later pages come
 * through shouldLoadMore and loadNext, which move mOffset forward by RANGE over the same list.
 * Three buttons flip static flags and copy them into static fields on Server, so their state
 * outlives one fragment instance.
 */
package com.melnorio.mediapickerinstagram.components.gallery;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.utils.Server;
import com.google.android.material.appbar.AppBarLayout;
import com.melnorio.mediapickerinstagram.commons.models.Session;
import com.melnorio.mediapickerinstagram.commons.modules.LoadMoreModule;
import com.melnorio.mediapickerinstagram.commons.modules.LoadMoreModuleDelegate;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoPickerFragment extends Fragment implements GridAdapterListener, LoadMoreModuleDelegate{

    /**
     * Spacing in pixels applied around each grid cell by the item decoration.
     */
    private static final int MARGING_GRID = 2;
    private static final String EXTENSION_MOV = ".MOV";
    public static VideoPickerFragment newInstance() {return new VideoPickerFragment();}

    @BindView(R.id.mGalleryRecyclerView) RecyclerView mGalleryRecyclerView;
    @BindView(R.id.mPreview) ImageView mPreview;
    @BindView(R.id.mAppBarContainer) AppBarLayout mAppBarContainer;
    @BindView(R.id.mNSFW) ImageView mNSFW;
    @BindView(R.id.mMultiSelect) ImageView mMultiSelect;
    @BindView(R.id.mProfilePhoto) ImageView mProfilePhoto;
    private static final int PREVIEW_SIZE = 800;
    /**
     * These flags are static, so every instance of the fragment shares them, and a new instance
     * starts from the last values set.
     */
    private static boolean isMultiSelect = false;
    private static boolean isProfilePicture = false;
    private static boolean isNSFW = false;
    /**
     * Page size for getRangePets; it is static and is reset to the total file count whenever files
     * are loaded, so the last count carries over to later instances.
     */
    private static int RANGE = 30;

    private List<String> mImages;
    private GridAdapter mGridAdapter;
    private Session mSession = Session.getInstance();
    private LoadMoreModule mLoadMoreModule = new LoadMoreModule();
    private ArrayList<File> mFiles;
    /**
     * Index into mFiles where the next page starts; initViews resets it to 0 and loadNext moves it
     * forward by RANGE.
     */
    private int mOffset;
    private boolean isLoading = false;
    /**
     * Stays true until the first media query finishes, so initViews creates the adapter only on
     * the first pass and reuses it when it runs again.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.gallery_picker_view, container, false);
        ButterKnife.bind(this, mView);
        mGalleryRecyclerView = mView.findViewById(R.id.mGalleryRecyclerView);
        mPreview = mView.findViewById(R.id.mPreview);
        mAppBarContainer = mView.findViewById(R.id.mAppBarContainer);
        mNSFW = mView.findViewById(R.id.mNSFW);
        mMultiSelect = mView.findViewById(R.id.mMultiSelect);
        mProfilePhoto = mView.findViewById(R.id.mProfilePhoto);
        initViews();
        // The profile and NSFW buttons take their starting state from the flags held on Server, so
        // a choice made earlier shows again when the view is recreated.
        if(Server.isPrimaryPhoto){
            isProfilePicture = true;
            mProfilePhoto.setBackgroundResource(R.drawable.profile_on);
        }
        isNSFW = Server.isNSFWPhoto;
        mNSFW.setBackgroundResource(isNSFW ? R.drawable.nsfw_on : R.drawable.nsfw_off);
        return mView;
    }


    /**
     * Initialize the Views
     */
    private void initViews() {
        // When initViews runs again, for example after a permission grant, the existing adapter is
        // kept, so items already in it are not lost.
        if(isFirstLoad) mGridAdapter = new GridAdapter(getContext());
        mGridAdapter.setListener(this);
        mGalleryRecyclerView.setAdapter(mGridAdapter);
        mGalleryRecyclerView.setHasFixedSize(true);
        mGalleryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The check stops a second pass from adding another decoration, which would double the
        // cell margins.
        if (mGalleryRecyclerView.getItemDecorationCount() == 0) mGalleryRecyclerView.addItemDecoration(addItemDecoration());
        // Passes the recycler and this fragment, as LoadMoreModuleDelegate, to the load-more
        // module; shouldLoadMore below is the hook that pages in more items.
        mLoadMoreModule.LoadMoreUtils(mGalleryRecyclerView, this, getContext());
        // Starting again at 0 means the page built by getImagePaths begins with the first file.
        mOffset = 0;
        getImagePaths();
    }

    /**
     * Add margings to the recycler view
     */
    private RecyclerView.ItemDecoration addItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = MARGING_GRID;
                outRect.right = MARGING_GRID;
                outRect.bottom = MARGING_GRID;

                // Layout positions 0 to 3 are the top row of the four-column grid, so only they
                // get a top margin; with bottom margins on every cell, each row gap is a single
                // 2-pixel edge instead of two.
                if(parent.getChildLayoutPosition(view) >= 0 && parent.getChildLayoutPosition(view) <= 3) {
                    outRect.top = MARGING_GRID;
                }
            }
        };
    }

    public void getImagePaths(){
        Uri uri;
        String[] projection;
        Cursor cursor;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        projection = new String[]{MediaStore.MediaColumns.DATA};

        // Asks the media provider for only the file path column of every video, newest DATE_TAKEN
        // first.
        cursor = getContext().getContentResolver().query(uri, projection, null,
                null, MediaStore.MediaColumns.DATE_TAKEN
                + " DESC");
        // Sized from the cursor count, or 0 when the provider returns no cursor.
        mFiles = new ArrayList<>(cursor != null ? cursor.getCount() : 0);

        if (cursor != null) {
            Log.d("trade","Total count of videos: " + cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection.
                mFiles.add(new File(cursor.getString(0)));
            }
            cursor.close();
        }
        if(mFiles != null && mFiles.size() > 0 ) {
            // Setting RANGE to the full count makes the first page hold every file. For 50 videos,
            // getRangePets returns subList(0, 50), and the next loadNext moves mOffset to 50,
            // which yields an empty page.
            RANGE = mFiles.size();
            // The first file is the newest because of the DESC sort, so it becomes the preview and
            // the Session's upload file.
            displayPreview(mFiles.get(0));
            mGridAdapter.setItems(getRangePets());
        }
        // Cleared even when no videos were found, so a later initViews reuses the adapter.
        isFirstLoad = false;
    }
    /**
     * Searches paths and files on the external devices.
     */
    private void fetchMedia() {
        // Walks the public download, camera, movie and document folders plus Pictures, collecting
        // .MOV files into a fresh mFiles.
        mFiles = new ArrayList<>();

        parseDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        parseDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        parseDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        // The DIRECTORY_DOCUMENTS constant exists only from KitKat on, so older devices skip that
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            parseDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
        parseDir(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures"));
        if (mFiles.size() > 0) {
            RANGE = mFiles.size();
            // Reversing puts the last file collected, from the Pictures walk, first, and that file
            // becomes the preview.
            Collections.reverse(mFiles);
            displayPreview(mFiles.get(0));
            mGridAdapter.setItems(getRangePets());
        }
        isFirstLoad = false;
    }

    /**
     * Returns the first existing directory named by the environment variable, whose value may hold
     * several colon-separated paths, falling back to the given paths in order. It returns null
     * when the variable is unset or empty and no candidate exists.
     */
    private static File getDirectory(String variableName, String... paths)
    {
        final String rawPath = System.getenv(variableName);
        if (!TextUtils.isEmpty(rawPath)) {
            if (rawPath.contains(":")) {
                final String[] rawPaths = rawPath.split(":");
                for (final String path : rawPaths) {
                    final File file = new File(path);
                    if (file.exists()) return file;
                }
            } else {
                final File file = new File(rawPath);
                if (file.exists()) return file;
            }
        }

        if (paths != null && paths.length > 0) {
            for (final String path : paths) {
                final File file = new File(path);
                if (file.exists()) return file;
            }
        }

        return null;
    }

    /**
     * Returns the next range of files starting at the current offset.
     */
    private List<File> getRangePets(){
        List<File> result = new ArrayList<>();

        // An offset at or past the end leaves result as the empty list made above.
        if (mOffset < mFiles.size()) {
            if ((mOffset + RANGE < mFiles.size())) {
                result = mFiles.subList(mOffset, RANGE + mOffset);
            } else if (mOffset + RANGE >= mFiles.size()) {
                result = mFiles.subList(mOffset, mFiles.size());
            }
        }

        return result;
    }

    private void parseDir(File path) {
        // listFiles returns null for a path that is not a readable directory, so missing folders
        // are skipped.
        final File[] files = path.listFiles();
        if (files != null)
            parseFileList(files);
    }

    /**
     * Recurses into subfolders, but skips those whose name starts with a dot. A file matches when
     * its name ends in .mov in any letter case, so clip.MOV and clip.mov both count.
     */
    private void parseFileList(File[] files){
        for (final File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().toLowerCase().startsWith("."))
                    parseDir(f);
            } else {
                if (f.getName().toLowerCase().endsWith(EXTENSION_MOV.toLowerCase())) {
                    mFiles.add(f);
                }
            }
        }
    }

    private void loadNext() {
        // The calls run one after another on the calling thread, so the flag only blocks a call
        // that comes back in while a page is being added.
        if (!isLoading) {//Prevents duplicates in some edge cases.
            isLoading = true;
            mOffset += RANGE;
            List<File> files = new ArrayList<>();
            // Copied into a new list so that the adapter does not receive a sublist view backed by
            // mFiles.
            files.addAll(getRangePets());

            if(files.size() > 0){
                // Appends at the adapter's current count, after the items already shown.
                mGridAdapter.addItems(files, mGridAdapter.getItemCount());
            }
            isLoading = false;
        }
    }

    private void displayPreview(File file) {
        // Loads the file as an 800 by 800 center-cropped image with no fade and no placeholder,
        // then stores the file as the Session's upload file.
        Picasso.with(getContext()).load(Uri.fromFile(file))
                .noFade()
                .noPlaceholder()
                .resize(PREVIEW_SIZE, PREVIEW_SIZE)
                .centerCrop()
                .into(mPreview);

        mSession.setFileToUpload(file);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any preview load still pending for mPreview when the fragment pauses.
        Picasso.with(getContext()).cancelRequest(mPreview);
    }

    @Override
    public void onClickMediaItem(File file) {
        displayPreview(file);
        mSession.setFileToUpload(file);
        // Expands the app bar with animation so the newly shown preview comes into view.
        mAppBarContainer.setExpanded(true,true);
    }

    /**
     * Toggles the NSFW flag for the upload.
     */
    @OnClick(R.id.mNSFW)
    void onNSFWTapped(){
        // The tracking call runs on its own thread, and any exception is swallowed, so a failed
        // track never blocks the toggle below.
        new Thread(){
            @Override
            public void run() {
                try {
                    Server.Requests.track("Photos Upload Gallery - NSFW Tapped");
                } catch (Exception e) {}
            }
        }.start();
        if(isNSFW){
            isNSFW = false;
            mNSFW.setBackgroundResource(R.drawable.nsfw_off);
        }
        else {
            isNSFW = true;
            mNSFW.setBackgroundResource(R.drawable.nsfw_on);
        }
        // Copying the flag to Server makes the choice visible outside the fragment and restores it
        // in onCreateView.
        Server.isNSFWPhoto = isNSFW;
    }

    /**
     * Multi Select
     */
    @OnClick(R.id.mMultiSelect)
    void onMultiSelctTapped(){
        new Thread(){
            @Override
            public void run() {
                try {
                    Server.Requests.track("Photos Upload Gallery - Multi Select Tapped");
                } catch (Exception e) {}
            }
        }.start();
        // Either way the profile flag is cleared. Turning multi-select on also clears
        // Server.isPrimaryPhoto and hides the profile button; turning it off shows the button
        // again.
        if(isMultiSelect){
            isMultiSelect = false;
            isProfilePicture = false;
            mMultiSelect.setBackgroundResource(R.drawable.multi_select_off);
            mProfilePhoto.setVisibility(View.VISIBLE);
        }
        else {
            isMultiSelect = true;
            isProfilePicture = false;
            Server.isPrimaryPhoto = false;
            mMultiSelect.setBackgroundResource(R.drawable.multi_select_on);
            mProfilePhoto.setBackgroundResource(R.drawable.profile_off);
            mProfilePhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles whether the photo is set as the primary profile picture.
     */
    @OnClick(R.id.mProfilePhoto)
    void onProfilePhotoTapped(){
        new Thread(){
            @Override
            public void run() {
                try {
                    Server.Requests.track("Photos Upload Gallery - Primary Photo Tapped");
                } catch (Exception e) {}
            }
        }.start();
        if(isProfilePicture) {
            isProfilePicture = false;
            mProfilePhoto.setBackgroundResource(R.drawable.profile_off);
        }
        else {
            isProfilePicture = true;
            mProfilePhoto.setBackgroundResource(R.drawable.profile_on);
        }
        // Copied to Server so that onCreateView can restore the profile state.
        Server.isPrimaryPhoto = isProfilePicture;
    }


    /**
     * Retrieves the paths of the videos on the phone.
     */
    public ArrayList<String> getImagesPath() {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri;
        String[] projection;
        Cursor cursor;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Also asks for the bucket display name column, though only the DATA column is read into
        // the list.
        projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        cursor = getContext().getContentResolver().query(uri, projection, null,
                null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        // The return value is discarded; the call only makes the query throw
        // IllegalArgumentException when that column is missing.
        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);
            listOfAllImages.add(absolutePathOfImage);
        }
        cursor.close();
        // Paths come back in the provider's default order, since the query passes no sort.
        return listOfAllImages;
    }

    @Override
    public void shouldLoadMore() {
        loadNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebuilds the grid only for request code 125, and only when the first result is a grant;
        // a denied or empty result leaves the views as they are.
        if(requestCode == 125 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            initViews();
        }
    }
}
