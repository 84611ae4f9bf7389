/*
 * Shows one user's bling items in a tabbed grid, loading pages from the Server on worker threads
 * and applying each result on the main thread. onCreate reads the intent extras, builds the tabs,
 * wires taps and scrolling, and requests the first page. Every action method follows the same
 * pattern: it shows a progress dialog, calls one Server.Requests method on a new Thread, and posts
 * either a fixed status string or an error text to handler. handler then reads Server's static
 * results, patches friendItems in place by the stored tap index, and calls populateTabs to redraw.
 * A tab change clears the paging state (friendItems, pgNum, isEnd, isFetching) and bumps
 * fetchGeneration, so a page that arrives late is dropped.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlindBoxItem;
import com.dorvitra.mobile.siteObjects.BlindBoxItems;
import com.dorvitra.mobile.siteObjects.BlingCounts;
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.siteObjects.MyBlingItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Registers itself as the TabHost's change listener, so onTabChanged is the single place where the
 * grid is reset for a newly chosen tab.
 */
public class MyBlingActivity extends Activity implements OnTabChangeListener {
	private TabHost mTabHost;
	/**
	 * Error text written by the worker threads just before they post it to handler as the message
	 * object.
	 */
	private String messageString = "";
	public GridView friendsGrid;
	public RecyclerView blindBoxGrid;
	public ListView list;
	private ProgressDialog progressDialog;
	private Dialog mDialog;
	/**
	 * Items of the current tab accumulated over every page loaded so far. null means nothing is
	 * loaded for this tab yet. getFriends appends to it, and handler patches entries by the tapped
	 * index.
	 */
	private MyBlingItem[] friendItems;
	private BlindBoxItems[] blindBoxItems;
	/**
	 * Per-tab totals from the latest page. populateTabs appends them to the tab labels only when
	 * this is non-null.
	 */
	private BlingCounts blingCounts;
	private FriendItem[] familyItems;
	private SectionedRecyclerViewAdapter sectionAdapter;
	/**
	 * Owner of the bling being shown. It is compared with Server.getUser().id to decide ownership,
	 * so it must be non-null by the time isOwnBling or refreshActiveBling runs.
	 */
	private String userId = "";
	private String userName = "";
	private String userColor = "";
	/**
	 * Tab index taken from the "tab" extra, defaulting to 0 (Normal).
	 */
	private int selectTab = 0;
	/**
	 * Most recent custom toast. Each request cancels it before showing its own progress dialog.
	 */
	Toast toast;
	
	/**
	 * Status strings that workers post as Message.obj. handler matches them with equals, and any
	 * other non-empty string is shown to the user as a toast.
	 */
	final String fetched = "Fetched";
	final String noMore = "No more";
	final String removed = "Removed";
	final String activated = "Activated";
	final String polished = "Polished";
	final String liked = "Liked";
	final String addfavorite = "Add to Favorite";
	final String removefavorite = "Remove from Favorite";
	final String blindBoxUnlocked = "Blind Box Unlocked";
	final String blindBoxesFetched = "Blind Boxes Fetched";
	final String megaPolisher = "Mega Polisher";

	/**
	 * Next page number to request. It goes up after every page a worker accepts and is reset to 0
	 * whenever the tab's list is cleared.
	 */
	int pgNum = 0;
	/**
	 * True from the moment getFriends starts a page request until handler processes its next
	 * message; it blocks a second page request. handler clears it for every message, whichever
	 * action posted it.
	 */
	boolean isFetching = false;
	/**
	 * Set when a page comes back empty. After that, getFriends only shows the "No more" toast
	 * until a tab change clears it.
	 */
	boolean isEnd = false;
	/**
	 * Volatile so the worker thread sees the increment that onTabChanged makes on the main thread.
	 * A worker whose captured value no longer matches discards its page.
	 */
	volatile int fetchGeneration = 0;
	/**
	 * Ids of the items on either side of the tapped one, or empty at the grid edges. polishBling
	 * sends them with the tapped id.
	 */
	public String leftBlingId = "";
	public String rightBlingId = "";
	public MyBlingAdapter friendsAdapter;
	public FriendsAdapter familyAdapter;
	/**
	 * The tapped item and its index. handler uses selectedBling to update that entry once an
	 * action finishes. selectedLeftBling and selectedRightBling fall back to selectedBling when
	 * there is no neighbour.
	 */
	public MyBlingItem selectedUser;
	public int selectedBling;
	public int selectedLeftBling;
	public int selectedRightBling;

	String selectedItemId;
	String selectedItemName;
	String selectedItemColor;

