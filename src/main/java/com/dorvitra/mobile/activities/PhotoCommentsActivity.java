package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.PhotoCommentItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoCommentsActivity extends Activity 
{
    public PhotoCommentsAdapter adapter;
    public ArrayList<LazyAdapter> adapters; 
    private Dialog mDialog;
    private TabHost mTabHost;
    private ProgressDialog progressDialog;
    public ListView listView;
    String selectedItemName, selectedItemId;
    private int selectedComment;
    private PhotoCommentItem[] photoCommentItems;
    private AlertFilterItem[] filters;
    private AlertItem[] filteredItems;
    Toast toast;
    private String messageString = "";
    final String photoCommentsFetched = "Photo Comments Fetched";
    final String photoCommentDeleted = "Photo Comments Deleted";
    final String allPhotoCommentsRead = "All Photo Comments Read";
    final String photoCommentRead = "Photo Comments Read";
    final String fuMarriageCancelled = "fuMarriage Cancelled";
    final String fuEngagementCalledOff = "fuEngagement Called Off";
    final String fuMarried = "fuMarried";
    final String fuDivorced = "fuDivorced";
    final String blingSent = "Bling Sent";
    String tabs [] = {"Proposing to me", "I've proposed to"};
    String tabIds [] = {"to", "from"};
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;
	public int selectedTab;
	public String userId = "", partnerId = "";
	public ArrayList<BlingAdapter> blingAdapters;
	public BlingAdapter blingAdapter;
	public GridView blingGrid;
	public ProposalItem partnerItem;
	private long mLastClickTime = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.photocomments);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Display options for image loading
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
    	
    	getIntent();
    	
    	TextView titleTextView = (TextView)findViewById(R.id.featureTitle);
    	titleTextView.setText("Photo Comments");
    	ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
    	// Inside a parent the button reveals the side panel. When standalone it acts as a back
    	// button.
    	if (getParent() == null) {
    		showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
    	} else {
    		showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
    	}
    	showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
    	showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		// mis-clicking prevention, using threshold of 1000 ms
        		 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
        	            return;
        	     }
        	     mLastClickTime = SystemClock.elapsedRealtime();
        	     // When hosted inside a parent activity, the button toggles the shared actions
        	     // panel instead of closing this screen.
        	     if (getParent() != null) {
        	    	 if (MainActivity.viewActionsContentView.isActionsShown()){
        		    	 MainActivity.viewActionsContentView.showContent();
        		     } else {
        		    	 MainActivity.viewActionsContentView.showActions();
        		     }
        	     } else {
        	    	 finish();
        	     }
            }
    	});
		
		listView = (ListView)findViewById(android.R.id.list);
		// Blocking descendant focus keeps child views in each row from taking focus away from the
		// row itself.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
	    
	    Button markAllRead = (Button) findViewById(R.id.markAllRead);
    	markAllRead.setOnTouchListener(new ButtonOnTouch(markAllRead));
    	markAllRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// mis-clicking prevention, using threshold of 1000 ms
       		 	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
       		 	    return;
       		 	mLastClickTime = SystemClock.elapsedRealtime();

            	markAllPhotoCommentsRead();
            }
        });
    	
    	 
    	// The fetch runs on a background thread. The list is filled later, when the handler
    	// receives photoCommentsFetched.
    	getPhotoComments();
        
    }
	
    /**
     * Every message carries its payload as a String in msg.obj, and the branch is chosen by
     * comparing it with the status constants above. Any other non-empty text, such as server error
     * HTML, a generic error string, or statuses with no branch of their own like fuMarried or
     * fuDivorced, is shown as a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	String text = (String)msg.obj;
        	if (text.equals(photoCommentsFetched)) { 
            	populateTabs();
        	} else if (text.equals(photoCommentDeleted)) { 
            	// The list is only changed when the server reports "1". The server message is
            	// shown either way.
            	if (Server.getPhotoCommentDeleted() != null && Server.getPhotoCommentDeleted().equals("1")){
            		removeComment();
            	}
            	showToast(Server.getMessage().message_text);
        	} else if (text.equals(photoCommentRead)) { 
            	if (Server.getPhotoCommentRead() != null && Server.getPhotoCommentRead().equals("1")){
            		removeComment();
            	}
            	showToast(Server.getMessage().message_text);
        	} else if (text.equals(allPhotoCommentsRead)) { 
            	populateTabs();
        	} else if (text.length() > 0){
	            showToast(text);
	        }
        }
    };
    
    /**
     * Drops the entry at selectedComment. markAsRead and deleteComment set that index before
     * starting their request, so it must still match the array position when the reply arrives. If
     * the removal throws, for example on a stale index or a null array, the list is still redrawn
     * from the unchanged array.
     */
    public void removeComment(){
    	try {
    		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
    		// remove(int) is called.
    		List<PhotoCommentItem> updatedList = new ArrayList<PhotoCommentItem>(Arrays.asList(photoCommentItems));
    		updatedList.remove(selectedComment);
    		photoCommentItems = new PhotoCommentItem[updatedList.size()];
    		photoCommentItems = updatedList.toArray(photoCommentItems);
    		populateTabs();
    	} catch (Exception e){
    		populateTabs();
    	}
    }
    

    public void showFilter(){
        filters = Server.getAlertFilterItems();
        // Without any filters, a notice dialog is shown instead of the filter list.
        if (filters != null && filters.length > 0){
        	final String [] items = new String [filters.length];
        	for (int i=0; i < filters.length; i++) {
        		items[i] = filters[i].title;
        	}
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
            builder.setTitle("Filters");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	TextView titleTextView = (TextView) findViewById(R.id.featureTitle);
                	// The title becomes "My Alerts" with the chosen filter name on a second line
                	// in yellow.
                	titleTextView.setText(Html.fromHtml("My Alerts"
                			+"<br><font color=yellow>"+items[item]+"</font>"));
                	showFilteredItems(filters[item].type);
                }
            });
            AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception e) {
            	
            }
        } else {
       	 	AlertDialog.Builder builder  = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        	builder.setTitle("");
        	builder.setMessage("No filters available.");
			builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
        	AlertDialog alertDialog = builder.create();
        	try {
        		alertDialog.show();
        	} catch (Exception e) {
            	
            }
        }
    }
    
    /**
     * Cancels any visible toast, shows a progress dialog, and fetches unread comments off the main
     * thread. Each exit path posts exactly one message to the handler and then dismisses the
     * dialog.
     */
    public void getPhotoComments() {
    	if (toast != null) toast.cancel();
		progressDialog = ProgressDialog.show(this, "", "Fetching Photo Comments...");
		new Thread() {
	        public void run() {
	            try {
	            	Server.Requests.getUnreadPhotoComments();
	            } catch (Server.Requests.ErrorException e) {
	                // The server's error body is posted as the message text, so the handler shows
	                // it as a toast.
	                System.out.println(e.response.html);
		            messageString = e.response.html;
		            Message msg = handler.obtainMessage(1, messageString);
		            handler.sendMessage(msg);
	            	try {
	            		// dismiss can throw IllegalArgumentException once the dialog's window has
	            		// gone, for example after the activity is closed.
	            		progressDialog.dismiss();
	            	} catch (java.lang.IllegalArgumentException e1) {
				   		// Do nothing.
				   	}
	            	return;
	            } catch (Exception e) {
					FirebaseCrash.report(e);
	            	Log.d("BlingException", e.toString());
	                messageString = e.toString();
	                // The exception text is replaced by a generic user-facing string. Only the
	                // crash report keeps the details.
	                messageString = getString(R.string.something_wrong);
	            	Message msg = handler.obtainMessage(1, messageString);
		            handler.sendMessage(msg);
	            	try {
	            		progressDialog.dismiss();
	            	} catch (java.lang.IllegalArgumentException e1) {
				   		// Do nothing.
				   	}
	            	return;
	            }
	            // The array is assigned on the worker thread. It is only read on the main thread
	            // after the message below is handled.
	            photoCommentItems = Server.getPhotoCommentItems();
	            Message msg = handler.obtainMessage(1, photoCommentsFetched);
	            handler.sendMessage(msg);
	        	try {
	        		progressDialog.dismiss();
	        	} catch (java.lang.IllegalArgumentException e) {
			   		// Do nothing.
			   	}
	        }
	    }.start();
	}
    
    public void showDialog(String message) {
    	// An empty message shows nothing.
    	if (message.length() == 0) return;
   	 	AlertDialog.Builder builder  = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setTitle("");
    	builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
    	AlertDialog alertDialog = builder.create();
    	try {
    		alertDialog.show();
    	} catch (Exception e){
    		
    	}
    }
    
    /**
     * Empty messages are ignored. Text longer than 50 characters stays on screen for the long
     * duration, so a 51-character error uses LENGTH_LONG.
     */
    public void showToast(String message) {
		if (message.length() == 0)
			return;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));
		// set a message
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		// The reference is kept so that the next request can cancel this toast before showing its
		// progress dialog.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		if (message.length() > 50) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
    /**
     * The adapter is created on the first call. Later calls refill that same adapter, so the list
     * keeps its instance. A null or empty array shows the "No photo comments available" text
     * instead of the list.
     */
    public void populateTabs(){
    	if (listView.getAdapter() == null) {
	    	adapter = new PhotoCommentsAdapter(this, photoCommentItems);
	    	listView.setAdapter(adapter);
	    } else {
	    	((PhotoCommentsAdapter) listView.getAdapter()).refill(photoCommentItems);
	    }
    	if (photoCommentItems == null || photoCommentItems.length == 0){
     	   ((TextView)findViewById(android.R.id.empty)).setText("No photo comments available");
     	   ((TextView)findViewById(android.R.id.empty)).setVisibility(View.VISIBLE);
        } else {
        	((TextView)findViewById(android.R.id.empty)).setText("");
        	((TextView)findViewById(android.R.id.empty)).setVisibility(View.GONE);
        }
    }

    /**
     * Records the row index for removeComment, then asks the server to mark the comment read. The
     * comment is identified by fromId and checksum joined with a colon, for example "42:ab12".
     */
    public void markAsRead(final String fromId, final String checksum, int selectedComment) {
		this.selectedComment = selectedComment;
		// No progress dialog is shown while finishing. The worker thread therefore checks for null
		// and isShowing before dismissing.
		if (!this.isFinishing()) {
			if (toast != null) toast.cancel();
			progressDialog = ProgressDialog.show(PhotoCommentsActivity.this, "",
					"Marking as read...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
    			try {
    				Server.Requests.markPhotoCommentRead(fromId + ":" + checksum);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, photoCommentRead);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}.start();
	}

    /**
     * On success the full list is re-read from Server before the redraw, unlike the single-item
     * calls, which edit the local array.
     */
    public void markAllPhotoCommentsRead() {
		if (!this.isFinishing()) {
			if (toast != null) toast.cancel();
			progressDialog = ProgressDialog.show(PhotoCommentsActivity.this, "",
					"Marking all read...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
    			try {
    				Server.Requests.markAllPhotoCommentsRead();
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				}
				photoCommentItems = Server.getPhotoCommentItems();
				Message msg = handler.obtainMessage(1, allPhotoCommentsRead);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}.start();
	}

    /**
     * Works like markAsRead, but the row is removed only when the server's deleted flag is "1".
     */
    public void deleteComment(final String commentId, final String ownerId, final String checkSum, int selectedComment) {
		this.selectedComment = selectedComment;
		if (!this.isFinishing()) {
			if (toast != null) toast.cancel();
			progressDialog = ProgressDialog.show(PhotoCommentsActivity.this, "",
					"Deleting comment...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
    			try {
    				Server.Requests.deletePhotoComment(commentId, ownerId, checkSum);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, photoCommentDeleted);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}.start();
	}

    /**
     * Success posts fuMarriageCancelled. The handler has no branch for it, so the text itself
     * appears as a toast.
     */
    public void cancelfuMarriage(final String partnerUserId) {
		if (!this.isFinishing()) {
			if (toast != null) toast.cancel();
			progressDialog = ProgressDialog.show(PhotoCommentsActivity.this, "",
					"Cancelling fuMarriage proposal...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
    			try {
    				Server.Requests.cancelfuMarriage(partnerUserId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, fuMarriageCancelled);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}.start();
	}

    /**
     * In this dialog "No" is on the positive button and "Yes" is on the negative one. Only the
     * negative button starts the call-off request.
     */
    public void callOfffuEngagementConfirm(final String partnerUserId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sure you wanna call off your fuEngagement?");
		builder.setPositiveButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							// Do nothing.
						}
					}
				});
		builder.setNegativeButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
						callOfffuEngagement(partnerUserId);
						try {
							dialog.dismiss();
						} catch (Exception e) {
							// Do nothing.
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
			// Do nothing.
		}

	}

    public void callOfffuEngagement(final String partnerUserId) {
		if (!this.isFinishing()) {
			if (toast != null) toast.cancel();
			progressDialog = ProgressDialog.show(PhotoCommentsActivity.this, "",
					"Calling off fuEngagement...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
    			try {
    				Server.Requests.callOfffuEngagement(partnerUserId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, fuEngagementCalledOff);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}.start();
	}

	/**
	 * Both counts start at 0. If parsing either value fails, the check 0 < 0 is false and the
	 * purchase confirmation opens. Example: credits "30" and cost "50" give 30 < 50, which leads
	 * to the get-credits prompt.
	 */
	public void checkCredits() {
		int creditsAvailable = 0, creditsNeeded = 0;
		try {
			int credits = Integer.parseInt(Server.getUser().credits);
			creditsNeeded = Integer.parseInt(partnerItem.cost);
			creditsAvailable = credits;
		} catch (Exception e) {
			// Do nothing.
		}
		if (creditsAvailable < creditsNeeded) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("You don't have enough (" + partnerItem.cost + ") Credits to fuMarry.");
			builder.setMessage("Would you like to get Credits?");
			builder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								// Do nothing.
							}
						}
					});
			builder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The purchase page receives the current user's id as the recipient.
							// Both branches leave it set to that id.
							String recipientId = Server.getUser().id;
							if (Server.getUser().id.equals(Server.getRecipientId()) || recipientId.equals("")) {
								recipientId = Server.getUser().id;
							}
							WebFeatureItem webFeatureItem = new WebFeatureItem();
							webFeatureItem.title = "Get Credits";
							webFeatureItem.dest = "https://store.example/mobile/purchase_android.php?recipient=" + recipientId;
							// Passed to WebViewActivity through Server rather than through the
							// intent extras.
							webFeatureItem.id = 2000;
							Server.setWebFeatureItem(webFeatureItem);
							Intent intent = new Intent(PhotoCommentsActivity.this, WebViewActivity.class);
							startActivity(intent);
							try {
								dialog.dismiss();
							} catch (Exception e) {
								// Do nothing.
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			try {
				alertDialog.show();
			} catch (Exception e) {
				// Do nothing.
			}
		} else {
			buyfuMarriageConfirm();
		}
	}

	/**
	 * "Yes" is on the negative button and triggers buyfuMarriage, which uses the userId and
	 * partnerId fields. Those fields must be set before this dialog appears.
	 */
	public void buyfuMarriageConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Buy fuMarriage for " + partnerItem.cost + " Credits?");
		builder.setMessage("You and your partner will get a free fuBling, gift & 10% bonus of each others points");
		builder.setPositiveButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							// Do nothing.
						}
					}
				});
		builder.setNegativeButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
						buyfuMarriage();
						try {
							dialog.dismiss();
						} catch (Exception e) {
							// Do nothing.
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
			// Do nothing.
		}

	}

    /**
     * Success posts fuMarried, which the handler shows as toast text.
     */
    public void buyfuMarriage() {
		if (!this.isFinishing()) {
			if (toast != null) toast.cancel();
			progressDialog = ProgressDialog.show(PhotoCommentsActivity.this, "",
					"Buying fuMarriage...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
    			try {
    				Server.Requests.buyfuMarriage(userId, partnerId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, fuMarried);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}.start();
	}

    /**
     * This method takes the two ids as parameters and does not use the userId field.
     */
    public void getfuDivorcedConfirm(final String userId, final String partnerUserId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sure you wanna get fuDivorced?");
		builder.setPositiveButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							// Do nothing.
						}
					}
				});
		builder.setNegativeButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
						getfuDivorced(userId, partnerUserId);
						try {
							dialog.dismiss();
						} catch (Exception e) {
							// Do nothing.
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
			// Do nothing.
		}

	}

    public void getfuDivorced(final String userId, final String partnerUserId) {
		if (!this.isFinishing()) {
			if (toast != null) toast.cancel();
			progressDialog = ProgressDialog.show(PhotoCommentsActivity.this, "",
					"fuDivorcing...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
    			try {
    				Server.Requests.getfuDivorced(userId, partnerUserId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Do nothing.
						}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, fuDivorced);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}.start();
	}


    
    private void showAlertDialogBox(String title, String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(PhotoCommentsActivity.this, R.style.MyAlertDialogStyle);
    	builder.setTitle(title);
    	builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
    	AlertDialog alertDialog = builder.create();
    	try {
    		alertDialog.show();
    	} catch (Exception e) {
			// Do nothing.
		}
    }
    
    /**
     * Inflates the shared tab layout with a fixed text size of 16.
     */
    private static View createTabTextView(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);
        return view;
    }
    
    public void adjustHeights() {
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
	    // Detaching the adapter lets the list drop its references to the row views and the adapter
	    // before the activity is destroyed.
	    if (listView != null) {
	    	listView.setAdapter(null);
	    }
		super.onDestroy();

	}
    
    public View.OnClickListener                     listener = new View.OnClickListener() {
        public void onClick(View view) {
			
        }
    };
	
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Id 20 shows the last stored messageString. Id 10 builds a bling purchase question from
		// selectedItemName and the recipient name on screen. Any other id clears mDialog.
		switch (id) {
		case 20:  
			((AlertDialog)dialog).setMessage(messageString);
			break;
		case 10:  
			((AlertDialog)dialog).setMessage("Would you like to buy "+selectedItemName+" bling for "
					+((TextView)findViewById(R.id.recipientName)).getText()+" ?");
			break;
		default:
			mDialog = null;
		}
	}

    @Override
	public void onBackPressed() {
    	Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
    	// Inside a parent, the first back press opens the actions panel and a second press, while
    	// the panel is shown, finishes the activity.
    	if (getParent() != null){
    		if (MainActivity.viewActionsContentView.isActionsShown()){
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
	    Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
		super.onStop();
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns to MainActivity. CLEAR_TOP removes the activities above it on the
        // stack.
        Intent nextScreen = new Intent(getApplicationContext(), MainActivity.class);
        nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(nextScreen);
        return super.onOptionsItemSelected(item);
    }

	private void showFilteredItems(String type) {
	}
}
