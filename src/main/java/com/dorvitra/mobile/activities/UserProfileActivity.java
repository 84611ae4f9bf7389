/*
 * Shows one member's profile, by default the signed-in user's own, and lets the user like, rate,
 * befriend, message or propose to that member. Each action starts a worker thread that calls a
 * Server.Requests method, which leaves its results in Server's shared state. The thread then posts
 * either a status string or a text to show to handler on the UI thread, and handler redraws from
 * Server's getters. A like or rating can come back demanding a captcha; the captcha and the
 * easter-egg reward share one overlay, gamePlayOverlay, which is shown, filled and hidden again
 * after a delay.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.UserProfile;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A member's profile (extras userId, userName, userColor, userImageUrl; without userId, as when
 * hosted by UserProfileFragment, the signed-in user's own). Requests.getUserProfile loads it; the
 * screen shows the photo, nickname, level, buzz, rank, stats and the flags between the two
 * members, offers like, rate, friend, message and propose, and opens the member's albums,
 * friends, bling, gifts and stats. Worker threads report to handler with the status strings
 * below or a text to show.
 */
public class UserProfileActivity extends Activity {

	/**
	 * One dialog reference serves every request. Each new request replaces it, and dismissProgress
	 * closes whichever was shown last.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by worker threads before they post to handler. The friendChanged and proposed
	 * branches read it afterwards instead of the message object, so it must be set before the
	 * message is sent.
	 */
	private String messageString = "";
	/**
	 * Kept so the next request can cancel a toast still on screen before showing its own.
	 */
	Toast toast;
	protected ImageLoader imageLoader;
	/**
	 * Built once in onCreate and used for both the profile photo and the captcha image; empty,
	 * failed and loading states all show the emptyimage drawable.
	 */
	DisplayImageOptions options;
	/**
	 * One timestamp for every debounced button, so a tap on any of them blocks taps on all the
	 * others for 1000 ms.
	 */
	private long mLastClickTime = 0;

	/**
	 * Status codes sent as Message.obj. handler compares them with equals; any other non-empty
	 * string is treated as text for a toast.
	 */
	final String profileFetched = "Profile Fetched";
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String friendChanged = "Friend Changed";
	final String proposed = "Proposed";
	final String captchaValidated = "Captcha Validated";

	private String userId;
	private String userName = "";
	private String userColor = "";
	private String userImageUrl = "";
	/**
	 * The rating just accepted by the site. rateUser's thread sets it before posting userRated,
	 * and handler copies it into Server's rated flag.
	 */
	int memberRating;

