package com.dorvitra.mobile.utils;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;

/**
 * Static holder for the session state shared by every request: the access token, the logged-in
 * user, the last message and per-action results. All of it is static, so one session exists per
 * process.
 */
public class Server {
	
	private static String accessToken = "";	// The access token acquired through the api
	private static String fan = "";			// Whether or not the current user is a fan
	private static Message message;				// The last message
	private static User user;					// The logged in user
	
	/**
	 * Each request posts or gets a PHP endpoint with the current access token, parses the reply
	 * into Responses.AuthCommon, throws on error == 1, then copies the reply's fields into Server.
	 * The token is stored last, so it is only replaced after the reply has been applied.
	 */
	public static class Requests{
		/**
		 * Carries the parsed server reply so callers can read the server's error details, not just
		 * a message.
		 */
		public static class ErrorException extends Exception{
			/**
			 * Set from the reply whose error flag was 1; never null when thrown by the requests
			 * below.
			 */
			public Responses.Common response = null;
			public ErrorException(Responses.Common r){
				response = r;
			}
			private static final long serialVersionUID = 1L;
		}
		
		/**
		 * Posts the current token to collect a stimulus award. On success the user, message and
		 * award flag are replaced from the reply.
		 */
		public static void collectStimulus() throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("collectStimulus - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			// A null or empty body makes Gson return null, so the error check below throws
			// NullPointerException rather than ErrorException.
			Responses.AuthCommon response = gson.fromJson(requestPostPath("/mobile/a_handle_stimulus.php", params), Responses.AuthCommon.class);
			// Only error == 1 counts as failure; any other value is treated as success and its
			// fields are applied.
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setStimulusAwarded(response.stimulusaward);
			Log.i("Server","collectStimulus setAccessToken");
			// Each reply carries the token to use next, so every request must store it or the
			// following request would send a stale one.
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * Posts that the user confirmed the terms; the reply supplies the refreshed user and
		 * token.
		 */
		public static void acceptTOS() throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("acceptTOS - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPostPath("/mobile/a_user_terms_confirmed.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Log.i("Server","acceptTOS setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * Sends an invite to one email address with a fixed message and fixed invite flags; the
		 * server reports whether it was sent through invitesent.
		 */
		public static void stimulusInvite(String email) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("stimulusInvite - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			params.put("internalInvite", "2");
			params.put("first_login", "1");
			params.put("t", "b1");
			params.put("promo", "1");
			params.put("joinlink", "invite");
			params.put("message", "Come join me on fubar, the first online bar and happy hour!");
			params.put("email", email);
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPostPath("/mobile/a_invite.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setInviteSent(response.invitesent);
			Log.i("Server","stimulusInvite setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * Blesses a user with the type currently held by Server.getBlessingType(), so that must be
		 * set before calling. Uses requestPath, not requestPostPath.
		 */
		public static void blessUser(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("blessUser - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			params.put("uid", uid);
			params.put("type", Server.getBlessingType());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/bless_member.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			// The server's isblessed value is stored as the can-bless flag as it stands.
			Server.setCanBless(response.isblessed);
			Server.setBlessingCount(response.blessingcount);
			Log.i("Server","blessUser setAccessToken");
			Server.setAccessToken(response.accessToken);
			
		}
		
		/**
		 * Fans a user through lb_fan.php, while unFanUser goes through a_fan_actions.php with
		 * action=remove; the two are not symmetric endpoints.
		 */
		public static void fanUser(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("fanUser - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			params.put("u", uid);
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/lb_fan.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setFan(response.fan);
			Server.setMessage(response.message);
			Log.i("Server","fanUser setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void unFanUser(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("unFanUser - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			params.put("u", uid);
			params.put("action", "remove");
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPostPath("/mobile/a_fan_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setFan(response.fan);
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Log.i("Server","unFanUser setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
				
		/**
		 * Plays the current holiday game against a user. The game name is read from the logged-in
		 * user, so Server.getUser() and its game_data must be non-null before the call or this
		 * throws NullPointerException.
		 */
		public static void playGame(String uid, String button) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("playGame - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			params.put("u", uid);
			params.put("btn", button);
			params.put("game", Server.getUser().game_data.game);
			
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPostPath("/mobile/holiday_games.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			// A played game updates message, image and timing; an unplayed one may instead ask for
			// a captcha.
			if (response.gameplayed){
				Server.setMessage(response.message);
				Server.setGamePlayed(response.gameplayed);
				Server.setGameImgUrl(response.gameimgurl);
				// The new user may lack game_data; any exception while copying the percentages is
				// swallowed so the token is still stored below.
				try{
				// Null percentages leave the values sent with the new user in place.
				if (response.perc1 != null){
					Server.getUser().game_data.pct1 = response.perc1;
				}
				if (response.perc2 != null){
					Server.getUser().game_data.pct2 = response.perc2;
				}	
				}catch (Exception e){
					// game data may be missing, so just ignore it
				}
				Server.setGameDisplayTime(response.display_time);
				
			} else {
				Server.setShowCaptcha(response.showcaptcha);
				Server.setGamePlayed(response.gameplayed);
				// The captcha is only replaced when the server asks for one; otherwise the
				// previous captcha stays in Server.
				if (response.showcaptcha){ 
					Server.setAppCaptcha(response.captcha);
				}
			}
			Log.i("Server","playGame setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * Sends a friend request with the given message through a_friend_actions.php with
		 * action=add.
		 */
		public static void friendUser(String uid, String friendMessage) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("friendUser - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			params.put("uid", uid);
			params.put("action", "add");
			params.put("message", friendMessage);
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPostPath("/mobile/a_friend_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Log.i("Server","friendUser setAccessToken");
			Server.setAccessToken(response.accessToken);
			
		}
		
		public static void unFriendUser(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("unFriendUser - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			params.put("uid", uid);
			params.put("action", "remove");
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPostPath("/mobile/a_friend_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setIsFriend(response.isfriend);
			Log.i("Server","unFriendUser setAccessToken");
			Server.setAccessToken(response.accessToken);
			
		}
		
		/**
		 * The same a_friend_actions.php endpoint serves list, clear, accept, add and remove,
		 * chosen by the action parameter.
		 */
		public static void getFriendRequests() throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getFriendRequests - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("action", "list");
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/a_friend_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setFriendRequestItems(response.friendrequests);
			Log.i("Server","getFriendRequests setAccessToken");
			Server.setAccessToken(response.accessToken);
			
		}
		
		/**
		 * Clears friend requests selected by val; the reply's list replaces the stored one.
		 */
		public static void clearFriendRequests(String val) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("clearFriendRequests - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("action", "clear");
			params.put("val", val);
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/a_friend_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setFriendRequestItems(response.friendrequests);
			Log.i("Server","clearFriendRequests setAccessToken");
			Server.setAccessToken(response.accessToken);
			
		}
		
		/**
		 * Despite its name, it always sends action=accept; val carries the choice the server acts
		 * on.
		 */
		public static void acceptRejectResetFriendRequests(String val, String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("acceptRejectResetFriendRequests - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("action", "accept");
			params.put("val", val);
			params.put("uid", uid);
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/a_friend_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setFriendRequestItems(response.friendrequests);
			Log.i("Server","acceptRejectResetFriendRequests setAccessToken");
			Server.setAccessToken(response.accessToken);
			
		}
		
		public static void addToFamily(String member) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("addToFamily - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("add", member);
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/myfamily.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setFamily(response.isfamily);
			Log.i("Server","addToFamily setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * remove_confirm=1 is sent so the removal happens in one call.
		 */
		public static void removeFromFamily(String member) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("removeFromFamily - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("remove", member);
			params.put("remove_confirm", "1");
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/myfamily.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setFamily(response.isfamily);
			Log.i("Server","removeFromFamily setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void addToTopFriends(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("addToTopFriends - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("uid", uid);
			params.put("action", "addTopFriend");
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/a_friend_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setTopFriend(response.istopfriend);
			Log.i("Server","addToTopFriends setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void removeFromTopFriends(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("removeFromTopFriends - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("uid", uid);
			params.put("action", "removeTopFriend");
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/a_friend_actions.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setTopFriend(response.istopfriend);
			// The log tag says addToTopFriends although this removes.
			Log.i("Server","addToTopFriends setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * list=1 asks the poke endpoint for the list instead of performing a poke.
		 */
		public static void getPokes() throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getPokes - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("list", "1");
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/a_poke.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setPokeItems(response.pokes);
			Log.i("Server","getPokes setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void getAlerts(String cat) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getAlerts - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("cat", cat);
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/myalerts.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setAlertItems(response.alerts);
			// Alert filters are only refreshed here, not by getLikesRatesViews, which reuses the
			// same endpoint.
			Server.setAlertFilterItems(response.filters);
			Log.i("Server","getAlerts setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void getBlockedUsers() throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getBlockedUsers - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/blockuser.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setBlockedUserItems(response.blockedusers);
			Log.i("Server","getBlockedUsers setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * The owner is sent only for type "own"; otherwise it is ignored. type must be non-null.
		 */
		public static void getMums(String type, String owner) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getMums - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("t", type);
			// Both t and u are sent for "own", unlike getBlogs, which sends only u.
			if (type.equals("own")){
				params.put("u", owner);
			}
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/mums.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMumItems(response.mums);
			Log.i("Server","getMums setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void getMumBody(String id) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getMumBody - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("id", id);
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/mum_body.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			// Vote and view share the same reply shape, so both refresh body, votes, vote flag and
			// mum together.
			Server.setMumBody(response.mum_body);
			Server.setMumVoteItems(response.mum_votes);
			Server.setMumVote(response.mum_can_vote);
			Server.setMum(response.mum);
			Log.i("Server","getMumBody setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void voteMum(String id, String vote) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("voteMum - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("id", id);
			params.put("vote", vote);
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/a_mum_vote.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setMumBody(response.mum_body);
			Server.setMumVoteItems(response.mum_votes);
			Server.setMumVote(response.mum_can_vote);
			Server.setMum(response.mum);
			Log.i("Server","voteMum setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * For "own" only the owner is sent, with no t; any other type sends t and ignores owner.
		 * The log tags here read getLikesRatesViews.
		 */
		public static void getBlogs(String type, String owner) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getBlogs - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			if (type.equals("own")){
				params.put("u", owner);
			} else {
			params.put("t", type);
			}
			
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/blogs.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setBlogItems(response.blogs);
			Log.i("Server","getLikesRatesViews setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void getBlogPost(String blogId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getBlogPost - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("blogid", blogId);
			
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/blog.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setBlogPostingItems(response.postings);
			Log.i("Server","getLikesRatesViews setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * Reads the "for me" alert category of myalerts.php narrowed by the filter; only alert
		 * items are refreshed.
		 */
		public static void getLikesRatesViews(String filter) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getLikesRatesViews - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("cat", "forme");
			params.put("forme_filter", filter);
			
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/myalerts.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setAlertItems(response.alerts);
			Log.i("Server","getLikesRatesViews setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * The type string itself is the parameter name, sent with value "1"; it must be a name the
		 * endpoint accepts, and a null type adds a null key to the map.
		 */
		public static void getLikeBacks(String type) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getLikeBacks - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put(type, "1");
			
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/likes.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setLikeBackItems(response.likebacks);
			Log.i("Server","getLikeBacks setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		/**
		 * Like getLikeBacks, the type is used as the parameter name with value "1".
		 */
		public static void getRateBacks(String type) throws ErrorException, JsonSyntaxException, JsonIOException, Exception{
			addToAllRequests("getRateBacks - " + Server.getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put(type, "1");
			
			params.put("accessToken", Server.getAccessToken());
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response = gson.fromJson(requestPath("/mobile/rates.php", params), Responses.AuthCommon.class);
			if (response.error == 1){
				throw new ErrorException(response);
			}
			// If it's not an error, set the user object to it
			Server.setUser(response.user);
			Server.setRateBackItems(response.ratebacks);
			Log.i("Server","getRateBacks setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

	}
}
