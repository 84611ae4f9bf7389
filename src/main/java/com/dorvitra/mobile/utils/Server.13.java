package com.dorvitra.mobile.utils;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.BlingCounts;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.MyDrinksItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;

/**
 * Every request follows the same order: log, build parameters, post to a path under /mobile/,
 * parse into Responses.AuthCommon, throw on error == 1, store the site data, then store the
 * returned accessToken last. Storing the token last means a parse failure or error response leaves
 * the previous token in place.
 */
public class Server {
	private static User user;
	private static BlingCounts blingcount;
	private static MyDrinksItem[] gifts;
	private static String img_url = "";
	private static String polishcount = "";
	private static String favoritecount = "";
	private static boolean polish;
	private static boolean activate;
	private static boolean addfavorite;
	private static boolean removefavorite;
	private static Message message;
	private static HashMap<String, ProposalItem[]> proposals;

	@SuppressWarnings("unused")
	private static String accessToken = "";


	/**
	 * Site Requests
	 * 
	 * 1) build hashMap
	 * 2) send request to the path under /mobile/
	 * 3) handle any errors
	 * 4) handle site specific data
	 * 
	 * 		(accessToken needs to be at least re-set for every handled response)
	 * 		(user values needs to be at least re-set for every handled response)
	 */


	static public class Requests {
		/**
		 * Carries the parsed failure response so callers can show the site's own error fields
		 * instead of a generic message.
		 */
		static public class ErrorException extends Exception {
			private static final long serialVersionUID = 1L;
			public Responses.Common response;

			public ErrorException(Responses.Common response) {
				this.response = response;
			}
		}

		public static  void getUnreadPhotoComments()
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			// The current token is logged before it is sent, so the request log records which
			// token each call used.
			Server.addToAllRequests("getUnreadPhotoComments - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_unread_photo_comments.php";				
			reqParms.put("accessToken", Server.getAccessToken());

			// If requestPath returns an empty body, Gson yields null and the response.error check
			// throws NullPointerException, which callers see through the broad Exception clause.
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			// Only error == 1 is treated as failure; any other value, including a missing field
			// that parses to 0, falls through and the response fields are stored as they are.
			if( response.error == 1 ) {
				// On error the user and accessToken are not updated, and the caller gets the
				// parsed response through ErrorException.response for its message.
				throw new ErrorException(response);
			}
			// site specific data
			Server.setPhotoCommentItems(response.unreadcomments);

			Server.setUser(response.user);
			Log.i("Server","getUnreadPhotoComments setAccessToken");
			// The token from each response replaces the stored one, so every request must use the
			// token from the one before it. A response without accessToken stores null here.
			Server.setAccessToken(response.accessToken);
		}