	/**
	 * Created without a Looper while the activity is being constructed, so it runs on the main
	 * thread. That lets the worker threads hand UI work to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every sender in this class passes a String as obj, so the cast holds; a null obj
			// would fail at the equals call below.
			String message = (String) msg.obj;

			if (message.equals(profileFetched)) {
				populateProfile();
			}
			else if (message.equals(userLiked)) {
				// The site can answer a like with a captcha demand. Then no points are shown, and
				// the flags stay unchanged until the captcha succeeds.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
					// The flag is set locally rather than by reloading the profile, so the like
					// button turns to its liked image at once.
					Server.setIsLiked("1");
					populateFlags();
					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			}
			else if (message.equals(userRated)) {
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
					// memberRating is 10 or 11, as chosen in rateUser; populateFlags then shows
					// "You rated 11." or "You rated 10.".
					Server.setIsRated("" + memberRating);
					populateFlags();
					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			}
			else if (message.equals(friendChanged) || message.equals(proposed)) {
				// messageString holds the site's text; the profile is read again for its flags.
				showToast(messageString, Toast.LENGTH_LONG);
				getProfile();
			}
			else if (message.equals(captchaValidated)) {
				// A rejected answer leaves the site still demanding a captcha, so the overlay is
				// drawn again with a fresh image and an empty field.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);
					// The 1500 ms pause keeps the result texts visible briefly before the overlay
					// closes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
						}
					}, 1500);
				}
			}
			else if (message.length() > 0) {
				// Error texts from the site and the something_wrong string end here; an empty
				// error text shows nothing.
				showToast(message, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		// The loader and its display options must be ready before showImage runs a few lines
		// below.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 stores 2 bytes per pixel instead of 4, halving the memory each cached photo
		// takes; EXACTLY scales the image to the view's size.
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

		Intent i = getIntent();
		// Only userId may stay null. The other extras are turned into empty strings so later
		// length checks and string joins are safe.
		userId = i.getStringExtra("userId");
		userName = nonNull(i.getStringExtra("userName"));
		userColor = nonNull(i.getStringExtra("userColor"));
		userImageUrl = nonNull(i.getStringExtra("userImageUrl"));
		// Hosted by UserProfileFragment (My profile) there is no userId: the user's own profile.
		if (userId == null || userId.length() == 0) {
			userId = Server.getUser().id;
			userName = Server.getUser().nickname;
			userColor = Server.getUser().lclass_color;
			userImageUrl = Server.getUser().profile_image;
		}
		showTitle();

		// What the intent already tells is shown while the profile loads.
		((TextView) findViewById(R.id.userName)).setText(StringEscapeUtils.unescapeHtml4(userName));
		// Nothing is loaded when no URL came with the intent; populateProfile loads the photo once
		// the profile arrives.
		if (userImageUrl.length() > 0) {
			showImage(userImageUrl);
		}

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// Without a parent the activity stands alone and the button means back. Inside a host it
		// toggles MainActivity's actions panel instead.
		if (getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}
		else {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: a like tap at 5000 ms sets the stamp, so a rate tap at 5600 ms returns
				// here because 600 < 1000; a tap at 6100 ms goes through.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				if (getParent() != null) {
					// While hosted, this button toggles the panel both ways, whereas onBackPressed
					// finishes when the panel is open.
					if (MainActivity.viewActionsContentView.isActionsShown()) {
						MainActivity.viewActionsContentView.showContent();
					}
					else {
						MainActivity.viewActionsContentView.showActions();
					}
				}
				else {
					finish();
				}
			}
		});

		ImageButton likeBtn = (ImageButton) findViewById(R.id.likeUser);
		likeBtn.setOnTouchListener(new ButtonOnTouchHighlighter(likeBtn));
		likeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				track("Profile - Like Tapped - " + userId);
				likeUser();
			}
		});

		ImageButton rateBtn = (ImageButton) findViewById(R.id.rateUser);
		rateBtn.setOnTouchListener(new ButtonOnTouchHighlighter(rateBtn));
		rateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				track("Profile - Rate Tapped - " + userId);
				rateUser();
			}
		});

		setButton(R.id.friendUser, new Runnable() {
			public void run() {
				track("Profile - Friend Tapped - " + userId);
				showFriendOptions();
			}
		});
		setButton(R.id.messageUser, new Runnable() {
			public void run() {
				track("Profile - Message Tapped - " + userId);
				// The compose screen reads its recipient from Server, so it is stored there before
				// the screen starts.
				Server.setSelectedRecipient(recipient());
				Intent intent = new Intent(UserProfileActivity.this, ComposeMessageActivity.class);
				intent.putExtra("type", "compose");
				startActivity(intent);
			}
		});
		setButton(R.id.proposeUser, new Runnable() {
			public void run() {
				track("Profile - Propose Tapped - " + userId);
				showProposeDialog();
			}
		});
		setButton(R.id.showAlbums, new Runnable() {
			public void run() {
				Intent intent = memberIntent(AlbumsActivity.class);
				intent.putExtra("isSelectOnly", false);
				startActivity(intent);
			}
		});
		setButton(R.id.showFriends, new Runnable() {
			public void run() {
				startActivity(memberIntent(FriendsActivity.class));
			}
		});
		setButton(R.id.showBling, new Runnable() {
			public void run() {
				startActivity(memberIntent(MyBlingActivity.class));
			}
		});
		setButton(R.id.showGifts, new Runnable() {
			public void run() {
				startActivity(memberIntent(MyGiftsActivity.class));
			}
		});
		setButton(R.id.showStats, new Runnable() {
			public void run() {
				startActivity(memberIntent(MyStatsActivity.class));
			}
		});
		// The check button goes through setButton and shares the click debounce; the keyboard's
		// Done action below does not.
		setButton(R.id.captchaCheck, new Runnable() {
			public void run() {
				validateCaptcha();
			}
		});
		setButton(R.id.closeGame, new Runnable() {
			public void run() {
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			}
		});
		((EditText) findViewById(R.id.captchaTxt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is consumed; any other editor action returns false and gets
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateCaptcha();
					return true;
				}
				return false;
			}
		});

		// Runs after every listener is set, so a fast reply finds the views ready.
		getProfile();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private boolean isOwnProfile() {
		// False when no user is signed in, so the title then reads "<name>'s Profile" and the
		// action buttons stay visible.
		return Server.getUser() != null && userId.equals(Server.getUser().id);
	}

	private void showTitle() {
		TextView title = (TextView) findViewById(R.id.featureTitle);
		if (isOwnProfile()) {
			title.setText("My Profile");
		}
		else {
			title.setText(StringEscapeUtils.unescapeHtml4(userName) + "'s Profile");
		}
	}

	/**
	 * Attaches touch highlighting and the shared 1000 ms debounce to a text button; the action
	 * runs only when the tap is let through.
	 */
	private void setButton(int id, final Runnable action) {
		Button btn = (Button) findViewById(id);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				action.run();
			}
		});
	}

	/** An intent for the member's own screens (albums, friends, bling, gifts, stats). */
	private Intent memberIntent(Class<?> screen) {
		// Carries id, name and color but not the photo URL, so the target screens get only these
		// three extras.
		Intent intent = new Intent(this, screen);
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		intent.putExtra("userColor", userColor);
		return intent;
	}

	private RecipientItem recipient() {
		RecipientItem r = new RecipientItem();
		r.user_id = userId;
		r.dname = userName;
		r.lclass_color = userColor;
		r.photo_url = userImageUrl;
		return r;
	}

	/**
	 * A fire-and-forget analytics call on its own thread; any failure is swallowed and never
	 * reaches the user.
	 */
	private void track(final String event) {
		new Thread() {
			public void run() {
				try {
					Server.Requests.track(event);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/** Another member's profile in place of this one (BannerActivity). */
	public void refreshUser(String newUserId) {
		// The name, color and photo are cleared so nothing from the previous member is mixed in;
		// populateProfile fills them again from the reply.
		userId = newUserId;
		userName = "";
		userColor = "";
		userImageUrl = "";
		getProfile();
	}

	/** After the user's new photo was uploaded (MainActivity.photoUpload), the profile is read again. */
	public void updateProfilePicture() {
		getProfile();
	}

	/**
	 * Loads userId's profile into Server's shared state on a worker thread. The UI thread is then
	 * sent profileFetched, or an error text, through handler.
	 */
	public void getProfile() {
		if (toast != null) {
			toast.cancel();
		}
		if (!isFinishing()) {
			// A dialog is shown only while the activity is not finishing, to avoid attaching it to
			// a closing window.
			progressDialog = ProgressDialog.show(UserProfileActivity.this, "", "Fetching...");
			progressDialog.setCancelable(true);
		}
		// The id is captured now, so a later refreshUser cannot change which member this request
		// asks for.
		final String uid = userId;
		new Thread() {
			public void run() {
				try {
					Server.Requests.getUserProfile(uid);
				} catch (Server.Requests.ErrorException e) {
					// The site's own error text, taken from its reply, is shown as a toast through
					// handler's last branch.
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("UserProfileException", e.toString());
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Recorded only after a successful fetch; a failed fetch does not count as a view.
				Server.addToProfilesViewed(uid);
				handler.sendMessage(handler.obtainMessage(1, profileFetched));
				dismissProgress();
			}
		}.start();
	}

	/**
	 * Draws everything from Server.getUserProfile. It returns quietly when there is no profile,
	 * leaving the intent's name and photo on screen.
	 */
	public void populateProfile() {
		UserProfile profile = Server.getUserProfile();
		if (profile == null) {
			return;
		}
		userName = profile.nickname;
		// Color and photo are replaced only by non-empty values, so the ones from the intent
		// survive when the profile lacks them; the nickname is always replaced.
		if (profile.lclass_color != null && profile.lclass_color.length() > 0) {
			userColor = profile.lclass_color;
		}
		if (profile.profile_image != null && profile.profile_image.length() > 0) {
			userImageUrl = profile.profile_image;
		}
		showTitle();

		TextView name = (TextView) findViewById(R.id.userName);
		name.setText(StringEscapeUtils.unescapeHtml4(profile.nickname));
		try {
			// An empty or malformed color makes parseColor throw; the name then keeps its current
			// color.
			name.setTextColor(Color.parseColor("#" + userColor));
		} catch (Exception e) {
		}
		showImage(userImageUrl);

		((TextView) findViewById(R.id.userLevel)).setText("Level " + profile.level + " (" + profile.level_description + ")");
		// A missing buzz object or text shows as "Buzz: " with nothing after it.
		String buzz = profile.buzz != null && profile.buzz.buzz_text != null ? profile.buzz.buzz_text : "";
		((TextView) findViewById(R.id.userBuzz)).setText("Buzz: " + buzz);
		((TextView) findViewById(R.id.userRank)).setText("Rank " + nonNull(profile.rank));
		((TextView) findViewById(R.id.userOnline)).setText(Server.isOnline() ? "Online now" : "Offline");
		String status = nonNull(profile.status);
		((TextView) findViewById(R.id.userStatus)).setText(status.length() > 0 ? "Status : " + StringEscapeUtils.unescapeHtml4(status) : "");
		if (profile.stats != null) {
			((TextView) findViewById(R.id.userStats)).setText("Likes: " + profile.stats.likes
					+ "   Ratings: " + profile.stats.user_ratings
					+ "   Profile views: " + profile.stats.profile_views);
		}
		String since = Server.getMemberSince();
		((TextView) findViewById(R.id.memberSince)).setText(since != null && since.length() > 0 ? "Member since " + since : "");

		ImageView vip = (ImageView) findViewById(R.id.vipIcon);
		String vipIcon = Server.getVipIcon();
		if (vipIcon != null && vipIcon.length() > 0) {
			vip.setVisibility(View.VISIBLE);
			try {
				// A relative icon path gets the site's base address prefixed, the same rule
				// showImage follows.
				Glide.with(this).load(vipIcon.startsWith("http") ? vipIcon : "https://site.example" + vipIcon).into(vip);
			} catch (Exception e) {
			}
		}
		else {
			vip.setVisibility(View.GONE);
		}

		// One's own profile offers no like, rate, friend, message or proposal.
		((LinearLayout) findViewById(R.id.actionsLayout)).setVisibility(isOwnProfile() ? View.GONE : View.VISIBLE);
		populateFlags();
	}

	/** Friend, fan, liked, rated and blocked, as the site last told them. */
	public void populateFlags() {
		// Redraws the flags line, the like and rate images and the friend button label from
		// Server's current flags. Missing values count as empty strings.
		String isFriend = nonNull(Server.getIsFriend());
		String isLiked = nonNull(Server.getIsLiked());
		String isRated = nonNull(Server.getIsRated());
		int rated = 0;
		try {
			// Example: "11" gives 11 and both "You rated 11." and the rated image; "" or any
			// non-number stays 0 and shows neither.
			rated = Integer.parseInt(isRated);
		} catch (Exception e) {
		}

		StringBuilder flags = new StringBuilder();
		if (isFriend.equals("1")) {
			flags.append("Friends. ");
		}
		else if (isFriend.equals("2")) {
			flags.append("Friend request sent. ");
		}
		if (nonNull(Server.getIsFan()).equals("1")) {
			flags.append("Fan. ");
		}
		if (isLiked.equals("1")) {
			flags.append("You like ").append(StringEscapeUtils.unescapeHtml4(userName)).append(". ");
		}
		if (rated > 0) {
			flags.append("You rated ").append(rated).append(". ");
		}
		if (Server.isBlocked()) {
			flags.append("Blocked. ");
		}
		((TextView) findViewById(R.id.userFlags)).setText(flags.toString().trim());

		((ImageButton) findViewById(R.id.likeUser)).setImageDrawable(getResources().getDrawable(
				isLiked.equals("1") ? R.drawable.online_now_btn_liked : R.drawable.online_now_btn_like));
		((ImageButton) findViewById(R.id.rateUser)).setImageDrawable(getResources().getDrawable(
				rated > 0 ? R.drawable.online_now_btn_rated : R.drawable.online_now_btn_rate));
		// "1" means already friends and "2" means a request is pending. Any other value, empty
		// included, offers Add friend.
		Button friend = (Button) findViewById(R.id.friendUser);
		if (isFriend.equals("1")) {
			friend.setText("Unfriend");
		}
		else if (isFriend.equals("2")) {
			friend.setText("Request sent");
		}
		else {
			friend.setText("Add friend");
		}
	}

	private void showImage(String url) {
		// Relative paths such as "/img/a.jpg" get the site's base address prefixed; full http and
		// https URLs pass unchanged.
		if (!url.startsWith("http")) {
			url = "https://site.example" + url;
		}
		imageLoader.displayImage(url, (ImageView) findViewById(R.id.userImage), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On an out-of-memory failure both caches are emptied to free space; the view
				// keeps the fail image and nothing retries the load.
				switch (failReason.getType()) {
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					break;
				default:
					break;
				}
			}
		});
	}

	// ---- like and rate ----

	public void likeUser() {
		if (toast != null) {
			toast.cancel();
		}
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(UserProfileActivity.this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		final String uid = userId;
		new Thread() {
			public void run() {
				try {
					Server.Requests.likeUser(uid);
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				handler.sendMessage(handler.obtainMessage(1, userLiked));
				dismissProgress();
			}
		}.start();
	}

	/** Rates with 11 when the user has elevens left, otherwise with 10. */
	public void rateUser() {
		// Starts at 10 and rises to 11 only when the user's elevens total is above 0.
		int rating = 10;
		if (toast != null) {
			toast.cancel();
		}
		try {
			// Any exception here, such as a missing user or elevens record, keeps the rating at
			// 10.
			if (Server.getUser().elevens().total > 0) {
				rating = 11;
			}
		} catch (Exception ex) {
		}
		final int finalRating = rating;
		final String uid = userId;
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(UserProfileActivity.this, "", "Rating " + rating + "...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					Server.Requests.rateUser(uid, finalRating + "");
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Written on the worker thread before userRated is posted, so handler reads the
				// accepted value.
				memberRating = finalRating;
				handler.sendMessage(handler.obtainMessage(1, userRated));
				dismissProgress();
			}
		}.start();
	}

	// ---- friend and proposal ----

	/** Not friends: a request with a message. Friends: unfriend after a confirmation. */
	public void showFriendOptions() {
		// Only the value "1" leads to the unfriend dialog; "2", a pending request, gets the
		// send-request dialog again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		final String name = StringEscapeUtils.unescapeHtml4(userName);
		if (nonNull(Server.getIsFriend()).equals("1")) {
			builder.setMessage("Remove " + name + " from your friends?").setCancelable(true);
			builder.setPositiveButton("Unfriend", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					friendAction(false, "");
				}
			});
		}
		else {
			final EditText input = new EditText(this);
			input.setHint("Add a message...");
			builder.setView(input);
			builder.setMessage("Send a friend request to " + name + "?").setCancelable(true);
			builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The typed text goes with the request as is, even when it is empty.
					friendAction(true, input.getText().toString());
				}
			});
		}
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends either a friend request with its message or an unfriend. On success the site's message
	 * is kept in messageString and friendChanged is posted, so the profile and its flags are
	 * reloaded.
	 */
	private void friendAction(final boolean add, final String friendMessage) {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(UserProfileActivity.this, "", add ? "Sending..." : "Removing...");
			progressDialog.setCancelable(true);
		}
		final String uid = userId;
		new Thread() {
			public void run() {
				try {
					if (add) {
						Server.Requests.friendUser(uid, friendMessage);
					}
					else {
						Server.Requests.unFriendUser(uid);
					}
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Server.getMessage may be null after the call; the text then stays empty and
				// showToast skips it.
				messageString = Server.getMessage() != null ? Server.getMessage().message_text : "";
				handler.sendMessage(handler.obtainMessage(1, friendChanged));
				dismissProgress();
			}
		}.start();
	}

	/** A marriage proposal with a message; it then waits in both members' Marriages screen. */
	public void showProposeDialog() {
		// The proposal text is handed to propose only when the Propose button is pressed; Cancel
		// sends nothing.
		final EditText input = new EditText(this);
		input.setHint("Your proposal...");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setView(input);
		builder.setMessage("Propose to " + StringEscapeUtils.unescapeHtml4(userName) + "?").setCancelable(true);
		builder.setPositiveButton("Propose", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				propose(input.getText().toString());
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	private void propose(final String proposal) {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(UserProfileActivity.this, "", "Proposing...");
			progressDialog.setCancelable(true);
		}
		final String uid = userId;
		new Thread() {
			public void run() {
				try {
					// On success the site's reply text is shown as a toast, and the profile is
					// reloaded for its new flags, the same as after a friend change.
					Server.Requests.proposefuMarriage(uid, proposal);
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				messageString = Server.getMessage() != null ? Server.getMessage().message_text : "";
				handler.sendMessage(handler.obtainMessage(1, proposed));
				dismissProgress();
			}
		}.start();
	}

	// ---- captcha and easter egg overlay ----

	public void showAppCaptcha() {
		((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameTitle)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameText)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
		// The captcha layout needs its own background, which showEasterEgg hides again.
		ImageView captchaBg = (ImageView) findViewById(R.id.captchaBg);
		captchaBg.setVisibility(View.VISIBLE);
		captchaBg.setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));

		// The image and the token used later by validateCaptcha both come from Server's current
		// captcha, which must be set by the request that demanded it.
		String captchaImg = Server.getCaptcha().captchaimg;
		if (!captchaImg.startsWith("http")) {
			captchaImg = "https://site.example" + captchaImg;
		}
		imageLoader.displayImage(captchaImg, (ImageView) findViewById(R.id.captchaImg), options);

		((EditText) findViewById(R.id.captchaTxt)).setText("");
		((EditText) findViewById(R.id.captchaTxt)).requestFocus();
		// Focus and the soft keyboard go to the empty field so the user can type at once.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput((EditText) findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Fills the shared overlay with Server's easter egg (title, text, optional image) and hides it
	 * after display_time seconds.
	 */
	public void showEasterEgg() {
		((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
		TextView gameTitle = (TextView) findViewById(R.id.gameTitle);
		TextView gameText = (TextView) findViewById(R.id.gameText);
		gameTitle.setVisibility(View.VISIBLE);
		gameText.setVisibility(View.VISIBLE);
		gameTitle.setText(Server.getEasterEgg().title);
		gameText.setText(Server.getEasterEgg().desc);
		ImageView gameImg = (ImageView) findViewById(R.id.gameImg);
		gameImg.setVisibility(View.GONE);
		// An empty image path leaves gameImg hidden, because it was set to GONE just above.
		String img = Server.getEasterEgg().img;
		if (img.length() > 0) {
			gameImg.setVisibility(View.VISIBLE);
			try {
				Glide.with(this).load(img.startsWith("http") ? img : "https://site.example" + img).into(gameImg);
			} catch (Exception e) {
			}
		}
		// display_time is in seconds. Example: "5" gives 5000 ms; an unparsable value keeps the
		// 3000 ms default.
		int displayTimeValue = 3000;
		try {
			displayTimeValue = Integer.parseInt(Server.getEasterEgg().display_time) * 1000;
		} catch (Exception e) {
		}
		// The overlay closes by itself; closeGame can hide it sooner.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			}
		}, displayTimeValue);
	}

	/** The typed text is sent to the site, which checks it; an empty field is not sent. */
	public void validateCaptcha() {
		// The keyboard is hidden first, even when the field turns out to be empty.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final String captcha = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();
		// With nothing typed, no request or dialog is made; the field just gets focus again.
		if (captcha.length() == 0) {
			((EditText) findViewById(R.id.captchaTxt)).setText("");
			((EditText) findViewById(R.id.captchaTxt)).requestFocus();
			return;
		}
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(UserProfileActivity.this, "", "Validating...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// The token pairs the typed text with the captcha image that was shown.
					Server.Requests.validateCaptcha(captcha, Server.getCaptcha().captchatoken);
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				handler.sendMessage(handler.obtainMessage(1, captchaValidated));
				dismissProgress();
			}
		}.start();
	}

	// ---- helpers ----

	private void dismissProgress() {
		// Called from worker threads and from onPause; a missing or already closed dialog is
		// skipped. An IllegalArgumentException, raised when the dialog's window is gone, is
		// ignored.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void showDialog(String message) {
		// An empty message shows no dialog.
		if (message.length() == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	public void showToast(String message, int length) {
		if (message == null || message.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		// A custom toast layout inflated under the toast_custom group, if that view exists in this
		// screen, with the text centered on screen.
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		// Stored in the field so getProfile, likeUser and rateUser can cancel it before their own
		// requests.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(length);
		toast.show();
	}

	@Override
	protected void onPause() {
		// The dialog is closed when the screen is left, so it is not left open for a window that
		// is going away.
		dismissProgress();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// When hosted, back first opens the actions panel; a second back, with the panel open,
		// finishes the activity.
		if (getParent() != null) {
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				finish();
			}
			else {
				MainActivity.viewActionsContentView.showActions();
			}
		}
		else {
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
		// Every menu item does the same thing: it returns to MainActivity. CLEAR_TOP removes the
		// activities stacked above an existing MainActivity.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
}
