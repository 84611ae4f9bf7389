package com.dorvitra.mobile.utils;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.Recipient;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.siteObjects.UserDataCounts;
import java.io.Reader;
import java.util.HashMap;

/**
 * Shared client state and the Requests helpers, which call the site's mobile endpoints
 * and store their results.
 */
public class Server {
	
	/**
	 * Client state shared by every request. The register ID starts empty and sync() may fill it
	 * from the saved "pnToken" setting.
	 */
	private static String mRegId = "";
	private static SharedPreferences mSettings;
	private static String accessToken = "";
	private static String[] bonusPoints;
	private static User user;
	private static UserDataCounts counts;
	private static Message message;
	private static Recipient recipient;
	private static String mDeviceId;

	
	/**
	 * Each helper builds a parameter map, sends it to one mobile endpoint and parses the reply as
	 * Responses.AuthCommon. On success it copies the reply's fields into Server's static state.
	 * Results are returned through that state, not through return values.
	 */
	public static class Requests {
		/**
		 * Thrown when a reply has error == 1, so the caller can read the server's error fields
		 * from the attached response.
		 */
		public static class ErrorException extends Exception {
    		private static final long serialVersionUID = 1L;
    		public Responses.Common response;
			public ErrorException(Responses.Common response) {
    			this.response = response;
    		}

			
    	}
    	
    	
    	
