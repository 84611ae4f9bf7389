/*
 * Loads one album's photos a page at a time on worker threads and appends each page to photoItems,
 * which backs the grid's ThumbnailsAdapter. Each request, page fetch or album action, posts a
 * marker string or an error text to one Handler on the main thread. The Handler clears isFetching,
 * dismisses the progress dialog and acts on the marker. A fetched page is cached with the next
 * page number. A rename or permission change updates the title or label and patches the cached
 * album list in place. A delete drops the album from that list and closes the screen. isFetching
 * and isEnd keep getPhotos from starting a second page request while one runs, or from asking past
 * the last page.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlbumItem;
import com.dorvitra.mobile.siteObjects.PhotoItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * One album's photos as a grid (extras userId and albumId; without them the signed-in member's
 * Default album). A tap opens the photo in SinglePhotoActivity. The owner can add a photo to the
 * album and rename, delete or share it and set who may see it; a custom list is edited in
 * AlbumCustomListActivity. Photos are fetched a page at a time and cached under
 * "photos_" + userId + "_" + albumId, which an upload clears so the next visit fetches again.
 */
public class ThumbnailsActivity extends Activity {

    public GridView thumbnailsGrid;
    public TextView albumPermission;
    Toast toast;
    private ProgressDialog progressDialog;

    private String messageString = "";
    /**
     * Whose album this is. It is filled from the signed-in member when the extra is missing, and
     * isOwner compares it with Server's user.
     */
    private String userId = "";
    /**
     * "0" is the Default album. Rename, delete and permission changes refuse it before any
     * request.
     */
    String albumId = "0";
    String albumPlainName = "";
    /**
     * Shown in parentheses after the name. Cleared on resume so album_info can fill it again.
     */
    String albumCount = "";
    String albumPermissionName = "";
    /**
     * Code for albumPermissionName, found by showPermission. "50" (Custom List) turns on the
     * custom-list label tap and menu item. It keeps its old value when the name matches no label.
     */
    String albumAclType = "";
    boolean isAdult = false;
    int albumColor = Color.WHITE;
    int albumPosition = -1;

    private PhotoItem[] photoItems;
    /**
     * Next page to request. It starts at 0 and goes up by one for each non-empty page, so after
     * pages 0 and 1 have loaded it is 2.
     */
    int pgNum = 0;
    boolean isFetching = false;
    /**
     * Set once a page comes back empty. After that getPhotos only toasts until onResume resets it.
     */
    boolean isEnd = false;

    /**
     * Pending values, stored before the request and applied by the handler only when Server
     * reports success.
     */
    String newAlbumPermission;
    String newAlbumPermissionCode;
    String updatedAlbumName;

    /**
     * Marker strings posted by the workers. Any other text in a message is shown as an error
     * toast.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String albumDeleted = "Album Deleted";
    final String albumNameChanged = "Album Name Changed";
    final String albumPermissionChanged = "Album Permission Changed";

    /**
     * Parallel arrays: the label shown and the acl_type sent, as AlbumsActivity maps them.
     */
    String[] albumPermissions = { "Everyone", "Friends Only", "Family Only", "Custom List", "Myself Only" };
    /**
     * Entries at the same index belong together: index 3 is Custom List, sent as 50.
     */
    String[] albumPermissionCode = { "1", "20", "30", "50", "100" };

