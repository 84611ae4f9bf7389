package com.dorvitra.mobile.utils;

import android.util.Log;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;
import java.util.HashMap;

/**
 * Holds the session as static state shared by every caller. Each request reads the current access
 * token and stores the one returned, so requests run in parallel would race on it.
 */
public class Server
{
	/**
	 * Shares its name with the Requests.secretAdmirerPayFine method. Java keeps fields and methods
	 * apart, so neither hides the other.
	 */
	private static boolean secretAdmirerPayFine;

	private static User user;
	private static Message message;
	
	/**
	 * Starts empty rather than null, so the "accessToken" parameter and the log line get "" before
	 * any token has been stored.
	 */
	private static String accessToken = "";
	private static String mDeviceId;
	
	private static boolean smslogin;
	
	public static class Requests {
		
		/**
		 * Thrown when a response has error == 1. It carries the parsed response so callers can
		 * read the server's message and other fields.
		 */
		public static class ErrorException extends Exception {
			private static final long serialVersionUID = 1L;
			
			public Responses.Common response;
			public ErrorException(Responses.Common r) {
				response = r;
			}
		}
		
		/**
		 * Every request below follows the same order. It logs, builds params with the current
		 * token, sends, parses, and throws on error == 1. Only then does it copy fields out and
		 * store the new token. If the call throws, the stored user, message and token stay as they
		 * were.
		 */
		public static void resendVerifyEmail() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("resendVerifyEmail"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("send", "1");
			
			Reader mResultJson = Server.requestPostPath("/mobile/verifyemail.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			// Only the value 1 counts as failure here. Any other error value is treated as success
			// and its fields are applied.
			if(res.error == 1)
				throw new ErrorException(res);
			setMessage(res.message);
			setUser(res.user);
					
			Log.i("Server","resendVerifyEmail setAccessToken");
			// The token is stored last, after all other fields. If anything before this throws,
			// the old token is kept for the next request.
			setAccessToken(res.accessToken);
		}
		
		public static void removeFromBlacklist() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("removeFromBlacklist"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPostPath("/mobile/unblock_email.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			setMessage(res.message);
			setUser(res.user);
					
			Log.i("Server","removeFromBlacklist setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Requires Server.getUser() to be non-null, because its id is sent as "uid". Calling this
		 * before a user has been stored fails with a NullPointerException before any request is
		 * sent.
		 */
		public static void setPhoneNumber(String phoneNumber) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("setPhoneNumber"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("edit_action", "edit");
			params.put("uid", Server.getUser().id);
			params.put("fullPhone", phoneNumber);
			
			// Shares this endpoint with verifyPhoneNumber. "edit_action" marks a number change,
			// while "confirm_sms" marks code confirmation.
			Reader mResultJson = requestPostPath("/mobile/a_sms_settings.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			// Stores the verify state returned for the new number, not a message. The caller reads
			// it to decide whether to ask for a code.
			setPhoneNumberVerify(res.verify);
			setUser(res.user);
			
			Log.i("Server","setPhoneNumber setAccessToken");
			setAccessToken(res.accessToken);
		}
		/**
		 * On success this makes a second request to the same endpoint through setPhoneNumber. That
		 * inner call stores user and token itself, and then this method overwrites them with the
		 * first response's values. If the inner call fails, the ErrorException comes from the
		 * second request, after the message has already been stored.
		 */
		public static void verifyPhoneNumber(String phoneNumber, String code) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("setPhoneNumber"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("confirm_sms", "1");
			params.put("confirm_sms_code", code);
			params.put("uid", Server.getUser().id);
			params.put("fullPhone", phoneNumber);
			
			Reader mResultJson = requestPostPath("/mobile/a_sms_settings.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setMessage(res.message);
			// resolves to Requests.setPhoneNumber, which sends the returned number to the server
			setPhoneNumber(res.phone_number);
			// This user and token come from the first response. They replace whatever the nested
			// setPhoneNumber call stored.
			setUser(res.user);
			
			Log.i("Server","setPhoneNumber setAccessToken");
			setAccessToken(res.accessToken);
		}
		/**
		 * Sends the device id as "uid" instead of a user id, so it can run before a user is
		 * stored.
		 */
		public static void recoverPhoneNumber(String phoneNumber) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("recoverPhoneNumber"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("send_otp", "1");
			// mDeviceId is only read here. If it was never set, the parameter value is null.
			params.put("uid", mDeviceId);
			params.put("fullPhone", phoneNumber);
			
			Reader mResultJson = requestPostPath("/mobile/a_recover_sms.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setPhoneNumberVerify(res.verify);
			setUser(res.user);
			
			Log.i("Server","recoverPhoneNumber setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Confirms the code sent by recoverPhoneNumber on the same endpoint. "confirm_otp" and
		 * "otp_code" take the place of "send_otp".
		 */
		public static void recoverVerifyPhoneNumber(String phoneNumber, String code) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("recoverVerifyPhoneNumber"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("confirm_otp", "1");
			params.put("uid", mDeviceId);
			params.put("otp_code", code);
			params.put("fullPhone", phoneNumber);
			
			Reader mResultJson = requestPostPath("/mobile/a_recover_sms.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setMessage(res.message);
			// Stores the returned smslogin flag before the user and token, alongside the recovered
			// account.
			setSmsLogin(res.smslogin);
			setUser(res.user);
			
			Log.i("Server","recoverVerifyPhoneNumber setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Stores only the token on success. The stored user and message are left as they were
		 * before the call.
		 */
		public static void deactivateAccount(String reason) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("deactivateAccount"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("confirm", "1");
			params.put("reason", reason);
			
			Reader mResultJson = Server.requestPostPath("/mobile/mydelete_profile.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			Log.i("Server","deactivateAccount setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Uses requestPath rather than requestPostPath, as do the other read and VIP calls below.
		 * Which method a call uses must match what its endpoint expects.
		 */
		public static void getLevelupRequirements(String androidId, String rank) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("getLevelupRequirements"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("u", androidId);
			// An empty rank leaves "l" out entirely. A null rank throws a NullPointerException
			// here, before any request is sent.
			if(rank.length()>0)
				params.put("l", rank);
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/levelup.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setMessage(res.message);
			// All levelup fields are applied from one response, so the stored lists stay
			// consistent with each other.
			setLevelupItems(res.levelup);
			setLevelupInstrItems(res.levelupinstr);
			setMaxLevel(res.max_level);
			setLevelupRewards(res.leveluprewards);
			setRecentLevelups(res.levelups);
					
			Log.i("Server","getLevelupRequirements setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		public static void getRecentUpdates() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("getRecentUpdates"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/changelog.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setChangeLogItems(res.changelog);
					
			Log.i("Server","getRecentUpdates setAccessToken");
			setAccessToken(res.accessToken);
		}
		public static void getWeeklyBonus() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("getWeeklyBonus"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/weekly_bonuses.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setWeeklyBonus(res.weeklybonus);
			setWeeklyBonusMsg(res.weeklybonusmsg);
					
			Log.i("Server","getWeeklyBonus setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		public static void getPersonalBonus() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("getPersonalBonus"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			// The three personal bonus calls share this endpoint, and "action" selects the
			// operation. Only the save and buy responses also set the confirmation.
			params.put("action", "refresh_list");
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/a_personal_daily_bonus.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setPersonalBonus(res.personalbonus);
			setPersonalBonusMsg(res.personalbonusmsg);
			setPersonalBonusTitle(res.personalbonustitle);
					
			Log.i("Server","getPersonalBonus setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * The bonus string is passed through as given. The server decides whether it is valid.
		 */
		public static void savePersonalBonus(String daily_bonus) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("savePersonalBonus"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("action", "set_bonus");
			params.put("bonus", daily_bonus);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/a_personal_daily_bonus.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setPersonalBonus(res.personalbonus);
			setPersonalBonusMsg(res.personalbonusmsg);
			// Stored only by save and buy. After getPersonalBonus it keeps its previous value.
			setPersonalBonusConf(res.personalbonusconf);
			setPersonalBonusTitle(res.personalbonustitle);
					
			Log.i("Server","savePersonalBonus setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		public static void buyPersonalBonus(String daily_bonus_buy) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("buyPersonalBonus"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("action", "daily_bonus_buy");
			params.put("bonus", daily_bonus_buy);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/a_personal_daily_bonus.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setPersonalBonus(res.personalbonus);
			setPersonalBonusMsg(res.personalbonusmsg);
			setPersonalBonusConf(res.personalbonusconf);
			setPersonalBonusTitle(res.personalbonustitle);
					
			Log.i("Server","buyPersonalBonus setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Besides storing settings, this makes one extra request per call through setVIPBuzz,
		 * using the icon the server just returned. The user and token stored at the end come from
		 * this first response. A failure in that nested save throws before the colours'
		 * neighbours, backgrounds, plus and URL are stored.
		 */
		public static void getVipSettings() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("getVipSettings"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/vipsettings.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setVIPColors(res.vip_colors);
			setVIPBadges(res.vip_badges);
			// resolves to Requests.setVIPBuzz, which saves the returned icon on the server
			setVIPBuzz(res.vip_buzz);
			setVIPBackgrounds(res.vip_bg);
			setVIPPlus(res.vip_plus);
			setVipPlusUrl(res.vipplusurl);
					
			Log.i("Server","getVipSettings setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		
		/**
		 * Stores only user and message. The VIP lists fetched by getVipSettings are not refreshed
		 * by any setter here.
		 */
		public static void setVipColor(String color) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("setVipColor"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("action", "save");
			params.put("color", color);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/settings_link_class_priority.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setMessage(res.message);
					
			Log.i("Server","setVipColor setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Shares its endpoint with setVIPBackground. The "save_vip_badge" or "save_vip_tt" flag
		 * selects which preference is saved.
		 */
		public static void setVIPBadge(String style) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("setVIPBadge"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("save_vip_badge", "1");
			params.put("badge_style", style);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/a_set_vip_prefs.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setMessage(res.message);
					
			Log.i("Server","setVIPBadge setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		public static void setVIPBackground(String style) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("setVIPBackground"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("save_vip_tt", "1");
			params.put("tooltip_style", style);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/a_set_vip_prefs.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setMessage(res.message);
					
			Log.i("Server","setVIPBackground setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Also called from inside getVipSettings, so a change here changes what that call sends
		 * too.
		 */
		public static void setVIPBuzz(String image_id) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("setVIPBuzz"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("save_buzzmeter", "1");
			params.put("buzz_icon", image_id);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/lb_buzzmeter_prefs.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setMessage(res.message);
					
			Log.i("Server","setVIPBuzz setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		public static void sendEmailInvites(String email) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("sendEmailInvites"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("email", email);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPostPath("/mobile/email_invite.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setMessage(res.message);
					
			Log.i("Server","sendEmailInvites setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * "u" carries the id passed by the caller, not the stored device id.
		 */
		public static void getStats(String androidId) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("getStats"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("u", androidId);
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/stats.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setStatsItems(res.stats);
			setRankStats(res.rank_stats);
			setAchievementStatsItem(res.ach_stats);
					
			Log.i("Server","getStats setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		public static void getAchievements(String androidId, String sortBy) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("getAchievements"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("u", androidId);
			params.put("sortby", sortBy);
			params.put("sort_achievements", "1");
			
			params.put("accessToken", getAccessToken());
			
			Reader mResultJson = Server.requestPath("/mobile/achievements.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setAchievementStats(res.achievement_stats);
			setAchievementItems(res.achievements);
			setAchievementUserSummary(res.usersummary);
			setAchievementFilterItems(res.achievement_groups);
					
			Log.i("Server","getAchievements setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Level and credits are fixed at "1". This call cannot choose a different amount.
		 */
		public static void buyExtra11s() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("buyExtra11s"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("level", "1");
			params.put("credits", "1");
			
			Reader mResultJson = Server.requestPostPath("/mobile/handle_elevens_payment.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setMessage(res.message);
			setUser(res.user);
					
			Log.i("Server","buyExtra11s setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * The three secret admirer calls share match.php and are told apart by "remove_matches",
		 * "payfine" or "buymore". Removal also needs "confirm" to be "1".
		 */
		public static void removeMatchedUser(String remove) throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("removeMatchedUser"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("remove_matches", "1");
			params.put("confirm", "1");
			params.put("remove", remove);
			
			Reader mResultJson = Server.requestPostPath("/mobile/match.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setSecretAdmirerRemoved(res.isremoved);
			setSecretAdmirerCounts(res.secretadmirercounts);
			// Here the message is stored after the removal state and counts. Other calls store it
			// earlier, but the order does not matter because all are stored before the token.
			setMessage(res.message);
					
			Log.i("Server","removeAdmiredUser setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		public static void secretAdmirerPayFine() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("secretAdmirerPayFine"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("payfine", "1");
			
			Reader mResultJson = Server.requestPostPath("/mobile/match.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setSecretAdmirerFinePaid(res.finepaid);
			setMessage(res.message);
					
			Log.i("Server","secretAdmirerPayFine setAccessToken");
			setAccessToken(res.accessToken);
		}
		
		/**
		 * Unlike the other two match.php calls, this stores no general message. Its message goes
		 * into the buy guess message instead.
		 */
		public static void secretAdmirerBuyGuesses() throws  ErrorException, JsonSyntaxException, JsonIOException, Exception
		{
			Server.addToAllRequests("secretAdmirerBuyGuesses"+" - "+getAccessToken());
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("accessToken", getAccessToken());
			params.put("buymore", "1");
			
			Reader mResultJson = Server.requestPostPath("/mobile/match.php", params);
			Gson g = FuFactory.createGson();
			Responses.AuthCommon res = g.fromJson(mResultJson, Responses.AuthCommon.class);
			if(res.error == 1)
				throw new ErrorException(res);
			
			setUser(res.user);
			setSecretAdmirerBuyGuessMsg(res.buyguessmessage);
			setSecretAdmirerGuessesRemaining(res.guessesremaining);
			setSecretAdmirerCounts(res.secretadmirercounts);
					
			Log.i("Server","secretAdmirerBuyGuesses setAccessToken");
			setAccessToken(res.accessToken);
		}
			
	}
}