	/**
	 * Parallel arrays: tab index i shows label tabs[i], requests with key tabIds[i], and shows the
	 * matching blingCounts field. The labels are also the tab tags, so getCurrentTabTag returns
	 * the label used in the "No more … Bling" toast.
	 */
	String tabs[] = { "Normal", "Limited", "PowerUps", "Favorite", "Blind Box", "Exotic", "WC", "Levelup", "Happy Hour", };
	String tabIds[] = { "normal", "limited", "active", "favorite", "blindbox", "exotic", "weekly", "levelup", "happyhour" };
	/**
	 * elapsedRealtime of the last accepted tap on the menu button, used for the 1000 ms debounce.
	 */
	private long mLastClickTime = 0;
	/**
	 * Built during field initialisation on the main thread, so it binds to the main looper. Every
	 * callback below therefore runs where views can be touched, even though workers post from
	 * their own threads.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared first for any message, so the next scroll to the bottom can request another
			// page even after an error.
			isFetching = false;
			String message = (String) msg.obj;
			// The worker has already merged the new page into friendItems, so only a redraw is
			// needed.
			if(message.equals(fetched)){
				populateTabs();
			}else if(message.equals(noMore)){
				showToast("No more " + mTabHost.getCurrentTabTag() + " Bling");
			}else if(message.equals(activated)){
				showToast(Server.getMessage().message_text);
				// The item is patched only when the server reports success. The empty catch keeps
				// a stale index, left by a list that changed meanwhile, from crashing the handler.
				if(Server.getIsBlingActivated()){
					try{
						friendItems[selectedBling].show_activate = false;
						friendItems[selectedBling].img_url = Server.getActivatedBlingImg();
					}catch(Exception e){

					}
					populateTabs();
				}
			}else if(message.equals(polished)){
				showToast(Server.getMessage().message_text);
				if(Server.getIsBlingPolished()){
					try{
						// Each polished id the server returns is checked against the tapped item
						// and both neighbours, and matches get ifpolish "0". Example: tapping
						// index 4 of 10 gives neighbours 3 and 5; if the server returns the ids at
						// 3 and 4, those two entries are cleared. At an edge the neighbour index
						// equals the tapped one, so that entry is checked twice.
						for(int i = 0; i < Server.getPolishedBling().length; i++){
							String polishedBling = Server.getPolishedBling()[i];
							if(friendItems[selectedBling].id.equals(polishedBling)){
								friendItems[selectedBling].ifpolish = "0";
							}
							if(friendItems[selectedLeftBling].id.equals(polishedBling)){
								friendItems[selectedLeftBling].ifpolish = "0";	
							}
							if(friendItems[selectedRightBling].id.equals(polishedBling)){
								friendItems[selectedRightBling].ifpolish = "0";	
							}
						}
					}catch(Exception e){

					}
					populateTabs();
				}
			}else if(message.equals(liked)){
				// Only a positive point count marks the item as liked, copies the new like total
				// and redraws. A result of 0 changes nothing and shows no toast.
				if(Long.parseLong(Server.getBlingLikingPoints())>0){
					showToast("You earned " + Server.getBlingLikingPoints() + " points!");
					try{
						friendItems[selectedBling].iflike = "0";
						friendItems[selectedBling].bling_likes = Server.getLikesStats().bling_likes;
					}catch(Exception e){

					}
					populateTabs();
				}
			}else if(message.equals(addfavorite)){
				showToast(Server.getMessage().message_text);
				if(Server.getIsBlingFavorite()){
					try{
						friendItems[selectedBling].favorite = true;
						// The favorite count is copied into blingCounts so the Favorite tab label
						// shows the new number after populateTabs.
						blingCounts.favorite = Server.getFavoriteCount();
					}catch(Exception e){

					}
					populateTabs();
				}
			}else if(message.equals(removefavorite)){
				showToast(Server.getMessage().message_text);
				if(Server.getIsBlingFavoriteRemoved()){
					try{
						friendItems[selectedBling].favorite = false;
						blingCounts.favorite = Server.getFavoriteCount();
						// On the Favorite tab (index 3) the unfavorited item is taken out of the
						// array, since an array cannot shrink. Example: removing index 2 of 5
						// leaves 4 items, and every later index moves down by one.
						if(mTabHost.getCurrentTab() == 3){
							List<MyBlingItem> list = new ArrayList<MyBlingItem>(Arrays.asList(friendItems));							
							list.remove(selectedBling);
							friendItems = list.toArray(new MyBlingItem[list.size()]);
						}
					}catch(Exception e){

					}
					populateTabs();
				}
			}else if(message.equals(blindBoxUnlocked)){
				showToast(Server.getBlindBoxMessage());
				// Unlocking swaps the revealed item into the same grid slot: id, name, credits and
				// image come from Server, and isblindbox is cleared, so the cell stops offering
				// "Unlock".
				try{
					friendItems[selectedBling].isblindbox = false;
					friendItems[selectedBling].credits = Server.getBlindBoxItemCredits();
					friendItems[selectedBling].id = Server.getBlindBoxItemId();
					friendItems[selectedBling].paygift_name = Server.getBlindBoxItemName();
					friendItems[selectedBling].img_url = Server.getBlindBoxItemImg();
				}catch(Exception e){

				}
				populateTabs();

			}else if(message.equals(blindBoxesFetched)){
				// Keeps the blind box list. populateTabs still shows only friendsGrid.
				blindBoxItems = Server.getBlindBoxItems();
				populateTabs();

			}else if(message.equals(megaPolisher)){
				showToast(Server.getMessage().message_text);
				// A Mega Polisher purchase reloads the PowerUps tab for the owner, or explains
				// where to activate it otherwise.
				refreshActiveBling();
			}else if(message.length() > 0){
				showToast(message);
			}
			return true;
		}
	});

	public OnClickListener listener = new OnClickListener() {

		public void onClick(View v) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bling);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		userColor = intent.getStringExtra("userColor");
		selectTab = intent.getIntExtra("tab", 0);
		// White is used when no color extra is given. The title is HTML, so a color "FF0000" turns
		// the name plus "'s" red before the word "Bling".
		String temp = userColor;
		if(temp == null || temp.length()==0){
			temp = "FFFFFF";
		}
		((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#"  + temp +"'>" + userName  + "'s </font>" + "Bling"));
		// With no userId extra and a parent activity hosting this screen, the signed-in user's own
		// bling is shown.
		if(userId == null && getParent()!=null){
			userId = Server.getUser().id;	
			((TextView) findViewById(R.id.featureTitle)).setText("My Bling");
		}

		// Viewing one's own bling always titles the screen "My Bling"; if Server.getUser() throws,
		// the same title is used.
		try{
			if(userId!=null && userId.equals(Server.getUser().id)){
				((TextView) findViewById(R.id.featureTitle)).setText("My Bling");
			}
		}catch(Exception e){
			((TextView) findViewById(R.id.featureTitle)).setText("My Bling");
		}
		friendsGrid = (GridView) findViewById(R.id.friendsGrid);
		blindBoxGrid = (RecyclerView) findViewById(R.id.blindBoxGrid);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added when the TabHost is looked up with findViewById
		// rather than hosted by a TabActivity.
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		if(mTabHost.getTabWidget().getTabCount() == 0)
			createTabs();
		// The tab is selected before the listener is attached, so this first selection does not
		// run onTabChanged. The first page comes from the getFriends call at the end of onCreate.
		mTabHost.setCurrentTab(selectTab);
		mTabHost.setOnTabChangedListener(this);
		// Records the tap and its neighbours before acting. Example: tapping position 0 of 3 items
		// leaves leftBlingId empty and selectedLeftBling 0, and sets rightBlingId to item 1's id
		// with selectedRightBling 1.
		friendsGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedUser = friendItems[position];
				selectedBling = position;
				leftBlingId = "";
				rightBlingId = "";
				selectedLeftBling = selectedBling;
				selectedRightBling = selectedBling;
				try{
					if((position-1) >= 0){
						leftBlingId = friendItems[(position-1)].id;
						selectedLeftBling = position-1;
					}
					int pos2 = position+1;
					if(pos2 < friendItems.length){
						rightBlingId = friendItems[pos2].id;
						selectedRightBling = pos2;
					}
				}catch(Exception e){
					leftBlingId = "";
					rightBlingId = "";
					selectedLeftBling = selectedBling;
					selectedRightBling = selectedBling;
				}
				
				// The action comes from the text of the cell's visible activateorpolish label,
				// which the adapter sets: Polish, Like, Activate or Unlock. When the label is
				// hidden, only the owner gets the favorite menu.
				if(((TextView) view.findViewById(R.id.activateorpolish)).getVisibility() == View.VISIBLE){
					if(((TextView) view.findViewById(R.id.activateorpolish)).getText().equals("Polish")){
						// A polish count of "0" offers to buy a Mega Polisher instead of sending
						// the polish request.
						if(!Server.getPolishCount().equals("0")){
							polishBling(friendItems[position].id, leftBlingId, rightBlingId);
						}else{
							buyMegaPolisher();
						}
					}else if(((TextView) view.findViewById(R.id.activateorpolish)).getText().equals("Like")){
						likeBling(friendItems[position].id);
					}else  if(((TextView) view.findViewById(R.id.activateorpolish)).getText().equals("Activate")){
						confirmActivate(position);
					}else  if(((TextView) view.findViewById(R.id.activateorpolish)).getText().equals("Unlock")){
						unlockBlindBox(friendItems[position].id);
					}
				}else if(isOwnBling()){
					showFavorite(position);
				}
			}
		});

		// Requests the next page when scrolling stops with the last row in view. Example: first
		// visible 12, visible count 8 and total 20 give 12 + 8 == 20, so getFriends runs.
		friendsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			int currentFirstVisibleItem;
			int currentVisibleItemCount;
			int totalItemsCount;
			int currentScrollState;

			public void onScrollStateChanged(AbsListView view, int 
					scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemCount;
			}

			private void isScrollCompleted() {
				// Checking only the idle state means one request per settled scroll, not one per
				// scroll frame.
				if (this.currentScrollState == SCROLL_STATE_IDLE) {
					if(this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemsCount){
						if(!isFetching){
							getFriends();
						}
					}
				}
			}
		});

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// A standalone screen gets a back arrow. Inside a parent it gets the reveal icon, which
		// toggles MainActivity's actions panel.
		if(getParent() == null){
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}else{
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mis-clicking prevention, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// When hosted, the tap toggles MainActivity's actions panel between shown and
				// hidden. Standalone, it closes the screen.
				if(getParent()!=null){
					if(MainActivity.viewActionsContentView.isActionsShown()){
						MainActivity.viewActionsContentView.showContent();
					}else{
						MainActivity.viewActionsContentView.showActions();
					}
				}else{
					finish();
				}
			}
		});

		TextView checkProgress = (TextView) findViewById(R.id.checkProgress);
		// Opens BlindBoxActivity for the same user. populateTabs makes this link visible only on
		// the Blind Box tab.
		checkProgress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyBlingActivity.this, BlindBoxActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userName);
				intent.putExtra("userColor", userColor);
				startActivity(intent);
				
			}
		});

		getFriends();
	}  

	/**
	 * Requests the next page of the current tab. It returns at once while a page request is
	 * running, and it shows "No more" instead of a request once an empty page has been seen.
	 */
	public void getFriends(){
		if(isFetching){
			return;
		}
		if(toast!=null){
			toast.cancel();
		}
		if(isEnd){
			showToast("No more " + mTabHost.getCurrentTabTag() + " Bling");
			return;
		}
		progressDialog= ProgressDialog.show(this, "", "Fetching...");
		progressDialog.setCancelable(true);
		isFetching = true;
		// The worker gets its own copies of the generation and the dialog. That way it can tell a
		// tab change happened, and it closes the dialog it opened even if a later request has
		// replaced progressDialog.
		final int generation = fetchGeneration;
		final ProgressDialog fetchDialog = progressDialog;
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					// The guard is set on the main thread before the worker starts. The handler
					// clears it again.
					Server.Requests.getMyBling(tabIds[mTabHost.getCurrentTab()], userId, pgNum);
				}catch(ErrorException e){
					// The server's error HTML becomes the toast text. Posting it also makes
					// handler clear isFetching.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
					return;
				}
				// A tab change while the request ran discards this page and closes its own dialog.
				if(generation != fetchGeneration){
					try{
						fetchDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
					return;
				}
				// The first page replaces the null array; later pages are appended with
				// ArrayUtils.addAll into a new array. Example: 20 items plus a page of 20 gives
				// 40, and pgNum goes from 1 to 2.
				if(friendItems == null)
					friendItems = Server.getMyBlingItems();
				else
					friendItems = ArrayUtils.addAll(friendItems,Server.getMyBlingItems());
				blingCounts = Server.getBlingCounts();
				pgNum = pgNum+1;
				// An empty page sets isEnd and posts noMore. pgNum has already gone up, even for
				// the empty page.
				if(Server.getMyBlingItems().length==0){
					isEnd = true;
					Message message = handler.obtainMessage(1, noMore);
					handler.sendMessage(message); 
				}else{
					isEnd = false;
					Message message=handler.obtainMessage(1, fetched);
					handler.sendMessage(message); 
				}

				try{
					progressDialog.dismiss();
				}catch(IllegalArgumentException iae){
				}
			}
		};
		thread1.start();
	}

	/**
	 * Shows an OK alert, ignoring empty text. After OK, a message containing "removed" on tab 1
	 * clears the list and reloads from page 0.
	 */
	public void showDialog(final String message){
		if(message.length()==0){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if(message.contains("removed") && mTabHost.getCurrentTab() == 1){
					friendItems = null;
					pgNum = 0;
					friendsGrid.setAdapter(null);
					getFriends();
				}
			}
		});

		AlertDialog alert11 = builder.create();
		try{
			alert11.show();
		}catch(Exception e){

		}
	}

	/**
	 * Shows a centered custom toast and keeps it in toast so the next request can cancel it. Empty
	 * text is ignored.
	 */
	public void showToast(String message){
		if(message.length()==0){
			return;
		}
		// Removal text on tab 1, such as a removeFromFamily reply containing "removed", clears the
		// list and reloads from page 0 before the toast appears.
		if(message.contains("removed") && mTabHost.getCurrentTab() == 1){
			friendItems = null;
			pgNum = 0;
			friendsGrid.setAdapter(null);
			getFriends();
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Asks whether to buy a Mega Polisher. Only the positive button sends the purchase through
	 * getMegaPolisher.
	 */
	public void buyMegaPolisher(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("Want to polish more bling?").setCancelable(true);
		builder.setMessage("Get a Mega Polisher bling (20 Credits) to polish more").setCancelable(true);
		builder.setPositiveButton("Get Mega Polisher", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getMegaPolisher();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder.create();
		try{
			alert11.show();
		}catch(Exception e){

		}
	}

	/**
	 * Owner-only menu for an item whose action label is hidden. Entry 0 adds or removes the
	 * favorite depending on the current flag. Entry 1, "Unlock Blind Box", exists only for blind
	 * box items.
	 */
	public void showFavorite(int pos){
		final int position = pos;
		String[] StringItems;
		if(friendItems[position].favorite){
			StringItems = new String[] {"Remove from favorites"};
			if(friendItems[position].isblindbox){
				StringItems = new String[] {"Remove from favorites", "Unlock Blind Box"};
			}
		}else{
			StringItems = new String[] {"Add to favorites"};
			if(friendItems[position].isblindbox){
				StringItems = new String[] {"Add to favorites", "Unlock Blind Box"};
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  android.R.layout.select_dialog_item,StringItems);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0){
					if(friendItems[position].favorite){
						removeFavoriteBling(friendItems[position].id);
					}else{
						addFavoriteBling(friendItems[position].id);
					}
				}else if(item == 1){
					unlockBlindBox(friendItems[position].id);
				}
			}
		});
		AlertDialog alert = builder.create();
		try{
			alert.show();
		}catch(Exception e){

		}
	}


	/**
	 * Scans friendItems from index 0. The first item not "activated" triggers a plain confirm. The
	 * first item sharing the tapped item's paygift_item triggers a replacement warning. Reaching
	 * the end shows nothing. Example: [A activated, B activated] with B tapped gives a match at
	 * i=1 and the warning. [A activated, C pending] gives a plain confirm at i=1.
	 */
	public void confirmActivate(final int position){
		String payGiftId = friendItems[position].paygift_item;
		int i = 0;
		while(true){
			if(i >= friendItems.length){
				return;
			}
			if(!friendItems[i].paygift_status.equals("activated")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
				builder.setTitle("Activate " + friendItems[position].paygift_name + "?").setCancelable(true);
				builder.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activateBling(friendItems[position].id, "");
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert11 = builder.create();
				try{
					alert11.show();
				}catch(Exception e){

				}
				return;
			}
			if(friendItems[i].paygift_item.equals(payGiftId)){
				break;
			}
			i++;
		}

		// The warning names the first matching item found by the loop, at index i.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle(friendItems[i].paygift_name + " is currently active").setCancelable(true);
		builder.setMessage("Activating another " + friendItems[i].paygift_name + " will terminate the active " + friendItems[i].paygift_name + ". Still want to activate?").setCancelable(true);
		builder.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activateBling(friendItems[position].id, "");
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder.create();
		try{
			alert11.show();
		}catch(Exception e){

		}
	}

	/**
	 * Lets the user pick the gender sent with activation: "Women" sends "F" and "Men" sends "M".
	 * Cancel is on the positive button.
	 */
	public void getGenderAndActivate(final String payGiftId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("Make me famous with...").setCancelable(true);
		builder.setNegativeButton("Women", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activateBling(payGiftId, "F");
			}
		});
		builder.setNeutralButton("Men", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activateBling(payGiftId, "M");
			}
		});
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder.create();
		try{
			alert11.show();
		}catch(Exception e){

		}
	}

	/**
	 * Restyles every tab label on each redraw and, once counts exist, adds them as a second line,
	 * for example "Normal\n(12)". It then binds friendItems to the grid and refreshes the polish
	 * count and daily bonus texts.
	 */
	public void populateTabs(){
		float scale = getResources().getDisplayMetrics().density;
		for (int j = 0; j < mTabHost.getTabWidget().getTabCount(); j++) {
			View tabView = mTabHost.getTabWidget().getChildTabViewAt(j);

			// set TextView's layout params and gravity
			if (tabView != null) {

				View view = tabView.findViewById(android.R.id.title);
				if(view instanceof TextView){
					RelativeLayout.LayoutParams tv = (RelativeLayout.LayoutParams) view.getLayoutParams();
					// The -5 dp top margin is converted with the display density; at density 2.0
					// it is -10 px. This needs the title's layout params to be
					// RelativeLayout.LayoutParams.
					tv.setMargins(0, (int)(-5 * scale), 0, 0);
					TextView textView = (TextView) view;
					textView.setLayoutParams(tv);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					textView.setSingleLine(false);
					textView.setTypeface(null, Typeface.BOLD);
					view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
					// j follows the same order as tabs and tabIds, so each label gets the count
					// field for that tab.
					if(blingCounts != null){
						if(j == 0){
							textView.setText(tabs[0] + "\n(" + blingCounts.normal + ")");
						}else if(j == 1){
							textView.setText(tabs[1] + "\n(" + blingCounts.limited + ")");
						}else if(j == 2){
							textView.setText(tabs[2] + "\n(" + blingCounts.active + ")");
						}else if(j == 3){
							textView.setText(tabs[3] + "\n(" + blingCounts.favorite + ")");
						}else if(j == 4){
							textView.setText(tabs[4] + "\n(" + blingCounts.blindbox + ")");
						}else if(j == 5){
							textView.setText(tabs[5] + "\n(" + blingCounts.exotic + ")");
						}else if(j == 6){
							textView.setText(tabs[6] + "\n(" + blingCounts.weekly + ")");
						}else if(j == 7){
							textView.setText(tabs[7] + "\n(" + blingCounts.levelup + ")");
						}else if(j == 8){
							textView.setText(tabs[8] + "\n(" + blingCounts.happyhour + ")");
						}	
					}
				}
			}
		}
		friendsGrid.setVisibility(View.VISIBLE);
		blindBoxGrid.setVisibility(View.GONE);
		// A null adapter, after a reset, gets a new MyBlingAdapter. Otherwise the existing one is
		// refilled with the current array, which may be a new array after appending or removal.
		if(friendsGrid.getAdapter()==null){
			friendsAdapter = new MyBlingAdapter(this, friendItems);
			friendsGrid.setAdapter(friendsAdapter);
		}else{
			((MyBlingAdapter) friendsGrid.getAdapter()).refill(friendItems);
		}
		((TextView) findViewById(R.id.checkProgress)).setVisibility(View.GONE);
		// The blind box progress link appears only on tab 4, Blind Box.
		if(mTabHost.getCurrentTab() ==4){
			((TextView) findViewById(R.id.checkProgress)).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.polishesCount)).setText("Polishes: " + Server.getPolishCount());
		((TextView) findViewById(R.id.myBlingBonus)).setVisibility(View.GONE);
		// The daily bonus line is shown only when Server returns non-empty text.
		if(Server.getMyBlingDailyBonus().length()>0){
			((TextView) findViewById(R.id.myBlingBonus)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.myBlingBonus)).setText(Server.getMyBlingDailyBonus());
		}
	}

	/**
	 * Bumping fetchGeneration makes any page still in flight drop itself. Clearing isFetching lets
	 * the new tab's first page start at once, and removing the adapter makes populateTabs create a
	 * fresh one.
	 */
	public void onTabChanged(String tabId) {
		fetchGeneration++;
		isFetching = false;
		isEnd = false;
		friendItems = null;
		pgNum = 0;
		friendsGrid.setAdapter(null);
		friendsGrid.setVisibility(View.VISIBLE);
		blindBoxGrid.setVisibility(View.GONE);
		getFriends();
	}

	public int getSelectedTab(){
		return mTabHost.getCurrentTab();
	}
	
	/**
	 * True when the shown bling belongs to the signed-in user. Favorite menus and the Mega
	 * Polisher refresh depend on it.
	 */
	public boolean isOwnBling(){
		if(userId.equals(Server.getUser().id)){
			return true;
		}
		return false;
	}

	/**
	 * For the owner, switches to tab 2 (PowerUps) and reloads it. If the tab actually changes,
	 * onTabChanged has already started a fetch, so the getFriends call here returns at the
	 * isFetching guard. If tab 2 was already current, no callback runs and this call loads page 0.
	 */
	public void refreshActiveBling(){
		if(userId.equals(Server.getUser().id)){
			mTabHost.setCurrentTab(2);
			friendItems = null;
			pgNum = 0;
			friendsGrid.setAdapter(null);
			getFriends();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setTitle("Activate Mega Polisher");
			builder.setMessage("Plz activate Mega Polisher from My Bling to get more polishes");
			builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert11 = builder.create();
			try{
				alert11.show();
			}catch(Exception e){

			}
		}
	}

	/**
	 * Adds one tab per label. Every content factory returns the same friendsGrid, so all tabs
	 * share one grid and a tab change only swaps its data. Each tab view is then cut to 66% of its
	 * height; a 96 px tab becomes 63 px after int truncation.
	 */
	public void createTabs(){
		for (int i = 0; i < tabs.length; i++) {
			TabSpec tab = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]).setContent(new TabContentFactory() {
				public View createTabContent(String tag) {
					return  (View) friendsGrid;
				}
			});
			mTabHost.addTab(tab);
		}

		float scale = getResources().getDisplayMetrics().density;
		for (int j = 0; j < mTabHost.getTabWidget().getTabCount(); j++) {
			View tabView = mTabHost.getTabWidget().getChildTabViewAt(j);

			// shrink the tab and set TextView's layout params and gravity
			if (tabView != null) {

				int tabViewHeight = (int) (tabView.getLayoutParams().height * 0.66);
				tabView.getLayoutParams().height = tabViewHeight;

				View view = tabView.findViewById(android.R.id.title);
				if(view instanceof TextView){
					TextView textView = (TextView) view;
					textView.setGravity(Gravity.CENTER);
					textView.setSingleLine(false);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					textView.setTypeface(null, Typeface.BOLD);
					view.getLayoutParams().height =  LayoutParams.MATCH_PARENT;
					view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;					
				}
			}
		}
	}

	/**
	 * Shows the dialog only while the activity is not finishing, then runs the activation on a
	 * worker. activateGender is "" from confirmActivate and "F" or "M" from the gender dialog. On
	 * success it posts activated, and handler reads Server's result for the tapped item.
	 */
	public void activateBling(final String payGiftId, final String activateGender){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Activating...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.activateBling(payGiftId, activateGender);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					// dismiss is guarded by the null and showing checks. IllegalArgumentException
					// is swallowed because dismiss can throw once the dialog's window is no longer
					// attached.
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, activated);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}

	/**
	 * Sends the tapped id with its neighbours' ids, which are empty at a grid edge. On success
	 * handler clears ifpolish on every entry whose id the server lists as polished.
	 */
	public void polishBling(final String payGiftId, final String leftId, final String rightId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Polishing...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.polishBling(payGiftId, leftId, rightId);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;

				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, polished);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}


	/**
	 * Sends the owner's userId with the item id. handler then reads the points earned and the new
	 * like total.
	 */
	public void likeBling(final String payGiftId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.likeBling(userId, payGiftId);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, liked);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}

	/**
	 * Marks the item as a favorite on the server. handler then sets the flag and updates the
	 * favorite count.
	 */
	public void addFavoriteBling(final String payGiftId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Adding to favorites...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.addFavoriteBling(payGiftId);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, addfavorite);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}


	/**
	 * Unfavorites the item on the server. On the Favorite tab handler also removes it from the
	 * grid.
	 */
	public void removeFavoriteBling(final String payGiftId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Removing from favorites...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.removeFavoriteBling(payGiftId);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, removefavorite);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}

	/**
	 * Opens the blind box on the server. handler then rewrites the tapped entry with the revealed
	 * item's fields.
	 */
	public void unlockBlindBox(final String payGiftId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Unlocking Blind Box...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.unlockBlindBox(payGiftId);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, blindBoxUnlocked);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}
	
	/**
	 * Fetches the blind box list for userId. handler stores it in blindBoxItems.
	 */
	public void getBlindBoxes(){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Fetching...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.getBlindBoxes(userId);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, blindBoxesFetched);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}

	/**
	 * Buys the item with the fixed id shown for the signed-in user, Server.getUser().id, not for
	 * userId. handler then reloads the PowerUps tab or shows the activation hint.
	 */
	public void getMegaPolisher(){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Getting Mega Polisher...");
			progressDialog.setCancelable(true);
		}
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.buyBlingItem("2_10007", Server.getUser().id, "", "0");
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, megaPolisher);
				handler.sendMessage(message);

				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}


	/**
	 * Options for selectedUser's sender, meaning the by_user fields. Entries 0 to 3 are always
	 * offered. Entry 4 is "Add to Family" on tab 0 and "Remove from Family" on tab 1, and does not
	 * exist on other tabs.
	 */
	public void showOptions(){
		String[] StringItems;
		if(mTabHost.getCurrentTab() == 0){
			StringItems = new String[] {"View Profile", "Send a Bling", "Send a Gift", "View Photos", "Add to Family"};
		}else if(mTabHost.getCurrentTab() == 1){
			StringItems = new String[] {"View Profile", "Send a Bling", "Send a Gift", "View Photos", "Remove from Family"};
		}else{
			StringItems = new String[] {"View Profile", "Send a Bling", "Send a Gift", "View Photos"};	
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  android.R.layout.select_dialog_item,StringItems);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0){
					Intent intent = new Intent(MyBlingActivity.this,UserProfileActivity.class);
					intent.putExtra("userId", selectedUser.by_user_id);
					intent.putExtra("userName", selectedUser.by_user_name);
					intent.putExtra("userColor", selectedUser.lclass_color);
					intent.putExtra("userImageUrl", selectedUser.img_url);
					startActivity(intent);
				}else if(item == 1){
					// The recipient is stored in Server before the shop starts, so the shop picks
					// it up from there instead of from intent extras.
					RecipientItem recipient = new RecipientItem();
					recipient.user_id = selectedUser.by_user_id;
					recipient.dname = selectedUser.by_user_name;
					recipient.lclass_color = selectedUser.lclass_color;
					recipient.photo_url = selectedUser.img_url;
					Server.setSelectedRecipient(recipient);
					Intent intent = new Intent(MyBlingActivity.this, BlingShopActivity.class);
					startActivity(intent);
				}else if(item == 2){
					RecipientItem recipient = new RecipientItem();
					recipient.user_id = selectedUser.by_user_id;
					recipient.dname = selectedUser.by_user_name;
					recipient.lclass_color = selectedUser.lclass_color;
					recipient.photo_url = selectedUser.img_url;
					Server.setSelectedRecipient(recipient);
					Intent intent = new Intent(MyBlingActivity.this, GiftShopActivity.class);
					startActivity(intent);
				}else if(item == 3){
					Intent intent = new Intent(MyBlingActivity.this,AlbumsActivity.class);
					intent.putExtra("userId", selectedUser.by_user_id);
					intent.putExtra("userName", selectedUser.by_user_name);
					intent.putExtra("userColor", selectedUser.lclass_color);
					intent.putExtra("isSelectOnly", false);
					startActivity(intent);
				}else if(item ==4 && mTabHost.getCurrentTab() == 0){
					addToFamily(selectedUser.by_user_id);
				}else if(item ==4 && mTabHost.getCurrentTab() == 1){
					removeFromFamily(selectedUser.by_user_id);
				}
			}
		});
		AlertDialog alert = builder.create();
		try{
			alert.show();
		}catch(Exception e){

		}
	}


	/**
	 * Unlike the item actions, this shows its dialog without an isFinishing check. On success the
	 * server's message text is posted and shown as a toast.
	 */
	public void addToFamily(final String uid){
		progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Adding to Family...");

		// Send data in separate thread
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.addToFamily(uid);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message =handler.obtainMessage(1, messageString);
					handler.sendMessage(message);  	
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, Server.getMessage().message_text);
				handler.sendMessage(message); 
				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();
	}


	/**
	 * The posted success text reaches showToast; if it contains "removed" while tab 1 is current,
	 * the list reloads from page 0.
	 */
	public void removeFromFamily(final String uid){
		progressDialog= ProgressDialog.show(MyBlingActivity.this, "", "Removing from Family...");

		// Send data in separate thread
		Thread thread1 = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Server.Requests.removeFromFamily(uid);
				}catch(ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message=handler.obtainMessage(1, messageString);
					handler.sendMessage(message); 
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message =handler.obtainMessage(1, messageString);
					handler.sendMessage(message);  	
					if(progressDialog!=null && progressDialog.isShowing()){
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException iae){
						}
					}
					return;
				}
				Message message = handler.obtainMessage(1, Server.getMessage().message_text);
				handler.sendMessage(message); 
				if(progressDialog!=null && progressDialog.isShowing()){
					try{
						progressDialog.dismiss();
					}catch(IllegalArgumentException iae){
					}
				}
			}
		};
		thread1.start();

	}

	/**
	 * Lifecycle hooks below only log, then defer to the framework.
	 */
	protected void onStart() {
		Log.i("MyBlingActivity", "MyBlingActivity onStart");
		super.onStart();
	}

	protected void onStop() {
		Log.i("MyBlingActivity", "MyBlingActivity onStop");
		super.onStop();
	}

	protected void onPause() {
		Log.i("FriendsActivity", "FriendsActivity onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("FriendsActivity", "FriendsActivity onResume");
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onWindowsFocusChanged(boolean hasFocus) {
		Log.i("FriendsActivity", "FriendsActivity onBackPressed " + hasFocus);
	}

	/**
	 * Inside a parent, the first back press reveals the actions panel and a second one, with the
	 * panel showing, closes the screen. Standalone, back closes at once.
	 */
	@Override
	public void onBackPressed() {
		Log.i("FriendsActivity", "FriendsActivity onBackPressed");
		if(getParent()!=null){
			if(MainActivity.viewActionsContentView.isActionsShown()){
				finish();
			}else{
				MainActivity.viewActionsContentView.showActions();	
			}
		}else{
			finish();
		}

	}


	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Any menu item returns to MainActivity, and CLEAR_TOP removes activities stacked above an
	 * existing instance.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning true keeps the menu shown every time it is opened.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * One section for SectionedRecyclerViewAdapter: the header shows title, the rows are blind box
	 * items, and the footer shows the achievements text.
	 */
	private class BlindBoxSection extends StatelessSection {
		String achievements;
		BlindBoxItem[] list;
		Spanned title;
		DisplayImageOptions options;
		protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;

		BlindBoxSection(Spanned title, BlindBoxItem[] list, String achievements) {
			super(new SectionParameters.Builder(R.layout.blindbox_item)
					.headerResourceId(R.layout.blindbox_header)
					.footerResourceId(R.layout.blindbox_footer)
					.build());
			this.title = title;
			this.list = list;
			this.achievements = achievements;
		}

		@Override
		public int getContentItemsTotal() {
			return list.length;
		}

		@Override
		public RecyclerView.ViewHolder getItemViewHolder(View view) {
			return new ItemViewHolder(view);
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ItemViewHolder itemHolder = (ItemViewHolder) holder;

			// A null image becomes an empty string, and a path not starting with "http" gets
			// Server's base domain in front.
			String img = list[position].img;
			if(img == null){
				img = "";
			}else if(!img.startsWith("http")){
				img = Server.getBaseDomain()+img;
			}
			Glide.with(itemHolder.rootView).load(img).into(itemHolder.blingImg);
			// setBackground needs API 16. On newer devices locked items get a faint locked border
			// at 20% alpha, and unlocked items get the unlocked border at full opacity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				itemHolder.blingIconFrame.setBackground(getResources().getDrawable(R.drawable.lockedborder));
				itemHolder.blingIconFrame.setAlpha((float) 0.2);
				if(list[position].unlocked){
					itemHolder.blingIconFrame.setBackground(getResources().getDrawable(R.drawable.unlockedborder));
					itemHolder.blingIconFrame.setAlpha((float) 1.0);
				}
			}

		}

		@Override
		public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
			return new HeaderViewHolder(view);
		}

		@Override
		public RecyclerView.ViewHolder getFooterViewHolder(View view) {
			return new FooterViewHolder(view);
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
			final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
			headerHolder.blindBoxTitle.setText(title);
			headerHolder.blindBoxTitle.setGravity(Gravity.CENTER);
		}

		@Override
		public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
			final FooterViewHolder footerHolder = (FooterViewHolder) holder;
			footerHolder.blindBoxAchievements.setText(achievements);
		}
	}

	/**
	 * Caches the root view, used by Glide, and the image and frame views, so binding does not look
	 * them up again.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {
		private final View rootView;
		private final ImageView blingImg;
		private final FrameLayout blingIconFrame;
		ItemViewHolder(View view) {
			super(view);
			rootView = view;
			blingImg = (ImageView) view.findViewById(R.id.blingImg);
			blingIconFrame = (FrameLayout) view.findViewById(R.id.blingIconFrame);
		}
	}

	/**
	 * Holds the centered title view for a section header.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {
		private final TextView blindBoxTitle;
		HeaderViewHolder(View view) {
			super(view);
			blindBoxTitle = (TextView) view.findViewById(R.id.blindBoxTitle);
			blindBoxTitle.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Holds the achievements text view for a section footer.
	 */
	private class FooterViewHolder extends RecyclerView.ViewHolder {
		private final TextView blindBoxAchievements;
		FooterViewHolder(View view) {
			super(view);
			blindBoxAchievements = (TextView) view.findViewById(R.id.blindBoxAchievements);
		}
	}

}