    /**
     * Time of the last accepted tap for tooSoon.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thumbnails);

        // ImageLoader is a process-wide singleton and cannot be used before init, so it is set up
        // with defaults only when nothing has set it up already.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        String extraAlbumId = intent.getStringExtra("albumId");
        albumPlainName = intent.getStringExtra("albumPlainName");
        albumCount = intent.getStringExtra("albumCount");
        albumPermissionName = intent.getStringExtra("albumPermissionName");
        albumColor = intent.getIntExtra("albumColor", Color.WHITE);
        albumPosition = intent.getIntExtra("albumPosition", -1);
        isAdult = intent.getBooleanExtra("isAdult", false);

        // Without a member the screen shows the signed-in member's own album.
        if (userId == null || userId.length() == 0) {
            try {
                // With no signed-in user the exception falls through to the id saved in Server's
                // settings, or "" if none is saved.
                userId = Server.getUser().id;
            } catch (Exception e) {
                userId = Server.getSettings().getString("userId", "");
            }
        }
        // With no albumId extra, albumId stays "0", the Default album.
        if (extraAlbumId != null && extraAlbumId.length() > 0) {
            albumId = extraAlbumId;
        }
        // Missing extras become "", so the length checks later cannot hit null.
        if (albumPlainName == null) albumPlainName = "";
        if (albumCount == null) albumCount = "";
        if (albumPermissionName == null) albumPermissionName = "";

        thumbnailsGrid = (GridView) findViewById(R.id.thumbnailsGrid);
        albumPermission = (TextView) findViewById(R.id.albumPermission);

        // Title and permission are drawn from the extras before any fetch; album_info may fill
        // them in later.
        showTitle();
        showPermission();

        thumbnailsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openPhoto(position);
            }
        });

        thumbnailsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll only records the latest window, and the check runs when scrolling stops.
            // With 30 items, 18 first visible and 12 visible, 18 + 12 = 30 and the next page is
            // fetched.
            int firstVisible;
            int visibleCount;
            int totalCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is fetched once scrolling stops at the bottom of the grid.
                if (scrollState == SCROLL_STATE_IDLE && totalCount > 0 && firstVisible + visibleCount == totalCount
                        && !isFetching && !isEnd) {
                    getPhotos();
                }
            }
        });

        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                if (getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    } else {
                        MainActivity.viewActionsContentView.showActions();
                    }
                } else {
                    finish();
                }
            }
        });

        ImageButton addPhoto = (ImageButton) findViewById(R.id.addPhoto);
        addPhoto.setOnTouchListener(new ButtonOnTouchHighlighter(addPhoto));
        addPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                // Clears photo state left by earlier pickers and marks the upload as neither adult
                // nor primary before the picker opens with this album's id.
                Server.setUserPhoto(null);
                Server.setUserPhotos(null);
                Server.isNSFWPhoto = false;
                Server.isPrimaryPhoto = false;

                Intent intent = new Intent(ThumbnailsActivity.this, PhotoPickerActivity.class);
                intent.putExtra("showCamera", false);
                intent.putExtra("albumId", albumId);
                startActivity(intent);
            }
        });

        ImageButton showAlbumOptions = (ImageButton) findViewById(R.id.showAlbumOptions);
        showAlbumOptions.setOnTouchListener(new ButtonOnTouchHighlighter(showAlbumOptions));
        showAlbumOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                showAlbumOptions();
            }
        });

        ImageButton shareBtn = (ImageButton) findViewById(R.id.shareBtn);
        shareBtn.setOnTouchListener(new ButtonOnTouchHighlighter(shareBtn));
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                showShareAlbumOptions();
            }
        });

        albumPermission.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tooSoon()) return;
                // The permission label opens the custom list only for the owner of a Custom List
                // album; any other tap does nothing.
                if (isOwner() && "50".equals(albumAclType)) {
                    openCustomList();
                }
            }
        });

        // Only the owner adds photos and manages the album; anyone else may share it.
        if (isOwner()) {
            addPhoto.setVisibility(View.VISIBLE);
            showAlbumOptions.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.GONE);
        } else {
            addPhoto.setVisibility(View.GONE);
            showAlbumOptions.setVisibility(View.GONE);
            shareBtn.setVisibility(View.VISIBLE);
        }

        // First page, or the cached first pages if an earlier visit stored them.
        getPhotos();
    }

    /**
     * Returns true for a tap within 1000 ms of the last accepted one and leaves the time
     * unchanged. Otherwise it records now and returns false.
     */
    private boolean tooSoon() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    boolean isOwner() {
        try {
            // Any exception, such as no signed-in user, counts as not the owner.
            return userId.equals(Server.getUser().id);
        } catch (Exception e) {
            return false;
        }
    }