    	/**
    	 * Full sync: reports the device and push token, then stores the site-wide settings and the
    	 * user from the reply. Returns false only for the errorCode 1 reply; any other server
    	 * error throws.
    	 */
    	public static boolean sync()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {
    		// The label is recorded with the token held before this call, because a successful
    		// reply replaces it below.
    		Server.addToAllRequests("sync - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "sync");
    		params.put("device_model", Build.DEVICE+","+Build.MODEL);
    		params.put("device_id", mDeviceId);
    		params.put("device_version", System.getProperty("os.version")+"("+Build.VERSION.INCREMENTAL+")");
    		params.put("device_type", "android_phone");
    		params.put("accessToken", getAccessToken());
    		params.put("app_version", getAppVersion());
    		params.put("show_grouped", "1");
    		// The saved token is read on every call, even when the in-memory ID is used.
    		String settingsPN = mSettings.getString("pnToken", "");
    		// When no register ID is held in memory, the saved one is used so the server still
    		// gets a push token.
    		if((mRegId == null) || (mRegId == "")){
    			mRegId = settingsPN;
    		}
    		params.put("pn_token", mRegId);
    		Log.i("Sync", "PN Token Before Sync "+mRegId);
    		Log.i("Server", "sync AccessToken");
    		try{
				Reader reader = Server.requestPostPath("/mobile/auth.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
						FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				// Only errorCode 1 is turned into a false return. Every other error code throws
				// ErrorException with the whole response.
				if (response.error == 1) { // error
					if(response.errorCode != 1){
						Log.i("syncExceptionError", "Sync Error "+response.error);
						System.out.println(response.error);
						throw new Server.Requests.ErrorException(response);
					}else{ // errorCode 1 returns false without throwing
						return false;
					}
				} else {
	    			// The access token is stored last, after the user and settings. A parse
	    			// problem in an earlier setter leaves the old token in place.
	    			setBaseDomain(response.baseDomain);
	    			setFeaturedItems(response.featuredItems);
                    setGroupTitles(response.group_titles);
	    			setBonusList(response.daily_bonus_list);
	    			setDailyBonusList(response.bonusPoints);
	    			setUser(response.user);
					// The user is also written to SharedPreferences. updatePN() can fall back to
					// the saved "userId" when no user is loaded in memory.
					setUserSharedPreferences(response.user);
	    			Log.i("Server", "Sync setAccessToken");
	    			setAccessToken(response.accessToken);
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	
    	/**
    	 * Sends a tracking event with device details. The reply is parsed but its error flag is
    	 * not checked, so this returns true whenever the request and parsing do not throw.
    	 */
    	public static boolean track(String event)
       			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
       			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("event", event);
    		params.put("device_model", Build.DEVICE+","+Build.MODEL);
    		params.put("device_id", mDeviceId);
    		params.put("device_version", System.getProperty("os.version")+"("+Build.VERSION.INCREMENTAL+")");
    		params.put("device_type", "android_phone");
    		// user_id is sent only when a user is loaded. Events sent before login go without it.
    		if (getUser() != null)
    			params.put("user_id", Server.getUser().id);
    		params.put("app_version", getAppVersion());
    		try{
				Reader reader = Server.requestPostPath("/mobile/tracking.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
						FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
			}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
			return true;
    	}
    	
    	
    	/**
    	 * Submits a captcha answer with its token. On success it stores the showcaptcha flag, the
    	 * message and the user.
    	 */
    	public static boolean validateCaptcha(String captcha, String captchaToken)
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("captcha", captcha);
    		params.put("captchatoken", captchaToken);
    		try{
				Reader reader = Server.requestPostPath("/mobile/validatecaptcha.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			setShowCaptcha(response.showcaptcha);
	    			// A new captcha is stored only when the server asks for one again. Otherwise
	    			// the previous captcha value stays as it was.
	    			if(response.showcaptcha)
	    				setAppCaptcha(response.captcha);
	    			
	    			setMessage(response.message);
	    			setUser(response.user);
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	
    	

    	
    	/**
    	 * Sends the push token for this device. It needs a user id from memory or from settings.
    	 * With no id it returns true without sending anything.
    	 */
    	public static boolean updatePN(String token)
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("device_id", mDeviceId);
    		String user_id = "";
    		try{
    			// The in-memory user is tried first.
    			if(Server.getUser() != null){
	    			user_id = Server.getUser().id;
	    		}
	    		// A null or empty id falls back to the "userId" setting. It ends up empty if that
	    		// setting is missing.
	    		if((user_id == null) || ((user_id != null)&&(user_id.equals("")))){
	    			user_id = mSettings.getString("userId", "");
	    		}
    		}catch(Exception e){
    			// Any failure while reading the id leaves it empty, which skips the request below.
    			user_id = "";
    		}
    		// Taken together, this branch runs only for a non-null, non-empty user_id.
    		if((user_id != null)&&((user_id == null)||(!user_id.equals("")))){
	    		params.put("user_id", user_id);
	    		params.put("app_version", getAppVersion());
	    		params.put("pn_token", token);
	    		try{
					Reader reader = Server.requestPostPath("/mobile/pnupdate.php", params);
					Responses.AuthCommon response = (Responses.AuthCommon)
								FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
					// The reply is parsed, but its error flag is not checked.
					return true;
	    		}catch(com.google.gson.JsonSyntaxException e){
					throw e;
				}catch(com.google.gson.JsonIOException e){
					throw e;
				}catch(Exception e){
					throw e;
				}
    		}else{
    			// No user id is known, so nothing is sent, and the call still reports true.
    			return true;
    		}
    	}
    	
    	/**
    	 * Fetches only the showcaptcha flag for the signup screen. It sends no parameters and
    	 * stores no token.
    	 */
    	public static boolean signupSettings()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		try{
				Reader reader = Server.requestPostPath("/mobile/signupsettings.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			setShowCaptcha(response.showcaptcha);
	    			Log.i("Server", "signupsettings setAccessToken");
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	/**
    	 * Sends no accessToken parameter. On success it stores the returned user and the new
    	 * access token.
    	 */
    	public static boolean refresh()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		try{
				Reader reader = Server.requestPostPath("/mobile/refresh.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			setUser(response.user);
	    			Log.i("Server", "Refresh setAccessToken");
	    			setAccessToken(response.accessToken);
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}

    	/**
    	 * Sends a reCAPTCHA response for checking. Success stores nothing; the only outcome is
    	 * true or an ErrorException.
    	 */
    	public static boolean checkCaptcha(String captchaResp)
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("recaptcha-response", captchaResp);
    		try{
				Reader reader = Server.requestPostPath("/mobile/google-recaptcha-verfication.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			Log.i("Server", "Refresh setAccessToken");
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}

    	
    	/**
    	 * A lighter auth.php call that only refreshes the user and access token. It uses the same
    	 * errorCode 1 rule as sync(): that code returns false, and other error codes throw.
    	 */
    	public static boolean usersync()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("usersync - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "usersync");
    		params.put("accessToken", getAccessToken());
    		try{
				Reader reader = Server.requestPostPath("/mobile/auth.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					if(response.errorCode != 1){
						System.out.println(response.error);
						throw new Server.Requests.ErrorException(response);
					}else{ // errorCode 1 returns false without throwing
						return false;
					}
				} else {
					setUser(response.user);
	    			Log.i("Server", "usersync setAccessToken");
					setAccessToken(response.accessToken);
					return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	
    	/**
    	 * Loads shop items for a recipient, where an empty string means the current user. recip
    	 * must not be null, and an empty recip needs a loaded user.
    	 */
    	public static void getBlings(String recip)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getBlings - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		// The empty string is replaced with the logged-in user's id. If no user is loaded,
    		// this throws before any request is made.
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
    		try{
	    		Reader reader = Server.requestPath("/mobile/shop.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	                // This runs before any setter. A reply without items throws here, and no state
	                // from that reply is stored.
	                Log.d("Blings", response.items.toString());
	    			setUser(response.user);
	    			setRecipient(response.recipient);
	    			setBlingShopItems(response.items);
	    			setBlingDefaultTab(response.default_tab);
	    			setLEAchievement(response.le_achievement);
	    			setLEAchievements(response.le_achievements);
	    			setDonation(response.donation);
	    			Log.i("Server", "getBlings setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}

		/**
		 * Buys a shop item for recip. privateGift is sent as given in the "private" field.
		 */
		public static void buyBlingItem(String itemId, String recip, String message, String privateGift)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("buyBlingItem - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "buy_item");
    		params.put("item_id", itemId);
    		params.put("recipient", recip);
    		params.put("message", message);
    		params.put("accessToken", getAccessToken());
    		params.put("private", privateGift);
    		try{
	    		Reader reader = Server.requestPath("/mobile/shop.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
					setBlingIcons(response.blingicons);
					setIsBlindBox(response.isblindbox);
					setPayGiftId(response.paygiftid);
	    			Log.i("Server", "buyBlingItem setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	
    	/**
    	 * Same recipient rule as getBlings(), against the drinks endpoint.
    	 */
    	public static void getGifts(String recip)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getGifts - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
    		try{
	    		Reader reader = Server.requestPath("/mobile/drinks.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	                // As in getBlings(), a missing giftitems list throws before anything is
	                // stored.
	                Log.d("Gifts", response.giftitems.toString());
	    			setUser(response.user);
	    			setRecipient(response.recipient);
	    			setGiftShopItems(response.giftitems);
	    			Log.i("Server", "getGifts setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	
    	
    	/**
    	 * Buys a drink item. Unlike getGifts(), recip is sent as given, with no empty-string
    	 * fallback.
    	 */
    	public static void buyGiftItem(String itemId, String recip, String message)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("buyGiftItem - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "buy_item");
    		params.put("item_id", itemId);
    		params.put("recipient", recip);
    		params.put("message", message);
    		params.put("accessToken", getAccessToken());
    		try{
	    		Reader reader = Server.requestPath("/mobile/drinks.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    			Log.i("Server", "buyGiftItem setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	

    	/**
    	 * Loads credit packs and coupons. Unlike the shop calls, it sends no accessToken.
    	 */
    	public static void getInAppItems(String recip, String coupon)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getInAppItems - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
    		params.put("platform", "android");
    		// The coupon is sent only when it is non-null and non-empty, so an empty coupon means
    		// none applied.
    		if((coupon != null)&&(coupon.length() > 0))
    			params.put("coupon", coupon);
    		try{
	    		Reader reader = Server.requestPath("/mobile/purchase.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			setRecipient(response.recipient);
	    			setInAppItems(response.creditpacks);
					setCouponItems(response.coupons);
					setAppliedCoupon(response.activated_coupon);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}

    	/**
    	 * Reports a store purchase token for checking. The coupon is always put in the map, even
    	 * when it is null or empty.
    	 */
    	public static void validateInAppPurchase(String productId, String token, String recip, String coupon)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("validateInAppPurchase - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "buy_itunes");
    		params.put("platform", "android");
    		params.put("productid", productId);
    		params.put("token", token);
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
			params.put("coupon", coupon);
    		try{
	    		Reader reader = Server.requestPath("/mobile/purchase.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Lists albums for owner. Both null and an empty string mean the current user.
    	 */
    	public static void getAlbums(String owner)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getAlbums - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		// This is the only helper here that also treats a null owner as the current user. The
    		// others call equals() on it directly.
    		if(owner == null || owner.equals("")){
    			owner = Server.getUser().id;
    		}
    		params.put("u", owner);
    		params.put("cmd", "get_albums");
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_photo_nav.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without albums throws here, before any state is stored.
                    Log.d("Albums", response.albums.toString());
	    			setUser(response.user);
	    			setAlbumItems(response.albums);
	    			setAlbumOwner(response.album_owner);
	    			Log.i("Server", "getAlbums setAccessToken");
	    			setAccessToken(response.accessToken);
	    			setCherryBombing(response.cherryBombing);
	    			setLikeasaurusReking(response.likeasaurus_reking);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Fetches one page of photos. idx is sent as a decimal string; for example, 3 becomes "3".
    	 */
    	public static void getPhotos(String owner, String album, int idx)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getPhotos - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		// owner must not be null. An empty owner needs a loaded user.
    		if(owner.equals("")){
    			owner = Server.getUser().id;
    		}
    		params.put("u", owner);
    		params.put("a", album);
    		params.put("cmd", "get_photos");
    		params.put("idx", "" + idx);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_photo_nav.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without photos throws here, before anything is stored.
                    Log.d("Photos", response.photos.toString());
	    			setUser(response.user);
	    			setAlbumInfo(response.album_info);
					setCherryBombing(response.cherryBombing);
					setLikeasaurusReking(response.likeasaurus_reking);
					setPhotoDailyBonus(response.photo_dailybonus);
	    			setPhotoItems(response.photos);
	    			Log.i("Server", "getPhotos setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * type picks both the endpoint and the list read. For example, "photos" calls
    	 * /mobile/recentphotos.php and reads recentphotos.
    	 */
    	public static void getRecentPhotos(int idx, String type)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRecent"+type+" - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("idx", "" + idx);
    		try{
	    		Reader reader = Server.requestPath("/mobile/recent"+type+".php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			// Both "photos" and "salutes" fill the same recent-items list. Any other type
	    			// stores the user and token but leaves that list as it was.
	    			if(type.equals("photos"))
	    				setRecentPhotoItems(response.recentphotos);
	    			else if(type.equals("salutes"))
	    				setRecentPhotoItems(response.recentsalutes);
	    			Log.i("Server", "getRecent"+type+" setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Fetches details for one photo. It uses the same empty-owner rule as getPhotos().
    	 */
    	public static void getSinglePhoto(String owner, String album, String photoId, int idx)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getPhotoInfo - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_photo_info");
    		params.put("accessToken", getAccessToken());
    		if(owner.equals("")){
    			owner = Server.getUser().id;
    		}
    		params.put("u", owner);
    		params.put("a", album);
    		params.put("i", photoId);
    		params.put("cmd", "get_photo_info");
    		params.put("idx", "" + idx);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_photo_nav.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			setPhotoInfo(response.pinfo);
	    			Log.i("Server", "getPhotos setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Loads round items, recipients and whether rounds can be bought.
    	 */
    	public static void getRounds()
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRounds - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		try{
	    		Reader reader = Server.requestPath("/mobile/round.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			setRoundItems(response.rounditems);
	    			setRoundRecipientItems(response.roundrecipients);
	    			setCanBuyRounds(response.buyrounds);
	    			setBuyRoundsText(response.buyroundstxt);
	    			Log.i("Server", "getRounds setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Sends a round to the chosen recipient item. The "sending" flag marks this as a send, not
    	 * a listing, on the same endpoint.
    	 */
    	public static void sendRounds(String recipItem, String recipType)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRounds - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("recip_type", recipType);
    		params.put("recip_item", recipItem);
    		params.put("sending", "true");
    		try{
	    		Reader reader = Server.requestPath("/mobile/round.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    			setCanBuyRounds(response.buyrounds);
	    			setBuyRoundsText(response.buyroundstxt);
	    			Log.i("Server", "sendRounds setAccessToken");
	    			setAccessToken(response.accessToken);
	    			setUser(response.user);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Transfers an amount to recip. Both amounts go as decimal strings; for example, 250 and
    	 * 275 become "250" and "275".
    	 */
    	public static void sendfuPal(String recip, long transferAmount, long totalCharge, String c, String message)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("sendfuPal - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("recip", recip);
    		params.put("message", message);
    		params.put("c", c);
    		params.put("transfer_amt", ""+transferAmount);
    		params.put("total_charge", ""+totalCharge);
    		try{
	    		Reader reader = Server.requestPostPath("/mobile/a_fupal.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    			setGameRoomTokens(response.gameroomtokens);
	    			Log.i("Server", "sendfuPal setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Needs a loaded user, because its id is always sent as "u".
    	 */
    	public static void getRecipients(String type)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRecipients - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("u", Server.getUser().id);
    		params.put("type", type);
    		Log.i("getRecipients", "type - "+type);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_gift_recip.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without recipients throws here, before anything is stored.
                    Log.d("Recipients", response.recipients.toString());
	    			setUser(response.user);
	    			setRecipientItems(response.recipients);
	    			Log.i("Server", "getRecipients setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * owner is sent as given, with no current-user fallback.
    	 */
    	public static void getFriends(String type, String owner, int idx)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getFriends - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("u", owner);
    		params.put("type", type);
    		params.put("idx", "" + idx);
    		Log.i("getFriends", "type - "+type);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_friends.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without users throws here, before the counts or the list are stored.
                    Log.d("Friends", response.users.toString());
	    			setUser(response.user);
	    			setUserDataCounts(response.counts);
	    			setFriendItems(response.users);
	    			Log.i("Server", "getFriends setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
	}
	
}