		public static  void markPhotoCommentRead(String markId)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("markPhotoCommentRead - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_unread_photo_comments.php";				
			// The same endpoint serves listing, marking one, marking all and deleting; the extra
			// parameter chooses the action, and with none it returns the unread list.
			reqParms.put("mark", markId);
			reqParms.put("accessToken", Server.getAccessToken());

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setPhotoCommentRead(response.commentread);

			Log.i("Server","markPhotoCommentRead setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static void markAllPhotoCommentsRead()
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("markAllPhotoCommentsRead - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_unread_photo_comments.php";				
			// markall is sent as "1"; the refreshed unread list comes back and replaces the stored
			// items.
			reqParms.put("markall", "1");
			reqParms.put("accessToken", Server.getAccessToken());

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setPhotoCommentItems(response.unreadcomments);
			Server.setUser(response.user);
			Server.setMessage(response.message);

			Log.i("Server","markAllPhotoCommentsRead setAccessToken");
			Server.setAccessToken(response.accessToken);
		}


		public static  void deletePhotoComment(String commentId, String ownerId, String commentCKSum)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("deletePhotoComment - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_unread_photo_comments.php";				
			reqParms.put("delete", "1");
			reqParms.put("comment_id", commentId);
			reqParms.put("owner_id", ownerId);
			// The comment id, owner id and checksum are passed through unchanged; the server
			// receives them as given.
			reqParms.put("cksum", commentCKSum);
			reqParms.put("accessToken", Server.getAccessToken());

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setPhotoCommentDeleted(response.commentdeleted);

			Log.i("Server","deletePhotoComment setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static  void deleteBlastComment(String comment_id)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("deleteBlastComment - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_comment.php";				
			reqParms.put("cmd", "delete");
			reqParms.put("type", "blast");
			// id2 is always sent as "1" here, alongside cmd=delete and type=blast.
			reqParms.put("id2", "1");
			reqParms.put("cid", comment_id);
			reqParms.put("accessToken", Server.getAccessToken());

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			// The blast delete result is stored in the same commentdeleted slot used by
			// deletePhotoComment, so callers read one flag for both kinds of delete.
			Server.setPhotoCommentDeleted(response.commentdeleted);

			Log.i("Server","deleteBlastComment setAccessToken");
			Server.setAccessToken(response.accessToken);
		}



		public static void getProposals() throws ErrorException,
		JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("getProposals - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			// All marriage actions post to marriage.php; the key that is present (show, send,
			// accept, reject, cancel, calloff, buy, divorce) chooses the action.
			reqParms.put("show", "1");
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setProposals(response.proposals);
			Server.setUser(response.user);
			
			Log.i("Server","getProposals setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void proposefuMarriage(String memid, String proposal_message) 
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("proposefuMarriage - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			// The member id goes in as the value of send; the proposal text travels separately in
			// message.
			reqParms.put("send", memid);
			reqParms.put("message", proposal_message);
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			
			Log.i("Server","proposefuMarriage setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void getfuEngaged(String memid) 
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("getfuEngaged - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			reqParms.put("accept", memid);
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setProposals(response.proposals);
			Server.setUser(response.user);
			Server.setMessage(response.message);
			
			// The log tag says acceptfuMarriage, not getfuEngaged, so search the log for that
			// name.
			Log.i("Server","acceptfuMarriage setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void declinefuMarriage(String memid) 
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("declinefuMarriage - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			reqParms.put("reject", memid);
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setProposals(response.proposals);
			Server.setUser(response.user);
			Server.setMessage(response.message);
			
			// The log tag says rejectfuMarriage, not declinefuMarriage.
			Log.i("Server","rejectfuMarriage setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void cancelfuMarriage(String proposal_id)
						throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("cancelfuMarriage - " +Server.getAccessToken());
					
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			// cancel takes a proposal id, while accept, reject and calloff take a member id.
			reqParms.put("cancel", proposal_id);
			reqParms.put("accessToken", Server.getAccessToken());
					
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	
		
			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setProposals(response.proposals);
			Server.setUser(response.user);
			Server.setMessage(response.message);
					
			Log.i("Server","cancelfuMarriage setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void callOfffuEngagement(String memid) 
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("callOfffuEngagement - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			reqParms.put("calloff", memid);
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setProposals(response.proposals);
			Server.setUser(response.user);
			Server.setMessage(response.message);
			
			Log.i("Server","callOfffuEngagement setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void buyfuMarriage(String a, String b) 
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("buyfuMarriage - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			reqParms.put("a", a);
			reqParms.put("b",b);
			// buy and divorce both send the pair a and b and differ only in the flag key, each
			// sent as "1".
			reqParms.put("buy","1");
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setProposals(response.proposals);
			Server.setUser(response.user);
			Server.setMessage(response.message);
			
			Log.i("Server","buyfuMarriage setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void getfuDivorced(String a, String b) 
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("getfuDivorced - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/marriage.php";				
			reqParms.put("a", a);
			reqParms.put("b",b);
			reqParms.put("divorce","1");
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setProposals(response.proposals);
			Server.setUser(response.user);
			Server.setMessage(response.message);
			
			Log.i("Server","getfuDivorced setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void abilities(String uid, String msg, String cmd,
				String ability_level) 
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("abilities - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/lb_abilities.php";				
			reqParms.put("uid", uid);
			reqParms.put("msg",msg);
			reqParms.put("cmd", cmd);
			reqParms.put("ability_level", ability_level);
			// confirm is always "1", so this call performs the ability action directly.
			reqParms.put("confirm","1");
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			// The buzz result replaces what the previous call left in the stored buzz.
			Server.setBuzz(response.buzz);
			
			Log.i("Server","abilities setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void revealCrushes()
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("revealCrushes - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/my_crushes.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			// The crush message is stored before the crush list, and both are replaced on each
			// reveal.
			Server.setCrushMsg(response.crushes_msg);
			Server.setCrushes(response.crushes);
			
			
			Log.i("Server","revealCrushes setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static void updateStatus(String msg)
				throws ErrorException,JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("updateStatus - " +Server.getAccessToken());
			
			Gson gson = FuFactory.createGson();
			HashMap<String,String> reqParms = new HashMap<String,String>();
			Responses.AuthCommon response;
			String path = "/mobile/a_status.php";				
			reqParms.put("msg", msg);
			// action=add is fixed, so this call only adds a status and never removes one.
			reqParms.put("action","add");
			reqParms.put("accessToken", Server.getAccessToken());
			
			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			
			Log.i("Server","updateStatus setAccessToken");
			Server.setAccessToken(response.accessToken);
		}
		
		public static  void getMyBling(String type, String userId, int idx)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("getMyBling - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_bling.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			reqParms.put("u", userId);
			reqParms.put("type", type);
			// idx is turned into a decimal string for the form field, for example 20 becomes "20".
			reqParms.put("idx", ""+idx);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			// Bling counts, polish count, items and daily bonus are all replaced together from one
			// response, so they always come from the same server state.
			Server.setBlingCounts(response.blingcount);

			Server.setPolishCount(response.polishcount);

			Server.setMyBlingItems(response.bling);

			Server.setMyBlingDailyBonus(response.mybling_dailybonus);

			Log.i("Server","getMyBling setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static void buyMoreRounds()
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("buyMoreRounds - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_buy_rounds.php";				
			reqParms.put("accessToken", Server.getAccessToken());

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);

			Log.i("Server","buyMoreRounds setAccessToken");
			Server.setAccessToken(response.accessToken);
		}


		public static  void getMyDrinks(String userId, int index)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("getMyDrinks - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/mydrinks.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			reqParms.put("u", userId);
			// index is sent as idx the same way getMyBling sends it, for example 0 becomes "0".
			reqParms.put("idx", ""+index);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setGiftCounts(response.giftcounts);
			Server.setMyDrinkItems(response.gifts);

			Log.i("Server","getMyDrinks setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static  void activateBling(String paygiftId, String gender_selected)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("activateBling - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_bling_action.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			// a_bling_action.php chooses its operation by the action code: "2" activate, "3" add
			// favorite, "6" remove favorite, "7" polish.
			reqParms.put("action", "2");
			reqParms.put("paygift_id", paygiftId);
			reqParms.put("gender", gender_selected);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			// Activation also returns an updated polish count and icon set, which are stored along
			// with the activation flag and image URL.
			Server.setPolishCount(response.polishcount);
			Server.setBlingActivated(response.activate);
			Server.setActivatedBlingImg(response.img_url);
			Server.setBlingIcons(response.blingicons);

			Log.i("Server","activateBling setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static void polishBling(String paygiftId, String left, String right)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("polishBling - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_bling_action.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			reqParms.put("action", "7");
			reqParms.put("paygift_id", paygiftId);
			// left and right are passed through as given to the polish action.
			reqParms.put("left", left);
			reqParms.put("right", right);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setPolishCount(response.polishcount);
			Server.setBlingPolished(response.polish);
			Server.setPolishedBling(response.polished);

			Log.i("Server","polishBling setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static  void addFavoriteBling(String paygiftId)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("addFavoriteBling - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_bling_action.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			reqParms.put("action", "3");
			reqParms.put("paygift_id", paygiftId);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			// Adding and removing a favorite bling both refresh favoritecount, so the stored count
			// follows the last favorite action.
			Server.setFavoriteCount(response.favoritecount);
			Server.setBlingFavorite(response.addfavorite);

			Log.i("Server","addFavoriteBling setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static  void removeFavoriteBling(String paygiftId)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("removeFavoriteBling - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/a_bling_action.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			reqParms.put("action", "6");
			reqParms.put("paygift_id", paygiftId);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setFavoriteCount(response.favoritecount);
			Server.setBlingFavoriteRemoved(response.removefavorite);

			Log.i("Server","removeFavoriteBling setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static  void addFavoriteGift(String paygiftId)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("addFavoriteGift - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/mydrinks.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			// The gift id is the value of favorite here and of remove_favorite in
			// removeFavoriteGift, with no separate action field.
			reqParms.put("favorite", paygiftId);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setDrinkFavorite(response.addfavorite);

			Log.i("Server","addFavoriteGift setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static  void removeFavoriteGift(String paygiftId)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("removeFavoriteGift - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/mydrinks.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			reqParms.put("remove_favorite", paygiftId);

			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setDrinkFavoriteRemoved(response.removefavorite);

			Log.i("Server","removeFavoriteGift setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

		public static  void deleteGift(String id)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			Server.addToAllRequests("deleteGift - " +Server.getAccessToken());

			HashMap<String,String> reqParms = new HashMap<String,String>();
			Gson gson = FuFactory.createGson();
			Responses.AuthCommon response;
			String path = "/mobile/mydrinks.php";				
			reqParms.put("accessToken", Server.getAccessToken());
			// dconf is always "1", so the delete runs without a second step.
			reqParms.put("dconf", "1");
			// The user id is read from the stored user, so a user must already be stored or this
			// throws NullPointerException before the request is sent.
			reqParms.put("u", Server.getUser().id);
			reqParms.put("did", id);


			response = gson.fromJson(Server.requestPath(path, reqParms),
					Responses.AuthCommon.class);	

			if( response.error == 1 ) {
				throw new ErrorException(response);
			}
			// site specific data
			Server.setUser(response.user);
			Server.setMessage(response.message);
			Server.setDrinkDeleted(response.deletegift);

			Log.i("Server","deleteGift setAccessToken");
			Server.setAccessToken(response.accessToken);
		}

	}
}