    private String cacheKey() {
        // userId "42" and albumId "0" give "photos_42_0"; the page number is stored under that key
        // plus "_page".
        return "photos_" + userId + "_" + albumId;
    }

    public void showTitle() {
        TextView title = (TextView) findViewById(R.id.featureTitle);
        // With no name the title reads Album in the layout's own colour. Otherwise it shows the
        // unescaped name and count, so Trips with 12 gives "Trips (12)" in albumColor.
        if (albumPlainName.length() == 0) {
            title.setText("Album");
            return;
        }
        String nameString;
        try {
            nameString = StringEscapeUtils.unescapeHtml4(albumPlainName);
        } catch (Exception e) {
            // Falls back to the raw name if unescaping fails.
            nameString = albumPlainName;
        }
        if (albumCount.length() > 0) {
            nameString = nameString + " (" + albumCount + ")";
        }
        title.setText(nameString);
        title.setTextColor(albumColor);
    }

    public void showPermission() {
        if (albumPermissionName.length() > 0) {
            albumPermission.setVisibility(View.VISIBLE);
            albumPermission.setText(Html.fromHtml("<font color='#FFFFFF'>Album viewable by: </font>"
                    + "<font color='#FFFF00'><b>" + albumPermissionName + "</b></font>"));
        } else {
            albumPermission.setVisibility(View.GONE);
        }
        // The label is matched exactly, case included, to find its code.
        for (int i = 0; i < albumPermissions.length; i++) {
            if (albumPermissions[i].equals(albumPermissionName)) {
                albumAclType = albumPermissionCode[i];
            }
        }
    }

    public void getPhotos() {
        if (isFetching) {
            return;
        }
        if (isEnd) {
            // A repeat scroll at the bottom tells the user there is nothing more.
            showToast("No more photos");
            return;
        }

        // A first page kept from an earlier visit is shown without asking the site.
        Object cached = Server.getDataCache().get(cacheKey());
        // This applies only while nothing is loaded; every later page goes to the site.
        if (photoItems == null && cached instanceof PhotoItem[]) {
            photoItems = (PhotoItem[]) cached;
            // The page number saved with the photos, or 1 when only the photos were cached.
            pgNum = Server.getDataCache().get(cacheKey() + "_page") instanceof Integer
                    ? (Integer) Server.getDataCache().get(cacheKey() + "_page") : 1;
            populateGrid();
            return;
        }

        if (toast != null) {
            toast.cancel();
        }
        progressDialog = ProgressDialog.show(this, "", "Fetching Photos...");
        // Cancelling the dialog does not stop the request, and isFetching stays true until the
        // handler runs.
        progressDialog.setCancelable(true);
        isFetching = true;

        new Thread() {
            public void run() {
                try {
                    // Stores the page in Server, which is read back with getPhotoItems below.
                    Server.Requests.getPhotos(userId, albumId, pgNum);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    handler.sendMessage(handler.obtainMessage(1, messageString));
                    try { progressDialog.dismiss(); } catch (IllegalArgumentException e2) {}
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("ThumbnailsException", e.toString());
                    messageString = getString(R.string.something_wrong);
                    handler.sendMessage(handler.obtainMessage(1, messageString));
                    try { progressDialog.dismiss(); } catch (IllegalArgumentException e2) {}
                    return;
                }

                Message message;
                PhotoItem[] page = Server.getPhotoItems();
                // An empty or missing page marks the end and leaves pgNum unchanged.
                if (page == null || page.length == 0) {
                    isEnd = true;
                    message = handler.obtainMessage(1, noMore);
                } else {
                    // photoItems is written on this thread, and the handler reads it only after
                    // the message sent below.
                    if (photoItems == null) {
                        photoItems = page;
                    } else {
                        // addAll returns a new array, so 20 cached photos plus a page of 20 give
                        // 40.
                        photoItems = (PhotoItem[]) ArrayUtils.addAll(photoItems, page);
                    }
                    pgNum += 1;
                    message = handler.obtainMessage(1, fetched);
                }
                handler.sendMessage(message);
                try { progressDialog.dismiss(); } catch (IllegalArgumentException e) {}
            }
        }.start();
    }

