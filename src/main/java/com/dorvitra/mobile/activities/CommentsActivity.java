/*
 * Shows the comments on a photo or a blast, chosen by the intent extras, and lets the user page
 * through, post and delete them. Each network action runs on its own thread, calls
 * Server.Requests, then reads the results from Server's static getters. The thread reports back by
 * sending a string to handler, which updates the list on the main thread. The threads and the
 * handler share commentItems, pgNum, isFetching, isEnd and selectedComment. Photo comments load a
 * page at a time as the list is scrolled to its end, while blast comments are fetched in a single
 * call.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.CommentItem;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class CommentsActivity extends Activity{
	/**
	 * Holds every comment loaded so far. getComments appends pages to it, postComment replaces it
	 * and removeComment drops one entry; the adapters read it by position.
	 */
	private CommentItem[] commentItems;
	private TabHost mTabHost;
	private ProgressDialog progressDialog;
	private Dialog mDialog;
	private Toast toast;
    DisplayImageOptions options;
	Button postBtn;
	EditText editText;
	private String messageString = "";
	private String userId = "";
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	String photoId = "";
	String selectedItemId;
	String selectedItemName;
	String blastId = "";
	String type = "";
	CommentsAdapter commentsAdapter;
	/**
	 * Holds the next photo-comment page to request. It starts at 0 and rises by one after each
	 * successful fetch.
	 */
	int pgNum = 0;
	/**
	 * These strings are the message bodies that handler compares against. Any other non-empty body
	 * is treated as text to show in a dialog.
	 */
	final String commentsFetched = "Comments Fetched";
	final String commentPosted = "Comment Posted";
	final String photoCommentDeleted = "Photo Comments Deleted";
	final String noMore = "No more";
	/**
	 * isFetching blocks a second scroll-triggered fetch while one is running. isEnd becomes true
	 * once a page comes back empty, and then stops scroll fetches for good.
	 */
	boolean isFetching = false;
	boolean isEnd = false;
	/**
	 * Holds the time of the last accepted post, shared by the Enter key and the post button so
	 * that both honour the same 1000 ms gap.
	 */
	private long mLastClickTime = 0;
	/**
	 * Holds the list position passed to deleteComment, which removeComment uses once the server
	 * confirms the delete.
	 */
	int selectedComment;

	/**
	 * Created on the main thread, so handleMessage runs there even when the message comes from a
	 * worker thread. isFetching is cleared on every message, errors included, so a failed page can
	 * be retried by scrolling again.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			isFetching = false;
			String obj = (String) msg.obj;
			if(obj.equals(commentsFetched)){
				populateTabs();
			} else if(obj.equals(noMore)){
				showToast("No more Comments");
			} else if(obj.equals(photoCommentDeleted)){
				// The comment is removed from the local array only when the server reports "1".
				// The server's message is toasted whether or not that happens.
				if(Server.getPhotoCommentDeleted() != null && Server.getPhotoCommentDeleted().equals("1")){
					removeComment();
				}
				showToast(Server.getMessage().message_text);
			} else if(obj.equals(commentPosted)){
				populateTabs();
			} else if(obj.length() > 0) {
				showDialog(obj);
			}
			// Runs after every message. It clears the input box and turns the post button back to
			// white from the yellow set on click.
			editText = ((EditText) findViewById(R.id.commentTxt));
			editText.setText("");
			
			postBtn = (Button) findViewById(R.id.postComment);
			postBtn.setTextColor(Color.WHITE);
		}
	};
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_layout);
        userId = getIntent().getStringExtra("userId");
    	imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    	Bundle extras = getIntent().getExtras();
    	// photoId and blastId are set to "" when absent, so the later length checks choose the
    	// photo or blast path without null checks.
    	type = extras.getString("type");
    	photoId = extras.getString("photoId");
    	if(photoId == null){
    		photoId = "";
    	}
    	blastId = extras.getString("blastId");
    	if(blastId == null){
    		blastId = "";
    	}
        pgNum = 0;
    	isEnd = false;
    	isFetching = false;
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
		// Starting the fetch before list is assigned still works. The worker's result reaches
		// populateTabs through the main-thread queue, so it cannot run until onCreate has
		// returned.
		getComments();
		list = (ListView) findViewById(R.id.list);
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			private int currentFirstVisibleItem;
			private int currentVisibleItemCount;
			private int currentScrollState;
			private int totalItemsCount;
			
			private void isScrollCompleted() {
				// Loads the next page only when scrolling has stopped, the last row is visible, no
				// fetch is running and the end has not been reached. For example, first visible 10
				// plus 8 visible rows equals a total of 18, so it fires.
				if (this.currentScrollState == SCROLL_STATE_IDLE && this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemsCount && isFetching == false && isEnd == false) {
					// Only photo comments are paged, since blast comments are fetched whole in a
					// single call.
					if(photoId != null && photoId.length() > 0){
						getComments();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemsCount) {
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemsCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}
		
		});
		editText = ((EditText) findViewById(R.id.commentTxt));
		editText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // 66 is the Enter key code. Only its key-down event posts, within the same 1000 ms
		        // threshold as the post button; the key-up event is consumed without posting.
		        if (keyCode == 66) {
		            if (event.getAction() == KeyEvent.ACTION_DOWN && SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
		                mLastClickTime = SystemClock.elapsedRealtime();
		                // Perform action on key press
		                postComment();
		            }
		            return true;
		        }
			return false;
		    }
		});
		// This local button shadows the field of the same name. Its yellow text marks a post in
		// progress until handler resets it.
		final Button postBtn = (Button) findViewById(R.id.postComment);
		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mis-clicking prevention, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				postBtn.setTextColor(Color.YELLOW);
				postComment();
			}
		});
    }
        public void getComments(){
        // The dialog is cancelable, so the user can dismiss it while the thread keeps running. The
        // result still arrives later through handler.
        progressDialog = ProgressDialog.show(this, "", "Fetching Comments...");
        progressDialog.setCancelable(true);
        Thread thread = new Thread(){
            public void run(){
                try{
                	isFetching = true;
                	if(photoId != null && photoId.length() > 0){
                		// Photo comments are requested by page number, while blast comments take
                		// no page.
                		Server.Requests.getPhotoComments(userId, photoId, pgNum);
                	} else {
                		Server.Requests.getBlastComments(blastId);
                	}
                }catch(Server.Requests.ErrorException e){
                      System.out.println(e.response.html);
                      // The server's error HTML matches none of the constants, so handler shows it
                      // in a dialog. Dismissing is wrapped because the window may already be gone.
                      messageString = e.response.html;
                      Message msg = handler.obtainMessage(1, messageString);
                      handler.sendMessage(msg);
                      try{
                              progressDialog.dismiss();
                      }catch(IllegalArgumentException e1){}
                      return;
                }catch(Exception e){
                      FirebaseCrash.report(e);
                      Log.d("PhotosException", e.toString());
                      messageString = e.toString();
                      // Overwrites the exception text with the generic resource string, so the raw
                      // error only reaches the log and the crash report.
                      messageString = getString(R.string.something_wrong);
                      Message msg = handler.obtainMessage(1, messageString);
                      handler.sendMessage(msg);
                      try{
                              progressDialog.dismiss();
                      }catch(IllegalArgumentException e1){}
                      return;
                }
                // The first page is taken as is and later pages are appended. For example, 20 held
                // plus 20 fetched gives 40, so earlier positions stay valid.
                if(commentItems == null){
                	commentItems = Server.getCommentItems();
                } else {
                	commentItems = ArrayUtils.addAll(commentItems, Server.getCommentItems());
                }
                Message msg;
                // The page number advances even when the page is empty. An empty result sets isEnd
                // and sends the "No more" toast instead of a refresh.
                pgNum++;
                if(Server.getCommentItems().length == 0){
                	msg = handler.obtainMessage(1, noMore);
                	isEnd = true;
                } else {
                	msg = handler.obtainMessage(1, commentsFetched);
                }
                handler.sendMessage(msg);
                try{
                    progressDialog.dismiss();
                }catch(IllegalArgumentException e1){}
          }
	};
	thread.start();
}
    public void removeComment(){
    	try{
    	    // The items are copied into an ArrayList because the list from Arrays.asList is
    	    // fixed-size and cannot remove. Any failure, such as a stale index, still refreshes
    	    // the view.
    	    List<CommentItem> list = new ArrayList<CommentItem>(Arrays.asList(commentItems));
    	    list.remove(selectedComment);
    	    commentItems = list.toArray(new CommentItem[list.size()]);
    	    populateTabs();
    	} catch(Exception e){
    		populateTabs();
    	}
    }
    public void populateTabs(){
		// The adapter is built on the first result only. Later results go through refill, so the
		// list keeps its adapter.
		if(list.getAdapter() == null){
			commentsAdapter = new CommentsAdapter(this, commentItems);
			list.setAdapter(commentsAdapter);
		} else {
			((CommentsAdapter) list.getAdapter()).refill(commentItems);
		}
	}
	public void showToast(String toastString){
    	// An empty string shows nothing, which lets callers pass server messages through without
    	// checking them.
    	if(toastString.length() ==0){
    		return;
    	}
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

    	TextView text = (TextView) layout.findViewById(R.id.texttoast);
    	text.setText(toastString);

    	toast = new Toast(getBaseContext());
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.setView(layout);
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.show();
    }
	public void postComment(){
        progressDialog = ProgressDialog.show(this, "", "Posting your comment...");
        progressDialog.setCancelable(true);
        Thread thread = new Thread(){
            public void run(){
                try{
                	// A photo comment is posted with userId as the first argument, and a blast
                	// comment with blastId. The input text is read on the worker thread at send
                	// time.
                	if(type.equals("photo")){
                		Server.Requests.addComment(userId, photoId, editText.getText().toString(), type);
                	} else if(type.equals("blast")){
                		Server.Requests.addComment(blastId, photoId, editText.getText().toString(), type);
                	}
                }catch(Server.Requests.ErrorException e){
                      System.out.println(e.response.html);
                      messageString = e.response.html;
                      Message msg = handler.obtainMessage(1, messageString);
                      handler.sendMessage(msg);
                      try{
                              progressDialog.dismiss();
                      }catch(IllegalArgumentException e1){}
                      return;
                }catch(Exception e){
                      FirebaseCrash.report(e);
                      Log.d("PhotosException", e.toString());
                      messageString = e.toString();
                      messageString = getString(R.string.something_wrong);
                      Message msg = handler.obtainMessage(1, messageString);
                      handler.sendMessage(msg);
                      try{
                              progressDialog.dismiss();
                      }catch(IllegalArgumentException e1){}
                      return;
                }
                // After a post, the array is replaced with whatever Server now holds rather than
                // appended to, and pgNum is left unchanged.
                commentItems = Server.getCommentItems();
                Message msg = handler.obtainMessage(1, commentPosted);
                handler.sendMessage(msg);
                try{
                    progressDialog.dismiss();
                }catch(IllegalArgumentException e1){}
          }
	};
	thread.start();
}
   	/**
   	 * Reads the activity's commentItems field directly, so each redraw shows the current array
   	 * without a refill. getItem and getItemId return the position itself.
   	 */
   	class ItemAdapter extends BaseAdapter{
			private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        public int getCount() {
				if(commentItems == null){
					return 0;
				}
            return commentItems.length;
	    }

        public Object getItem(int item) {
            return item;
        }

	    public long getItemId(int id) {
            return id;
        }

	    //create a new View for each item referenced by the Adapter
        public View getView(int position, View mconvertView, ViewGroup parent) {
		    View convertView = mconvertView;
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given. The holder caches the child
            // lookups in the row's tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comment_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.commenterName);
                holder.time = (TextView) convertView.findViewById(R.id.commentTime);
                holder.comment = (TextView) convertView.findViewById(R.id.commentDesc);
                holder.image = (ImageView) convertView.findViewById(R.id.commenterImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(commentItems[position].from_dname);
            String color = commentItems[position].from_lclass_color;
            // The colour is stored as hex without a leading '#'. A null falls back to white, so
            // "FF0000" becomes "#FF0000".
            if(color == null){
            	color = "FFFFFF";
            }
            holder.name.setTextColor(Color.parseColor("#" + color));
            holder.time.setText(commentItems[position].formatted_timestamp);
            String url = commentItems[position].from_photo_url;
        	// Paths that do not start with "http" are treated as relative and prefixed with the
        	// fixed media host. Both http and https URLs pass through unchanged.
        	if(!url.startsWith("http")){
        		url = "https://media.example" + url;
        	}
			imageLoader.displayImage(url, holder.image, options, animateFirstListener);
            // The comment text is rendered as HTML, so markup from the server shows as formatted
            // text.
            holder.comment.setText(Html.fromHtml(commentItems[position].comment));
            return convertView;
        }
		private class ViewHolder {
            TextView name;
            TextView time;
            public TextView comment;
            public ImageView image;
        }
    }
		
	/**
	 * Stores the position first so removeComment knows which row to drop. The progress dialog is
	 * skipped when the activity is finishing, which is why every dismiss below checks for null and
	 * isShowing.
	 */
	public void deleteComment(final String photoCommentId, final String commentPhotoId, final String hashCode, int position){
		selectedComment = position;
		if(!CommentsActivity.this.isFinishing()){
	        if(toast != null){
	        	toast.cancel();
	        }
	        progressDialog = ProgressDialog.show(CommentsActivity.this, "", "Deleting comment...");
	        progressDialog.setCancelable(true);
		}
        Thread thread = new Thread(){
            public void run(){
                try
                {
                	// The photo path needs the comment id, the photo id and the hash code. Any
                	// other type, null included, deletes a blast comment by its id alone.
                	if(type != null && type.equals("photo")){
                		Server.Requests.deletePhotoComment(photoCommentId, commentPhotoId, hashCode);
                	} else {
                		Server.Requests.deleteBlastComment(photoCommentId);
                	}
                }catch(Server.Requests.ErrorException e)
                {
                      System.out.println(e.response.html);
                      messageString = e.response.html;
                      Message msg = handler.obtainMessage(1, messageString);
                      handler.sendMessage(msg);
                      try{
                      	if(progressDialog != null && progressDialog.isShowing()){
                              progressDialog.dismiss();
                      	}
                      }catch(IllegalArgumentException e1){}
                      return;
                }catch(Exception e)
                {
                      FirebaseCrash.report(e);
                      Log.d("MembersException", e.toString());
                      messageString = e.toString();
                      messageString = getString(R.string.something_wrong);
                      Message msg = handler.obtainMessage(1, messageString);
                      handler.sendMessage(msg);
                      try{
                      	if(progressDialog != null && progressDialog.isShowing()){
                              progressDialog.dismiss();
                      	}
                      }catch(IllegalArgumentException e1){}
                      return;
                }
                Message msg = handler.obtainMessage(1, photoCommentDeleted);
                handler.sendMessage(msg);
                try{
                	if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                	}
                }catch(IllegalArgumentException e1){}
	          }
		};
		thread.start();
	}

    /**
     * An empty message produces no dialog, and any failure to show the dialog is ignored.
     */
    public void showDialog(String message){
    	if(message.length() == 0){
    		return;
    	}
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK),
                          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                        dialog.cancel();
                }
        });
        AlertDialog alert = builder.create();
        try{
        	alert.show();
        }catch(Exception e)
        {
        }
}
    public void onBackPressed() {
    	// Clearing the shared set makes images fade in again the next time this screen opens.
    	AnimateFirstDisplayListener.displayedImages.clear();
    	super.onBackPressed();
	}
    @Override
	protected void onStart() {
		Log.i("CommentsActivity", "CommentsActivity onStart");
		super.onStart();

	}

	@Override
	protected void onStop() {
		Log.i("CommentsActivity", "CommentsActivity onStop");
		super.onStop();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item returns to MainActivity and clears the activities stacked above it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The set is static, so it is shared by every instance of this screen and every row. It is
		 * synchronized because image loader callbacks add to it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first successful load of a URI fades in over 500 ms, while later loads of
				// the same URI set the bitmap at once. Failed loads return a null bitmap and are
				// not recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}
	/**
	 * Assigned in onCreate and read by populateTabs to find or create the adapter.
	 */
	public ListView list;
	ListView listView;
}
