/*
 * Shows a user's photo albums in a list and, depending on intent extras, either opens an album's
 * thumbnails, picks a target album for moving a photo, or uploads pending photos into the chosen
 * album. Albums come from a shared cache keyed "albums_<userId>" or, on a miss, from a background
 * request whose result gets a synthetic "Default" album put first before it is cached. Every
 * network action (fetch, upload, create, cherry bomb, likeasaurus) runs on its own thread behind a
 * progress dialog and reports back by posting a string token to the handler, which refreshes the
 * list or shows a toast. The adapter reads, and the handler and fetch thread replace, the
 * activity's albumItems array, while selectedAlbumId and selectedAlbumPosition carry the chosen
 * album from the list to the upload and create steps.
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
import android.graphics.Bitmap;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlbumItem;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class AlbumsActivity extends Activity {

	DisplayImageOptions options;

    ListView listView;
    /**
     * True when the list is used to pick an album for an upload or a move; taken from the intent,
     * possibly replaced by Server.isAlbumSelectOnly in onCreate, and cleared after a finished
     * upload.
     */
    boolean isSelectOnly;
	boolean fromSticker;
	boolean movePhoto;
	protected ImageLoader imageLoader;
	private ProgressDialog progressDialog;
	/**
	 * Albums currently shown; after a fresh fetch index 0 is the synthetic "Default" album. The
	 * array is replaced as a whole, never edited in place, by the handler, getAlbums, onResume and
	 * ItemAdapter.refill.
	 */
	private AlbumItem[] albumItems;
	private String userId = "";
    private String userName = "";
    private String userColor = "";
	/**
	 * Tokens that worker threads post through the handler, which compares them with equals; any
	 * other non-empty string is shown as a message. photoUploaded also triggers the reset to "My
	 * Albums" in showToast and showDialog.
	 */
	final String photoUploaded = "Photo uploaded successfully";
	final String albumsFetched = "Albums Fetched";
	final String albumsBombed = "Albums Bombed";
	final String albumsReked = "Albums Reked";
	final String albumCreated = "Album Created";
	/**
	 * Current selection; -1 means nothing chosen yet. Set by a row tap or by a newly created
	 * album, and read by getView to highlight the matching row.
	 */
	private String selectedAlbumId = "";
	private int selectedAlbumPosition = -1;
	/**
	 * Duration codes for showToast; any value other than longToast gives a short toast.
	 */
	final int longToast = 1;
	final int shortToast = 0;
	Toast toast;
	String photoCaption = "";
	String messageString;
    
	/**
	 * Time of the last accepted tap in elapsedRealtime milliseconds, shared by every debounced
	 * button, so a tap on one blocks the others for a second as well.
	 */
	private long mLastClickTime = 0;
	private Handler bannerAlternate;
	private int bannerInterval = 15000;
	/**
	 * Set true in onResume and false in onPause.
	 */
	public boolean isInFront = true;
	public String lastBannerName = "";
	
	public Activity thisActivity;
	public Banner tappedBanner;
	public Banner displayedBanner;
	public Banner[] banners = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs there, not on the worker threads. Tokens: albumsFetched refills the list,
	 * bombed or reked shows the server's message for long, albumCreated appends the new album,
	 * other non-empty text is shown briefly, and an empty string means an upload finished.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result.equals(albumsFetched)) {
				populateTable();
			} else if (result.equals(albumsBombed) || result.equals(albumsReked)) {
				showToast(Server.getMessage().message_text, longToast);
			} else if (result.equals(albumCreated)) {
				// Both the new album and the cached list must exist; otherwise the token is
				// dropped and the list stays as it was.
				if (Server.getNewAlbum() != null && Server.getDataCache().get("albums_" + userId) != null) {
					// Append the newly created album to the cached list and select it
					albumItems = (AlbumItem[]) Server.getDataCache().get("albums_" + userId);
					List<AlbumItem> items = new ArrayList<AlbumItem>(Arrays.asList(albumItems));
					items.add(Server.getNewAlbum());
					albumItems = items.toArray(new AlbumItem[items.size()]);
					Server.setDataCache("albums_" + userId, albumItems);
					// Example: cached [Default, Trips, Pets] plus the new album gives length 4, so
					// position 3 and its id become the selection that getView highlights.
					selectedAlbumPosition = albumItems.length - 1;
					selectedAlbumId = albumItems[selectedAlbumPosition].id;
					populateTable();
				}
			} else if (result.length() > 0) {
				showToast(result, shortToast);
			} else if (!isSelectOnly) {
				showToast(photoUploaded, shortToast);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_image_list);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// userId may be null when the intent carries no extra; that case is handled below.
		Intent i = getIntent();
		userId = i.getStringExtra("userId");
		userName = i.getStringExtra("userName");
		userColor = i.getStringExtra("userColor");
		isSelectOnly = i.getBooleanExtra("isSelectOnly",false);
		fromSticker = i.getBooleanExtra("fromSticker",false);
		movePhoto = i.getBooleanExtra("movePhoto",false);
		
		// A pending app-link user id overrides the intent's and is reset to "" so it applies only
		// once.
		if(!"".equals(Server.getAppLinkUserId())) {
			userId = Server.getAppLinkUserId();
			Server.setAppLinkUserId("");
		}
        ImageButton addAlbum = (ImageButton) findViewById(R.id.addAlbum);
         // The title shows "<name>'s Albums" with the name coloured by userColor as a hex string,
         // white "FFFFFF" when empty; e.g. userColor "FF0000" gives a red name.
         if(userName !=null && userName.length()> 0) {
            String color = (userColor == null || userColor.length() == 0) ? "FFFFFF" : userColor;
            TextView tv = (TextView) findViewById(R.id.featureTitle);
            tv.setText(Html.fromHtml("<font color='#" + color + "'>" + userName +
                "'s </font>Albums"));
         } else {
             TextView tv = (TextView) findViewById(R.id.featureTitle);
            tv.setText("Albums");
         }
        // Starts from the layout for someone else's albums (add hidden, share shown); the
        // own-albums branch below swaps them.
        addAlbum.setVisibility(View.GONE);
        ImageButton shareBtn = (ImageButton) findViewById(R.id.shareBtn);
        shareBtn.setVisibility(View.VISIBLE);
        
        // Without a user id, when embedded in a parent activity or coming from a sticker, the
        // current user's albums are shown, falling back to the stored "userId" setting when
        // Server.getUser() throws. Select mode then comes from the global flag, overriding the
        // extra.
        if(userId == null) {
        	if(getParent() != null || fromSticker) {
				try {
			        userId = Server.getUser().id;
				} catch (Exception e) {
			        userId = Server.getSettings().getString("userId","");
				}
				addAlbum.setVisibility(View.VISIBLE);
				shareBtn.setVisibility(View.GONE);
				isSelectOnly = Server.isAlbumSelectOnly;
				if(isSelectOnly) {
		            TextView tv = (TextView) findViewById(R.id.featureTitle);
		            tv.setText("Select Album");
				} else {
		            TextView tv = (TextView) findViewById(R.id.featureTitle);
		            tv.setText("My Albums");
				}
        	}
        } else {
            // With an explicit user id, the title's layout width is reduced by 30 and applied
            // back.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((TextView) findViewById(R.id.featureTitle)).getLayoutParams();
            layoutParams.width -= 30;
            ((TextView) findViewById(R.id.featureTitle)).setLayoutParams(layoutParams);
        }
		// On a cache hit the list is filled right away; otherwise the fetch thread posts
		// albumsFetched later and the handler fills it.
		getAlbums();

		// Placeholder for loading, empty URI and failure; memory and disk caching; RGB_565 bitmaps
		// scaled exactly to the view.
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

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only rows currently attached to the list are repainted; off-screen rows get
				// their colour when getView rebinds them against selectedAlbumId.
				for (int i = 0; i < listView.getChildCount(); i++)
					listView.getChildAt(i).setBackgroundColor(Color.parseColor("#FF000000"));

				view.setBackgroundColor(Color.parseColor("#FF323232"));
				TextView tv = (TextView) view.findViewById(R.id.text);
				selectedAlbumId = albumItems[position].id;
				selectedAlbumPosition = position;

				// In select mode a move sends the chosen id to Server.setTargetAlbum and closes
				// the screen, otherwise the upload-type dialog opens; outside select mode the
				// album's thumbnails open.
				if(isSelectOnly) {
					if(movePhoto) {
						Server.setTargetAlbum(selectedAlbumId);
						finish();
					} else {
						showPhotoOptions();
					}
				}
				else {
					Intent myIntent = new Intent(AlbumsActivity.this, ThumbnailsActivity.class);
					myIntent.putExtra("userId", userId);
					myIntent.putExtra("albumId", albumItems[position].id);
					// The displayed row text (with count and markup) and its colour are passed
					// along with the plain name.
					myIntent.putExtra("albumName", tv.getText());
					myIntent.putExtra("albumPlainName", albumItems[position].name);
					myIntent.putExtra("albumCount", albumItems[position].photo_count);
					myIntent.putExtra("albumColor", tv.getCurrentTextColor());
					myIntent.putExtra("albumPosition", position);
					myIntent.putExtra("isAdult", false);
					if (albumItems[position].adult.equals("1")) {
						myIntent.putExtra("isAdult", true);
					}
					// Map the album's acl_type to a permission label
					String permission = "";
					if (albumItems[position].acl_type.equals("1")) {
						permission = "Everyone";
					} else if (albumItems[position].acl_type.equals("20")) {
						permission = "Friends Only";
					} else if (albumItems[position].acl_type.equals("30")) {
						permission = "Family Only";
					} else if (albumItems[position].acl_type.equals("50")) {
						permission = "Custom List";
					} else if ((albumItems[position].acl_type.equals("100") && userId.equals(Server.getUser().id))) {
						permission = "Myself Only";
					} else if ((albumItems[position].acl_type.equals("100") && !userId.equals(Server.getUser().id))) {
						permission = "Owner";
					}

					myIntent.putExtra("albumPermissionName", permission);
					startActivity(myIntent);
				}
			}
		});

		final ImageButton showActionsButton = (ImageButton) findViewById(R.id.showMenu);
		// Not embedded: a back arrow that finishes. Embedded: a reveal icon that toggles the
		// MainActivity actions panel.
		if(getParent() == null) {
			showActionsButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			showActionsButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showActionsButton.setOnTouchListener(new ButtonOnTouchHighlighter(showActionsButton));
		showActionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				if(getParent() != null) {
				if(MainActivity.viewActionsContentView.isActionsShown()) MainActivity.viewActionsContentView.showContent();
				else MainActivity.viewActionsContentView.showActions();
				} else {
					finish();
				}
			}
		});
		
		addAlbum.setOnTouchListener(new ButtonOnTouchHighlighter(addAlbum));
		addAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        showMyShareOptions();
			}
		});
		
		shareBtn.setOnTouchListener(new ButtonOnTouchHighlighter(shareBtn));
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        showShareOptions();
			}
		});
		// Select mode hides both header buttons whatever was chosen above; populateTable later
		// sets their visibility again from the owner check.
		if(isSelectOnly) {
			addAlbum.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Installs a new adapter and scrolls to the top. For another user's albums it takes name and
	 * colour from Server.getAlbumOwner when present and caches them under the "_username" and
	 * "_usercolor" keys, so a later cache hit in getAlbums restores the title. Any exception, such
	 * as from Server.getUser(), is swallowed, leaving the title and header buttons unchanged.
	 */
	public void populateTable() {
        listView = (ListView) findViewById(android.R.id.list);
        ItemAdapter adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setSelection(0);
        
        try {
	        if(!userId.equals(Server.getUser().id)) {
	            if(Server.getAlbumOwner() !=null) {
	            	userName = Server.getAlbumOwner().dname;
	            	userColor = Server.getAlbumOwner().lclass_color;

	                Server.setDataCache("albums_" + userId + "_username", userName);
	                Server.setDataCache("albums_" + userId + "_usercolor", userColor);
	            }
	           if(userName !=null && userName.length()> 0) {
	               String color = (userColor == null || userColor.length() == 0) ? "FFFFFF" : userColor;
	               TextView tv = (TextView) findViewById(R.id.featureTitle);
	               tv.setText(Html.fromHtml("<font color='#" + color + "'>" + userName +
	                   "'s </font>Albums"));
	            } else {
	                TextView tv = (TextView) findViewById(R.id.featureTitle);
	               tv.setText("Albums");
	            }
	           ((ImageButton) findViewById(R.id.addAlbum)).setVisibility(View.GONE);
	           ((ImageButton) findViewById(R.id.shareBtn)).setVisibility(View.VISIBLE);
	        } else {
	    	   if(isSelectOnly) {
	               TextView tv = (TextView) findViewById(R.id.featureTitle);
	               tv.setText("Select Album");
	    	   } else {
	               TextView tv = (TextView) findViewById(R.id.featureTitle);
	               tv.setText("My Albums");
	    	   }
	           ((ImageButton) findViewById(R.id.addAlbum)).setVisibility(View.VISIBLE);
	           ((ImageButton) findViewById(R.id.shareBtn)).setVisibility(View.GONE);
	        }
		} catch(Exception albumsException) {
		}
	}

	/**
	 * The caption field and the three choices share one dialog; the caption is read when a choice
	 * is tapped and kept in photoCaption for the upload thread. Each choice sets the two global
	 * flags Server.isPrimaryPhoto and Server.isNSFWPhoto before uploading into selectedAlbumId.
	 */
	public void showPhotoOptions() {

		String[] numbers = {"Profile Photo", "NSFW Photo", "Just Upload"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, numbers);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Upload photo as...");
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setHint("Photo Caption...");
		builder.setView(input);
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				photoCaption = input.getText().toString();
				// Indexes follow the array: 0 profile photo (primary, not NSFW), 1 NSFW, 2 plain
				// upload.
				if(item == 0) {
					Server.isPrimaryPhoto = true;
					Server.isNSFWPhoto = false;
					uploadPhoto();
				} else if(item == 1) {
					Server.isPrimaryPhoto = false;
					Server.isNSFWPhoto = true;
					uploadPhoto();
				} else if(item == 2) {
					Server.isPrimaryPhoto = false;
					Server.isNSFWPhoto = false;
					uploadPhoto();					
				}
			}
		});

		AlertDialog alert = builder.create();

		// Any exception from show() is ignored, so the dialog just does not appear.
		try{
			alert.show();
		}catch(Exception e){}
	}

	/**
	 * Own-albums menu: opens the create dialog, or shares or copies the link to this user's
	 * albums.
	 */
	public void showMyShareOptions() {

		String[] numbers = {"Add Album", "Share My Albums", "Copy link to My Albums"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, numbers);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("");

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0) {
					showCreateAlbumDialog();
				} else if(item == 1) {
					shareCopyAlbums(userId,userName,"share");
				} else if(item == 2) {
					shareCopyAlbums(userId,userName,"copy");
				}
			}
		});

		AlertDialog alert = builder.create();

		try{
			alert.show();
		}catch(Exception e){}
	}

	public void showShareOptions() {

		String[] numbers = {"Share Member Albums", "Copy link to Member Albums"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, numbers);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Share / Copy");

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0) {
					shareCopyAlbums(userId,userName,"share");
				} else if(item == 1) {
					shareCopyAlbums(userId,userName,"copy");
				}
			}
		});

		AlertDialog alert = builder.create();

		try{
			alert.show();
		}catch(Exception e){}
	}
	
    /**
     * Sets only Server.isNSFWPhoto and leaves Server.isPrimaryPhoto as it was before uploading.
     */
    public void checkNSFW() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder
		.setTitle("Is this an NSFW photo?")
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				Server.isNSFWPhoto = true;
				uploadPhoto();
				try {
					dialog.dismiss();
				} catch(Exception dismissDialogException) {
				}
			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				Server.isNSFWPhoto = false;
				uploadPhoto();
				try {
					dialog.dismiss();
				} catch(Exception dismissDialogException) {
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		try{
			alertDialog.show();
		}catch(Exception e){}
    }
    
    /**
     * Example: 3 pending photos give uploadPhotoToServer(3) and the plural progress text; 0
     * pending still passes 1.
     */
    public void uploadPhoto() {
    	if(Server.getPhotosToUploadCount() > 0) {
    		uploadPhotoToServer(Server.getPhotosToUploadCount());
    	} else {
    		uploadPhotoToServer(1);
    	}
    }
    
	/**
	 * Each exit path of the thread posts a token and dismisses the progress dialog; an
	 * IllegalArgumentException from dismiss is ignored.
	 */
	public void uploadPhotoToServer(final int count) {
		if(toast!=null) toast.cancel();

		if(count > 1)
			progressDialog = ProgressDialog.show(this, "", "Uploading your photos...");
		else
			progressDialog = ProgressDialog.show(this, "", "Uploading your photo...");

		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
				try{
					Server.Requests.uploadPhoto(selectedAlbumId,count,photoCaption);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					return;
				}catch(Exception uploadException){
					FirebaseCrash.report(new Exception("AlbumsActivity - uploadPhotoToServer"));
					Log.d("UploadException", uploadException.toString());
					messageString = uploadException.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					return;
				}
				
				// On success select mode ends and the cached album list and the target album's
				// photo list are dropped, so the next getAlbums and thumbnail view reload them;
				// the empty token then shows the success toast.
				isSelectOnly = false;
				Server.setDataCache("albums_" + userId, null);
				Server.setDataCache("photos_" + userId + "_" + selectedAlbumId, null);

				Message msg = handler.obtainMessage(1, "");
				handler.sendMessage(msg);
				try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
			}
		}.start();
	}

	/**
	 * Cache hit: restores albums, owner name and colour, and fills the list at once. Miss: fetches
	 * on a worker thread and posts albumsFetched.
	 */
	public void getAlbums() {
		if(Server.getDataCache().get("albums_" + userId) != null) {
			albumItems = (AlbumItem[])Server.getDataCache().get("albums_" + userId);
			if(Server.getDataCache().get("albums_" + userId + "_username") != null) {
				userName = (String)Server.getDataCache().get("albums_" + userId  + "_username");
			}

			if(Server.getDataCache().get("albums_" + userId + "_usercolor") != null) {
				userColor = (String)Server.getDataCache().get("albums_" + userId  + "_usercolor");
			}
			// The owner is cleared so populateTable keeps the name and colour just restored from
			// the cache.
			Server.setAlbumOwner(null);
			populateTable();
			return;
		}
		if(toast!=null) toast.cancel();

		progressDialog = ProgressDialog.show(this, "", "Fetching Albums...");
		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
				try{
					Server.Requests.getAlbums(userId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					return;
				}catch(Exception albumsException){
					FirebaseCrash.report(albumsException);
					Log.d("AlbumsException", albumsException.toString());
					messageString = albumsException.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					return;
				}

				// The synthetic album with id "0" named "Default" always goes first, and getView
				// treats position 0 as this album; e.g. 2 albums from the server give 3 rows.
				AlbumItem blankAlbum = new AlbumItem();
				
				blankAlbum.id = "0";
				blankAlbum.name = "Default";
				blankAlbum.cover_url = "";
				blankAlbum.photo_count = "";
				blankAlbum.owner_id = "";
				blankAlbum.viewable = "0";
				blankAlbum.adult = "0";
				blankAlbum.acl_type = "1";
				
				List<AlbumItem> firstItem = new ArrayList<AlbumItem>( Arrays.asList( new AlbumItem[]{blankAlbum}));
				firstItem.addAll(Arrays.asList(Server.getAlbumItems()));
				albumItems = firstItem.toArray(new AlbumItem[firstItem.size()]);
				// Cached before posting, so the handler and onResume see the same array.
				Server.setDataCache("albums_" + userId, albumItems);
				Message msg = handler.obtainMessage(1, albumsFetched);
				handler.sendMessage(msg);
				try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
			}
		}.start();
	}

	/**
	 * Empty messages show nothing; confirming the photoUploaded message resets the screen the same
	 * way showToast does.
	 */
	public void showDialog(final String dialogMsg) {
		// Create an alert dialog box builder
		if(dialogMsg.length() == 0) return;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		alertDialogBuilder
		.setTitle("")
		.setMessage(dialogMsg)
		.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				if(dialogMsg.equals(photoUploaded)) {
					Server.isAlbumSelectOnly = false;
					TextView tv = (TextView) findViewById(R.id.featureTitle);
					tv.setText("My Albums");
					getAlbums();
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		try{
			alertDialog.show();
		}catch(Exception e){}
	}
	
	/**
	 * Empty messages are ignored. The toast uses the custom layout, centred, and is kept in the
	 * field so the next network action can cancel it before its progress dialog.
	 */
	public void showToast(final String toastMsg, final int duration) {
		if(toastMsg.length() == 0) return;
		
		if(toastMsg.equals(photoUploaded)) {
			Server.isAlbumSelectOnly = false;
			TextView tv = (TextView) findViewById(R.id.featureTitle);
			tv.setText("My Albums");
			getAlbums();
		}

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(toastMsg);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);

		if(duration == longToast)
			toast.setDuration(Toast.LENGTH_LONG);
		else
			toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}

	/**
	 * The positive button passes an empty NSFW flag and the neutral one passes "on"; Cancel does
	 * nothing. The name is sent as typed, with no check here.
	 */
	public void showCreateAlbumDialog() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		final Button locationButton = (Button) findViewById(R.id.location);
		alertDialogBuilder.setTitle("Create New Album")
		.setCancelable(true);

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setHint("Album Name...");
		alertDialogBuilder.setView(input);

		alertDialogBuilder.setPositiveButton(
				"Create Album",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

						createAlbum(input.getText().toString(), "");
					}
				});
		
		alertDialogBuilder.setNeutralButton(
				"Create NSFW Album",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

						createAlbum(input.getText().toString(), "on");
					}
				});
		
		alertDialogBuilder.setNegativeButton(
				"Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		try{
			alertDialog.show();
		}catch(Exception e){}
	}

	/**
	 * "share" starts an ACTION_SEND plain-text intent carrying the link built from shareUserId and
	 * a subject with shareUSerName; any other option copies the link to the clipboard as a URI
	 * clip.
	 */
	public void shareCopyAlbums(final String shareUserId, final String shareUSerName, final String shareOption) {

		String shareUrl = "https://snapnest.example/alt.php?n=albums&a=" + shareUserId;

		if(shareOption.equals("share")) {
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
			sharingIntent.putExtra(Intent.EXTRA_TITLE, "Share snapnest member albums");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "snapnest member albums - " + shareUSerName);

			sharingIntent.setType("text/plain");
			startActivity(sharingIntent);	
		} else {
			Uri urlAlbumUri = Uri.parse(shareUrl);

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newUri(getContentResolver(), "URI", urlAlbumUri);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * The keyboard is hidden before the progress dialog. On success albumCreated makes the handler
	 * append Server.getNewAlbum() to the cached list and select it.
	 */
	public void createAlbum(final String albumName, final String isNSFW) {
		if(toast!=null) toast.cancel();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		progressDialog = ProgressDialog.show(this, "", "Creating Album...");
		progressDialog.setCancelable(true);

		new Thread() {
			public void run() {
				try{
					Server.Requests.createAlbum(albumName,isNSFW);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					return;
				}catch(Exception albumsException){
					FirebaseCrash.report(albumsException);
					Log.d("AlbumsException", albumsException.toString());
					messageString = albumsException.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					return;
				}

				Message msg = handler.obtainMessage(1, albumCreated);
				handler.sendMessage(msg);
				try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listView != null && listView.getAdapter() != null) {
			albumItems = (AlbumItem[]) Server.getDataCache().get("albums_" + userId);
			((ItemAdapter) listView.getAdapter()).refill(albumItems);
		}
		isInFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInFront = false;
	}

	@Override
	public void onBackPressed() {
		Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");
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
	protected void onStart() {
		Log.i("AlbumsActivity", "AlbumsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("AlbumsActivity", "AlbumsActivity onStop");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The static synchronized list is shared by every listener in the process, so each URI fades
	 * in only on its first completed load; later loads set the bitmap directly.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fade in only the first time an image is shown
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}

	/**
	 * Holds no data of its own: every method reads the activity's albumItems, and getItem returns
	 * the position, not the album.
	 */
	class ItemAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		/**
		 * Replaces the activity's array, null included, and redraws the list.
		 */
		public void refill(AlbumItem[] items) {
			albumItems = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (albumItems == null) {
				return 0;
			}
			return albumItems.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: the click listeners are attached once at inflation and read
			// holder.albumId at tap time, so a recycled row acts on the album it currently shows.
			View view = convertView;
			final ViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_list_image, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.overlay = (ImageView) view.findViewById(R.id.overlay);
				holder.bomb = (ImageButton) view.findViewById(R.id.cherry_bomb);
				holder.likeasaurus = (ImageButton) view.findViewById(R.id.likeasaurus);
				holder.rightBtns = (FrameLayout) view.findViewById(R.id.rightbtns);
				holder.detail = (ImageView) view.findViewById(R.id.detail);
				holder.newAlbum = (ImageView) view.findViewById(R.id.newAlbum);
				holder.bomb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				        // mis-clicking prevention, using threshold of 1000 ms
				        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				            return;
				        }
				        mLastClickTime = SystemClock.elapsedRealtime();
						cherryBombAlbum(holder.albumId);
					}
				});
				holder.likeasaurus.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				        // mis-clicking prevention, using threshold of 1000 ms
				        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				            return;
				        }
				        mLastClickTime = SystemClock.elapsedRealtime();
						likeasaurusAlbum(holder.albumId);
					}
				});
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String albumName;
			try {
				albumName = StringEscapeUtils.unescapeHtml4(albumItems[position].name);
			} catch (Exception e) {
				Log.e("utf8", "conversion", e);
				albumName = albumItems[position].name;
			}

			// A recycled view may carry the previous row's buttons, overlay and dim alpha, so
			// every state is reset before this row's rules apply.
			holder.text.setTextColor(Color.WHITE);
			holder.overlay.setVisibility(View.GONE);
			holder.image.setAlpha(255);
			holder.bomb.setFocusableInTouchMode(false);
			holder.bomb.setFocusable(false);
			holder.likeasaurus.setFocusableInTouchMode(false);
			holder.likeasaurus.setFocusable(false);
			holder.bomb.setVisibility(View.GONE);
			holder.likeasaurus.setVisibility(View.GONE);

			// new_album "1" shows the new-album marker in place of the detail arrow.
			if (albumItems[position].new_album.equals("1")) {
				holder.bomb.setVisibility(View.GONE);
				holder.likeasaurus.setVisibility(View.GONE);
				holder.detail.setVisibility(View.GONE);
				holder.newAlbum.setVisibility(View.VISIBLE);
				holder.rightBtns.setVisibility(View.VISIBLE);
			} else {
				holder.bomb.setVisibility(View.GONE);
				holder.likeasaurus.setVisibility(View.GONE);
				holder.newAlbum.setVisibility(View.GONE);
				holder.detail.setVisibility(View.VISIBLE);
				holder.rightBtns.setVisibility(View.VISIBLE);
			}

			// Row 0 is the "Default" album with id "0" and the stock "albums" drawable; its bomb
			// and likeasaurus buttons follow the global flags and replace the right-hand buttons.
			if (position == 0) {
				// The first row is the default album
				holder.albumId = "0";
				holder.text.setText(albumName);
				holder.text.setTextColor(Color.WHITE);
				holder.image.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier("albums", "drawable", getPackageName())));
				if (Server.isCherryBombingEnabled) {
					holder.bomb.setVisibility(View.VISIBLE);
					holder.rightBtns.setVisibility(View.GONE);
					holder.detail.setVisibility(View.GONE);
					holder.newAlbum.setVisibility(View.GONE);
				}
				if (Server.isLikeasaurusEnabled) {
					holder.likeasaurus.setVisibility(View.VISIBLE);
					holder.rightBtns.setVisibility(View.GONE);
					holder.detail.setVisibility(View.GONE);
					holder.newAlbum.setVisibility(View.GONE);
				}
			} else {
				holder.albumId = "" + albumItems[position].id;
				// Other rows show "name (count)" through Html, while row 0 shows the unescaped
				// plain name.
				holder.text.setText(Html.fromHtml(albumItems[position].name + " ("
						+ albumItems[position].photo_count + ")"));
				imageLoader.displayImage(albumItems[position].cover_url, holder.image, options, animateFirstListener);

				try {
					// The bomb shows only when cherry_bombing parses to 1 and viewable is
					// non-zero; e.g. "1" with viewable "3" shows it, and a non-numeric value
					// throws and keeps it hidden.
					if (albumItems[position].cherry_bombing != null
							&& Integer.parseInt(albumItems[position].cherry_bombing) == 1
							&& Integer.parseInt(albumItems[position].viewable) != 0) {
						holder.bomb.setVisibility(View.VISIBLE);
						holder.rightBtns.setVisibility(View.GONE);
						holder.detail.setVisibility(View.GONE);
						holder.newAlbum.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					holder.bomb.setVisibility(View.GONE);
				}

				try {
					if (albumItems[position].likeasaurus_reking != null
							&& Integer.parseInt(albumItems[position].likeasaurus_reking) == 1
							&& Integer.parseInt(albumItems[position].viewable) != 0) {
						holder.likeasaurus.setVisibility(View.VISIBLE);
						holder.rightBtns.setVisibility(View.GONE);
						holder.detail.setVisibility(View.GONE);
						holder.newAlbum.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					holder.likeasaurus.setVisibility(View.GONE);
				}

				holder.text.setTextColor(Color.WHITE);
				// viewable "3" greys the title, adds the private overlay and dims the cover; adult
				// "1" is checked after, so an album that is both ends up red with the NSFW
				// overlay.
				if (albumItems[position].viewable.equals("3")) {
					holder.text.setTextColor(Color.GRAY);
					holder.overlay.setImageResource(R.drawable.private_albums);
					holder.overlay.setVisibility(View.VISIBLE);
					holder.image.setAlpha(50);
				}
				if (albumItems[position].adult.equals("1")) {
					holder.text.setTextColor(Color.RED);
					holder.overlay.setImageResource(R.drawable.nsfw);
					holder.overlay.setVisibility(View.VISIBLE);
					holder.image.setAlpha(50);
				}
			}

			// The highlight matches by id, using the same colour as a tap.
			view.setBackgroundColor(Color.BLACK);
			if (selectedAlbumId != null && selectedAlbumPosition >= 0
					&& selectedAlbumId.equals(albumItems[position].id)) {
				view.setBackgroundColor(Color.parseColor("#FF323232"));
			}
			return view;
		}

		/**
		 * Runs the request for the shown user and album; success posts albumsBombed, which the
		 * handler shows as a long toast of Server.getMessage().message_text without refreshing the
		 * list.
		 */
		public void cherryBombAlbum(final String albumId) {
			if(toast!=null) toast.cancel();

			progressDialog = ProgressDialog.show(AlbumsActivity.this, "", "Cherry Bombing Album...");
			progressDialog.setCancelable(true);

			new Thread() {
				public void run() {
					try{
						Server.Requests.cherryBombAlbum(userId, albumId);
					} catch (Server.Requests.ErrorException e) {
						System.out.println(e.response.html);
						messageString = e.response.html;
						Message msg = handler.obtainMessage(1, messageString);
						handler.sendMessage(msg);
						try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
						return;
					}catch(Exception albumsException){
						FirebaseCrash.report(albumsException);
						Log.d("AlbumsException", albumsException.toString());
						messageString = albumsException.toString();
						messageString = getString(R.string.something_wrong);
						Message msg = handler.obtainMessage(1, messageString);
						handler.sendMessage(msg);
						try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
						return;
					}

					Message msg = handler.obtainMessage(1, albumsBombed);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
				}
			}.start();
		}

		/**
		 * Same flow as cherryBombAlbum, posting albumsReked on success.
		 */
		public void likeasaurusAlbum(final String albumId) {
			if(toast!=null) toast.cancel();

			progressDialog = ProgressDialog.show(AlbumsActivity.this, "", "Likeasaurus Reking Album...");
			progressDialog.setCancelable(true);

			new Thread() {
				public void run() {
					try{
						Server.Requests.likeasaurusAlbum(userId, albumId);
					} catch (Server.Requests.ErrorException e) {
						System.out.println(e.response.html);
						messageString = e.response.html;
						Message msg = handler.obtainMessage(1, messageString);
						handler.sendMessage(msg);
						try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
						return;
					}catch(Exception albumsException){
						FirebaseCrash.report(albumsException);
						Log.d("AlbumsException", albumsException.toString());
						messageString = albumsException.toString();
						messageString = getString(R.string.something_wrong);
						Message msg = handler.obtainMessage(1, messageString);
						handler.sendMessage(msg);
						try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
						return;
					}

					Message msg = handler.obtainMessage(1, albumsReked);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
				}
			}.start();
		}

		/**
		 * Cached child views of one row plus the id of the album bound to it, updated on each
		 * bind.
		 */
		private class ViewHolder {
			public String albumId;
			public ImageButton bomb;
			public ImageView detail;
			public ImageView image;
			public ImageButton likeasaurus;
			public ImageView newAlbum;
			public ImageView overlay;
			public FrameLayout rightBtns;
			public TextView text;
		}
	}
}
