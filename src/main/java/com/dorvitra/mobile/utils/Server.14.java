package com.dorvitra.mobile.utils;

import android.os.Build;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the single process-wide session: the access token, device id and the objects from the last
 * response all live in static fields shared by every caller.
 */
public class Server {

	/**
	 * Starts empty, so requests made before any login send an empty accessToken parameter.
	 */
	private static String accessToken = "";
	private static String mDeviceId;
	private static User user = null;
	private static Message message = null;

	/**
	 * Each request posts its parameters, parses the reply with Gson, throws ErrorException when
	 * error is 1, and otherwise copies the reply fields into Server state, storing the new access
	 * token last.
	 */
	public static class Requests {

		/**
		 * Carries the parsed reply so a caller can read the server's message or error fields after
		 * a failed request.
		 */
		public static class ErrorException extends Exception {
			private static final long serialVersionUID = 1L;
			public Responses.Common response;

			public ErrorException(Responses.Common response) {
				this.response = response;
			}
		}

		/**
		 * Sends confirm=1 to the same endpoint that getBlindBoxes reads, so the pid is acted on
		 * rather than only listed.
		 */
		public static void unlockBlindBox(String pid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("unlockBlindBox - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("confirm", "1");
			params.put("pid", pid);
			Reader response = requestPath("/mobile/blindboxes.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			// Only error == 1 counts as failure; any other value, including a missing field read
			// as 0, falls through and the reply fields are applied.
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setBlindBoxMessage(obj.blindbox_msg);
			setBlindBoxItemId(obj.blindbox_item_id);
			setBlindBoxItemName(obj.blindbox_item_name);
			setBlindBoxItemImg(obj.blindbox_item_img);
			setBlindBoxItemCredits(obj.blindbox_item_credits);
			Log.i("Server", "unlockBlindBox setAccessToken");
			// The token is stored only after every other field, so a setter that throws leaves the
			// previous token in place for the next request.
			setAccessToken(obj.accessToken);
		}

		/**
		 * Reads the same endpoint as unlockBlindBox but without confirm, returning the list stored
		 * by setBlindBoxItems.
		 */
		public static void getBlindBoxes(String u) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("getBlindBoxes - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("u", u);
			Reader response = requestPath("/mobile/blindboxes.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setBlindBoxItems(obj.blindbox);
			Log.i("Server", "getBlindBoxes setAccessToken");
			setAccessToken(obj.accessToken);
		}

		/**
		 * Every filter is sent only when non-null and non-empty, so passing "" for a filter is the
		 * same as leaving it out.
		 */
		public static void search(String q, int idx, String nearme, String pt, String zip, String age, String distance, String sex, String status,
				String activeBling, String friends, String extra) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("search - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			Log.i("latlong", "latlong " + pt);
			// When extra is non-empty it replaces every filter: only the access token, the extra
			// pair and idx are sent, and pt, zip, age, q and the rest are ignored.
			if (extra != null && extra.length() > 0) {
				// Only the first "=" splits key from value; "page=2" becomes page -> 2, while a
				// string with no "=" throws ArrayIndexOutOfBoundsException before any request is
				// made.
				String[] extraParts = extra.split("=");
				// If the extra key is "accessToken" or "idx" it is overwritten, by the pair for
				// the token and by the following put for idx.
				params.put(extraParts[0], extraParts[1]);
				params.put("idx", idx + "");
			}
			else {
				if (pt != null && pt.length() > 0)
					params.put("pt", pt);
				// Any non-empty nearme sends near=me; the text of nearme itself is never
				// transmitted.
				if (nearme != null && nearme.length() > 0)
					params.put("near", "me");
				if (zip != null && zip.length() > 0)
					params.put("zipcode", zip);
				params.put("idx", idx + "");
				if (age != null && age.length() > 0)
					params.put("age", age);
				if (distance != null && distance.length() > 0)
					params.put("distance", distance);
				if (sex != null && sex.length() > 0)
					params.put("sex", sex);
				if (status != null && status.length() > 0)
					params.put("status", status);
				if (activeBling != null && activeBling.length() > 0)
					params.put("active_bling", activeBling);
				if (q != null && q.length() > 0)
					params.put("q", q);
				if (friends != null && friends.length() > 0) {
					params.put("friends", friends);
				}
				// has_photo=1 is always sent on the filter path, so these results include only
				// members with a photo.
				params.put("has_photo", "1");
			}
			Reader response = requestPath("/mobile/search.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSearchResultItems(obj.search);
			setSearchCount(obj.searchcount);
			setActiveBlingList(obj.activeblinglist);
			Log.i("Server", "search setAccessToken");
			setAccessToken(obj.accessToken);
		}

		/**
		 * The settings endpoint uses action=get to read; saveSettings posts to the same path with
		 * a tab and no action.
		 */
		public static void getSettings() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("getSettings - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("action", "get");
			params.put("showloc", "1");
			params.put("show_interaction_age", "1");
			Reader response = requestPostPath("/mobile/a_settings.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setProfileSettings(obj.settings);
			setQuestions(obj.questions);
			setPNQuestions(obj.pn);
			setEmailPrefs(obj.email);
			setEmailPrefSettings(obj.email_settings);
			setAboutMeSettings(obj.aboutme_settings);
			// Only the read path stores the phone number; saveSettings leaves the last value from
			// getSettings untouched.
			setPhoneNumber(obj.phone_number);
			Log.i("Server", "getSettings setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void saveSettings(HashMap<String, String> saveParams, String tab) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {
			addToAllRequests("saveSettings - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("tab", tab);
			params.put("showloc", "1");
			params.put("show_interaction_age", "1");
			// Caller entries are copied after the fixed ones, so a key such as "tab" or
			// "accessToken" in saveParams replaces the value set above.
			for (Map.Entry<String, String> entry : saveParams.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
			Reader response = requestPostPath("/mobile/a_settings.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setProfileSettings(obj.settings);
			setQuestions(obj.questions);
			setPNQuestions(obj.pn);
			setEmailPrefs(obj.email);
			setEmailPrefSettings(obj.email_settings);
			setAboutMeSettings(obj.aboutme_settings);
			Log.i("Server", "saveSettings setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void setEmailPwd(String email, String password) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("setEmailPwd - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("tab", "settings");
			params.put("email", email);
			params.put("password", password);
			Reader response = requestPostPath("/mobile/set_email_pwd.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			// The qualified Server call reaches the outer one-argument setter; the bare name would
			// resolve to this two-argument request method and not compile.
			Server.setEmailPwd(obj.emailpwdset);
			setMessage(obj.message);
			Log.i("Server", "setEmailPwd setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void changePassword(String cpw, String pw) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("changePassword - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			// The new password is sent twice, as pw and _pw, matching a confirm field that is
			// always equal to it.
			params.put("cpw", cpw);
			params.put("pw", pw);
			params.put("_pw", pw);
			Reader response = requestPostPath("/mobile/change_pw.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setPwdChanged(obj.pwdchange);
			setMessage(obj.message);
			Log.i("Server", "changePassword setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void changeEmail(String email, String password) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("changeEmail - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("password", password);
			params.put("email", email);
			Reader response = requestPostPath("/mobile/a_changeemail.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setEmailChanged(obj.emailchange);
			setMessage(obj.message);
			// This log line is labelled changePassword although it belongs to changeEmail.
			Log.i("Server", "changePassword setAccessToken");
			setAccessToken(obj.accessToken);
		}

		/**
		 * The only request here that sends no accessToken; the token from the reply is stored, so
		 * a successful signup starts the session.
		 */
		public static void createAccount(String nickName, String sex, String of_age, String isFriendId, String isApplinkId, String mAppsFlyerId)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("signup - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nickname", nickName);
			params.put("sex", sex);
			params.put("of_age", of_age);
			// Both ids default to an empty string; a value that Integer.parseInt rejects,
			// including null, is sent as "" instead of failing the signup.
			String friend_id = "";
			String applinkid = "";
			try {
				// Round-tripping through Integer.parseInt normalises the text, so " 42" is
				// rejected and "+42" or "042" are both sent as "42".
				friend_id = Integer.parseInt(isFriendId) + "";
			} catch (Exception e) {
			}
			try {
				applinkid = Integer.parseInt(isApplinkId) + "";
			} catch (Exception e) {
			}
			params.put("friend_id", friend_id);
			params.put("applinkid", applinkid);
			// Build.DEVICE and Build.MODEL are joined with a comma, so either part containing a
			// comma makes the field ambiguous.
			params.put("device_model", Build.DEVICE + "," + Build.MODEL);
			// mDeviceId is never assigned in this file, so it is sent as null unless set elsewhere
			// beforehand.
			params.put("device_id", mDeviceId);
			params.put("appsflyer_id", mAppsFlyerId);
			params.put("device_version", System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")"); // OS version
			params.put("device_type", "android_phone");
			Reader response = requestPostPath("/mobile/a_join.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			// Account flags and the new id are stored before the user and token, so they are set
			// even if a later setter fails.
			setAccountCreated(obj.accountcreated);
			setNewUserId(obj.id);
			setUser(obj.user);
			Log.i("Server", "signup setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void blockUser(String block_id) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("blockUser - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("block_id", block_id);
			params.put("confirm", "1");
			Reader response = requestPath("/mobile/blockuser.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			// Block and unblock store no user object, so the user from the previous call stays
			// cached.
			setMessage(obj.message);
			setIsBlocked(obj.blocked);
			Log.i("Server", "blockUser setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void unBlockUser(String remove_id) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("unblockUser - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			// Unblocking reuses blockuser.php; a remove key instead of block_id and confirm
			// selects the removal branch.
			params.put("remove", remove_id);
			Reader response = requestPath("/mobile/blockuser.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setMessage(obj.message);
			setIsBlocked(obj.blocked);
			Log.i("Server", "unblockUser setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void reportAbuse(String reportee, String message) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("reportAbuse - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("reportee", reportee);
			params.put("message", message);
			params.put("confirm", "1");
			Reader response = requestPath("/mobile/report_abuse.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setMessage(obj.message);
			Log.i("Server", "reportAbuse setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void reportPhoto(String u, String i) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("reportPhoto - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("u", u);
			params.put("i", i);
			Reader response = requestPath("/mobile/a_adult_report.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setMessage(obj.message);
			Log.i("Server", "reportPhoto setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void forgotPassword(String email) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("forgotPassword - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			Reader response = requestPath("/mobile/recoverpw.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			// This call runs without a session, so the token is neither sent nor replaced and the
			// stored one stays as it was.
			setPwdRecovered(obj.pwdrecovered);
			setMessage(obj.message);
			Log.i("Server", "forgotPassword setAccessToken");
			// don't set accessToken
		}

		public static void createAlbum(String name, String adult) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("createAlbum - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("creating_album", "1");
			params.put("albumname", name);
			params.put("parent", "0");
			params.put("isadult", adult);
			Reader response = requestPath("/mobile/myimages.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			// The album request sends a token but the response token is not stored, so the next
			// request reuses the one sent here.
			setNewAlbum(obj.newalbum);
			Log.i("Server", "createAlbum setAccessToken");
			// don't set accessToken
		}

		/**
		 * The secret admirer calls all post to match.php and are told apart only by a flag:
		 * matches, match_init, guess, admire, add, guess_match or remove_admired.
		 */
		public static void getSecretAdmirerMatches(int idx) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("getSecretAdmirerMatches - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("matches", "1");
			params.put("idx", idx + "");
			Reader response = requestPostPath("/mobile/match.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSecretAdmirerPayFine(obj.payfine);
			setMessage(obj.message);
			setSecretAdmirerMatches(obj.matches);
			setSecretAdmirerCounts(obj.secretadmirercounts);
			Log.i("Server", "getSecretAdmirerMatches setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void getSecretAdmirerPeople(String g, String range, int idx) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("getSecretAdmirers - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("match_init", "1");
			params.put("g", g);
			params.put("range", range);
			params.put("idx", idx + "");
			Reader response = requestPostPath("/mobile/match.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSecretAdmirerPeople(obj.people);
			setSecretAdmirerPayFine(obj.payfine);
			setMessage(obj.message);
			setSecretAdmirerCounts(obj.secretadmirercounts);
			Log.i("Server", "getSecretAdmirerPeople setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void getSecretAdmirerGuess() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("getSecretAdmirerGuess - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("guess", "1");
			Reader response = requestPostPath("/mobile/match.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSecretAdmirerPayFine(obj.payfine);
			setMessage(obj.message);
			setSecretAdmirerGuess(obj.guessmembers);
			setSecretAdmirerGuessesRemaining(obj.guessesremaining);
			setSecretAdmirerCounts(obj.secretadmirercounts);
			Log.i("Server", "getSecretAdmirerGuess setAccessToken");
			setAccessToken(obj.accessToken);
		}

		/**
		 * The admire flag lists members the current user has admired; idx pages through them.
		 */
		public static void getSecretAdmirers(int idx) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("getSecretAdmirers - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("admire", "1");
			params.put("idx", idx + "");
			Reader response = requestPostPath("/mobile/match.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSecretAdmirerPayFine(obj.payfine);
			setMessage(obj.message);
			setSecretAdmirers(obj.admired);
			setSecretAdmirerCounts(obj.secretadmirercounts);
			Log.i("Server", "getSecretAdmirers setAccessToken");
			setAccessToken(obj.accessToken);
		}

		/**
		 * add carries the member to admire; no separate flag is sent, so the server decides the
		 * action from the presence of add.
		 */
		public static void matchAdmiredUser(String add) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("matchAdmiredUser - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("add", add);
			Reader response = requestPostPath("/mobile/match.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSecretAdmirerAdded(obj.secretadmireradded);
			setSecretAdmirerPayFine(obj.payfine);
			setMessage(obj.message);
			setSecretAdmirerCounts(obj.secretadmirercounts);
			Log.i("Server", "matchAdmiredUser setAccessToken");
			setAccessToken(obj.accessToken);
		}

		public static void guessAdmiredUser(String u) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("guessAdmiredUser - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("guess_match", "1");
			params.put("u", u);
			Reader response = requestPostPath("/mobile/match.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSecretAdmirerGuessMsg(obj.guessmessage);
			setSecretAdmirerGuessesRemaining(obj.guessesremaining);
			setSecretAdmirerMatchResult(obj.matchresult);
			setSecretAdmirerCounts(obj.secretadmirercounts);
			Log.i("Server", "guessAdmiredUser setAccessToken");
			setAccessToken(obj.accessToken);
		}

		/**
		 * Both remove_admired and confirm must be present together with the remove id for the
		 * removal to happen.
		 */
		public static void removeAdmiredUser(String remove) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("removeAdmiredUser - " + getAccessToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("remove_admired", "1");
			params.put("confirm", "1");
			params.put("remove", remove);
			Reader response = requestPostPath("/mobile/match.php", params);
			Responses.AuthCommon obj = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
			if (obj.error == 1) {
				ErrorException ex = new ErrorException(obj);
				throw ex;
			}
			setUser(obj.user);
			setSecretAdmirerRemoved(obj.isremoved);
			setSecretAdmirerCounts(obj.secretadmirercounts);
			setMessage(obj.message);
			Log.i("Server", "removeAdmiredUser setAccessToken");
			setAccessToken(obj.accessToken);
		}

	}

}