    /**
     * isFetching is cleared for every message, album actions included, and the dialog is dismissed
     * here as well as in the worker.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            isFetching = false;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            String result = (String) message.obj;
            if (result.equals(fetched)) {
                takeAlbumInfo();
                // The cache holds all pages loaded so far, with pgNum as the next page to ask for.
                Server.setDataCache(cacheKey(), photoItems);
                Server.setDataCache(cacheKey() + "_page", pgNum);
                populateGrid();
            } else if (result.equals(noMore)) {
                takeAlbumInfo();
                if (photoItems == null || photoItems.length == 0) {
                    showToast("No photos in this album");
                } else {
                    showToast("No more photos");
                }
            } else if (result.equals(albumDeleted)) {
                // On success the flag is reset, the photo cache cleared, the album taken out of
                // the cached list and the screen closed; otherwise the site's message is shown and
                // the screen stays.
                if (Server.isAlbumDeleted()) {
                    Server.setAlbumDeleted(false);
                    Server.setDataCache(cacheKey(), null);
                    removeAlbumFromCache();
                    showToast(Server.getMessage().message_text);
                    finish();
                } else {
                    showToast(Server.getMessage().message_text);
                }
            } else if (result.equals(albumNameChanged)) {
                if (Server.isAlbumNameChanged()) {
                    // Title and cache change only when Server confirms the rename; the site's
                    // message is toasted either way.
                    albumPlainName = updatedAlbumName;
                    showTitle();
                    // cachedAlbum returns the object held in the cache, so setting its name
                    // changes the cached list.
                    AlbumItem album = cachedAlbum();
                    if (album != null) album.name = updatedAlbumName;
                }
                showToast(Server.getMessage().message_text);
            } else if (result.equals(albumPermissionChanged)) {
                if (Server.isAlbumPermissionSet()) {
                    albumPermissionName = newAlbumPermission;
                    showPermission();
                    AlbumItem album = cachedAlbum();
                    if (album != null) album.acl_type = newAlbumPermissionCode;
                    // A custom list starts empty: the owner picks its members next.
                    if ("50".equals(newAlbumPermissionCode)) {
                        openCustomList();
                    }
                }
                showToast(Server.getMessage().message_text);
            } else if (result.length() > 0) {
                showToast(result);
            }
        }
    };

    /**
     * Fills in the album's name and count from the site's album_info when the opener gave none
     * (the menu, a link).
     */
    private void takeAlbumInfo() {
        if (Server.getAlbumInfo() == null) return;
        // album_info for another album is ignored unless its id is empty: with albumId "0", an
        // info id of "7" is skipped and an id of "" is used.
        if (!albumId.equals(Server.getAlbumInfo().id) && Server.getAlbumInfo().id.length() > 0) return;
        if (albumPlainName.length() == 0) {
            albumPlainName = Server.getAlbumInfo().name;
        }
        if (albumCount.length() == 0) {
            albumCount = Server.getAlbumInfo().photo_count;
        }
        // isAdult can only be turned on here, never off.
        isAdult = isAdult || "1".equals(Server.getAlbumInfo().adult);
        showTitle();
    }

    public void populateGrid() {
        // The first call creates the adapter, and later calls hand it the whole, grown array.
        if (thumbnailsGrid.getAdapter() == null) {
            thumbnailsGrid.setAdapter(new ThumbnailsAdapter(this, photoItems));
        } else {
            ((ThumbnailsAdapter) thumbnailsGrid.getAdapter()).refill(photoItems);
        }
    }

    public void openPhoto(int position) {
        // Ignores taps before any photos have loaded or beyond the array.
        if (photoItems == null || position >= photoItems.length) return;
        PhotoItem photoItem = photoItems[position];
        Intent intent = new Intent(ThumbnailsActivity.this, SinglePhotoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("albumId", albumId);
        intent.putExtra("photoId", photoItem.checksum);
        intent.putExtra("photoUrl", photoItem.url);
        // Makes the photo screen fetch the photo's likes, rating and comment count, as it does for
        // a link to a photo.
        intent.putExtra("isFromAppLink", true);
        startActivity(intent);
    }

    public void openCustomList() {
        Intent intent = new Intent(ThumbnailsActivity.this, AlbumCustomListActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("albumName", albumPlainName);
        intent.putExtra("albumColor", albumColor);
        startActivity(intent);
    }

    /**
     * Looks up this album by id in the album list cached for this member; null if the list is not
     * cached or the album is not in it.
     */
    private AlbumItem cachedAlbum() {
        Object cached = Server.getDataCache().get("albums_" + userId);
        if (!(cached instanceof AlbumItem[])) return null;
        for (AlbumItem item : (AlbumItem[]) cached) {
            if (albumId.equals(item.id)) return item;
        }
        return null;
    }

    private void removeAlbumFromCache() {
        Object cached = Server.getDataCache().get("albums_" + userId);
        if (!(cached instanceof AlbumItem[])) return;
        AlbumItem[] albums = (AlbumItem[]) cached;
        for (int i = 0; i < albums.length; i++) {
            if (albumId.equals(albums[i].id)) {
                // remove returns a new array without index i, which replaces the cached one; only
                // the first match goes.
                Server.setDataCache("albums_" + userId, ArrayUtils.remove(albums, i));
                return;
            }
        }
    }

    public void showAlbumOptions() {
        final String[] options;
        // Custom List albums get an extra entry. The click handler matches by label, so the
        // different positions in the two lists do not matter, and the last else is Copy link.
        if ("50".equals(albumAclType)) {
            options = new String[]{"Change Album Name", "Set Album Permissions", "Edit Custom Access List",
                    "Delete Album", "Share this Album", "Copy link to this Album"};
        } else {
            options = new String[]{"Change Album Name", "Set Album Permissions",
                    "Delete Album", "Share this Album", "Copy link to this Album"};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String option = options[item];
                if (option.equals("Change Album Name")) {
                    changeAlbumName();
                } else if (option.equals("Set Album Permissions")) {
                    showAlbumPermissions();
                } else if (option.equals("Edit Custom Access List")) {
                    openCustomList();
                } else if (option.equals("Delete Album")) {
                    deleteAlbumConfirm();
                } else if (option.equals("Share this Album")) {
                    shareCopyAlbum("share");
                } else {
                    shareCopyAlbum("copy");
                }
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public void showShareAlbumOptions() {
        String[] options = {"Share this Album", "Copy link to this Album"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share / Copy");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 is Share and 1 is Copy.
                shareCopyAlbum(item == 0 ? "share" : "copy");
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public void shareCopyAlbum(String shareOrCopy) {
        // The link is built from userId and albumId.
        String url = "https://social.example/alt.php?n=useralbum&a=" + userId + "," + albumId;
        if (shareOrCopy.equals("share")) {
            // Sends the link as plain text through the system share sheet.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_TITLE, "Share member's album");
            intent.putExtra(Intent.EXTRA_SUBJECT, "album - " + albumPlainName);
            intent.setType("text/plain");
            startActivity(intent);
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Puts the link on the clipboard as a URI clip; no confirmation is shown.
            clipboard.setPrimaryClip(ClipData.newUri(getContentResolver(), "URI", Uri.parse(url)));
        }
    }

    public void changeAlbumName() {
        final EditText input = new EditText(this);
        // Starts with the unescaped current name and the cursor at its end.
        input.setText(StringEscapeUtils.unescapeHtml4(albumPlainName));
        input.setSelection(input.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Change Album Name").setCancelable(true);
        builder.setView(input);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard before the request starts.
                mgr.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                editAlbumName(input.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public void showAlbumPermissions() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, albumPermissions);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Stored before the request so the handler can apply the label and code once
                // Server confirms.
                newAlbumPermission = albumPermissions[item];
                newAlbumPermissionCode = albumPermissionCode[item];
                setAlbumPermission(newAlbumPermissionCode);
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public void deleteAlbumConfirm() {
        // The Default album is refused before the confirmation is shown.
        if (albumId.equals("0")) {
            showDialog("You can't delete Default album");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Sure you wanna delete this album?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAlbum();
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs one album request on a worker thread and posts doneMessage, or the site's text.
     */
    private void albumRequest(String progressText, final String doneMessage, final AlbumCall call) {
        // Shared by delete, rename and permission changes: each passes its Server call as an
        // AlbumCall and gets the same progress, error and message handling.
        if (toast != null) {
            toast.cancel();
        }
        progressDialog = ProgressDialog.show(this, "", progressText);
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                try {
                    call.run();
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    handler.sendMessage(handler.obtainMessage(1, messageString));
                    try { progressDialog.dismiss(); } catch (IllegalArgumentException e2) {}
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("ThumbnailsException", e.toString());
                    messageString = getString(R.string.something_wrong);
                    handler.sendMessage(handler.obtainMessage(1, messageString));
                    try { progressDialog.dismiss(); } catch (IllegalArgumentException e2) {}
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1, doneMessage));
                try { progressDialog.dismiss(); } catch (IllegalArgumentException e) {}
            }
        }.start();
    }

    private interface AlbumCall {
        /**
         * Lets a request throw the checked exceptions that albumRequest catches.
         */
        void run() throws Exception;
    }

    public void deleteAlbum() {
        albumRequest("Deleting Album...", albumDeleted, new AlbumCall() {
            public void run() throws Exception {
                Server.Requests.deleteAlbum(albumId);
            }
        });
    }

    public void editAlbumName(final String albumName) {
        // The name is checked as typed, without trimming, and on the main thread before any
        // request.
        if (albumName.length() == 0) {
            showDialog("Album name can't be empty");
            return;
        }
        if (albumId.equals("0")) {
            showDialog("You can't change Default album's name");
            return;
        }
        // Read by the worker for the request and by the handler once the rename succeeds.
        updatedAlbumName = albumName;
        albumRequest("Updating Album Name...", albumNameChanged, new AlbumCall() {
            public void run() throws Exception {
                Server.Requests.editAlbumName(albumId, updatedAlbumName);
            }
        });
    }

    public void setAlbumPermission(final String albumPermissionId) {
        if (albumId.equals("0")) {
            showDialog("You can't change Default album's permissions");
            return;
        }
        albumRequest("Updating Album Access...", albumPermissionChanged, new AlbumCall() {
            public void run() throws Exception {
                Server.Requests.setAlbumPermissions(albumId, albumPermissionId);
            }
        });
    }

    public void showDialog(String dialogText) {
        if (dialogText.length() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(dialogText);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public void showToast(String toastText) {
        // Null-safe, unlike the dialog above, since the handler may pass a site message text.
        if (toastText == null || toastText.length() == 0) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(toastText);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An upload to this album clears its cached photos: start again from the first page.
        if ((photoItems != null || isEnd) && !isFetching && Server.getDataCache().get(cacheKey()) == null) {
            photoItems = null;
            pgNum = 0;
            isEnd = false;
            // The count is taken again from the site's album_info.
            albumCount = "";
            getPhotos();
        }
    }

    @Override
    public void onBackPressed() {
        // Inside MainActivity, one back press opens the side menu, and a second one, with the menu
        // showing, finishes.
        if (getParent() != null) {
            if (MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            } else {
                MainActivity.viewActionsContentView.showActions();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes back to MainActivity, and CLEAR_TOP removes the activities above
        // it.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }
}
