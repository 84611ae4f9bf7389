package com.dorvitra.mobile.utils;

import android.util.Log;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;

// The nested Requests class makes server calls for leaderboards, reinvites, achievers, family bonus,
// pokes, crushes, abilities logs, lotteries, owned users and happy hours.
// Used here, declared elsewhere in Server:
//   public static void addToAllRequests(String request)
//   public static String getAccessToken()
//   public static void setAccessToken(String token)
//   public static void setMessage(Message message)
//   public static void setUser(User user)
//   public static void setFamilyBonusItems(FamilyBonusItem[] mFamilyBonusItems)
//   public static void setFamilyBonusInfo(String mFamilyBonusInfo)
//   public static void setPokeItems(PokeItem[] mPokeItems)
//   public static void setAbilitiesLog(AbilitiesLogItem[] mAbilitiesLogItems)
//   public static void setIsCrush(String isCrush)
//   public static void setIsOwned(String isOwned)
//   public static void setIsOwnedLockdown(boolean isOwnedLockdown)
//   public static void setHappyHourCost(String happyHourCost)
//   public static void setHappyHourCreditsCost(String happyHourCreditsCost)
//   public static void setHappyHourBooked(String happyHourBooked)
//   public static Reader requestPath(String s, HashMap<String, String> map) throws Exception
//   public static Reader requestPostPath(String s, HashMap<String, String> map) throws Exception
//   public static Reader requestPath(String s) throws Exception
//   public static class Responses
//   by name only: setHappyHourInstr, setHappyHourItems, setHappyHourMax, setHappyHourMessageSet, setHappyHourNextStart, setHappyHourPitch, setHappyHourPreviousStart, setHappyHourPurchaseType, setHappyHourRaffleSize, setHappyHourRaffleSizeUser, setHappyHourSign, setHappyHourTitles, setLeaderboardItems, setLeaderboardListItems, setLotteries, setLotteryWinners, setOwnedFeed, setOwnedMembers, setOwnedRules, setOwnedStats, setOwner, setRecentAchieversItems, setReinviteItems
public class Server {

	private static Message message;
	private static User user;

	private static String accessToken = "";

	public static class Requests {
		
		/**
		 * Thrown when the server replies with error == 1. It carries the whole parsed reply so the
		 * caller can read the server's error details; no client state has been changed when it is
		 * thrown.
		 */
		public static class ErrorException extends Exception {
			private static final long serialVersionUID = 1L;
			public Server.Responses.Common response;
			
			public ErrorException(Server.Responses.Common response) {
				this.response = response;
			}
		}

		/**
		 * Fetches a leaderboard page and stores the user and both leaderboard lists. "page" is
		 * sent as "action" and "type" as "idx". The stored message is not touched here.
		 */
		public static void getLeaderboards(String page, String type) throws ErrorException, JsonSyntaxException,
				JsonIOException, Exception {

			// Each call records its name and the current token before the request, so the entry is
			// written even if the request then fails.
			Server.addToAllRequests("getLeaderboards - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", page);
			params.put("idx", type);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/leaderboards.php";

			Gson gson = FuFactory.createGson();

			// The reply is parsed straight from the reader into the shared AuthCommon shape.
			// Fields the endpoint does not send stay null or 0, so the setters below may receive
			// null.
			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			// Only an error value of exactly 1 counts as failure; any other value, including a
			// missing field that Gson leaves at 0, is treated as success. The throw comes before
			// every setter, so a failed call leaves the user, the lists and the access token
			// exactly as they were.
			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setLeaderboardItems(r.leaderboard);
			setLeaderboardListItems(r.leaderboard_list);

			Log.i("Server", "getLeaderboards setAccessToken");
			// The token is replaced only after a successful reply and as the last step, so every
			// later call sends the token this reply returned. Two calls running at once both read
			// the same old token, and whichever finishes last decides which token is stored.
			setAccessToken(r.accessToken);
		}

		/**
		 * Fetches members to invite back, filtered by "type" sent as "idx", and stores the user
		 * and the reinvite list.
		 */
		public static void getReinvites(String type) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("getReinvites - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("idx", type);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/invite_members_back.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setReinviteItems(r.reinvites);

			Log.i("Server", "getReinvites setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Fetches recent achievers for one achievement; "achievement" goes out as "aid" and
		 * "achievementType" as "idx".
		 */
		public static void getRecentAchievers(String achievement, String achievementType) throws ErrorException,
				JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("getRecentAchievers - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("aid", achievement);
			params.put("idx", achievementType);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/recentachievers.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setRecentAchieversItems(r.achievers);

			Log.i("Server", "getLeaderboards setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Reads the family bonus options. It uses the same endpoint as buyFamilyBonus, and the
		 * "action" value decides between reading and buying.
		 */
		public static void getFamilyBonus() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("getFamilyBonus - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "get_bonus");
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_purchase_bonus.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setFamilyBonusItems(r.familybonus);
			setFamilyBonusInfo(r.familybonusinfo);

			Log.i("Server", "getFamilyBonus setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Buys the bonus option "optionId" through the "buy_bonus" action. It stores the server's
		 * message and the refreshed option list but not the bonus info text.
		 */
		public static void buyFamilyBonus(String optionId) throws ErrorException, JsonSyntaxException,
				JsonIOException, Exception {

			Server.addToAllRequests("getFamilyBonus - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "buy_bonus");
			params.put("fam_bonus", optionId);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_purchase_bonus.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);
			setFamilyBonusItems(r.familybonus);

			Log.i("Server", "getFamilyBonus setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Asks the server to clear every poke and stores the poke list it returns, which replaces
		 * the local list.
		 */
		public static void clearAllPokes() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("clearAllPokes - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("clear_all", "1");
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_poke.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setPokeItems(r.pokes);
			
			Log.i("Server", "getPokes setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Sent as POST, unlike the plain poke calls, because the request may carry a free-text
		 * message. The stored poke list is not updated here; only the user and the message are.
		 */
		public static void pokeUser(String userId, int pokeOption, String pokeMessage) throws ErrorException,
				JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("pokeUser - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("uid_to_poke", userId);
			// The int option is sent as its decimal text, for example 3 becomes "3".
			params.put("poke_option", "" + pokeOption);
			// An empty message leaves "poke_msg" out of the request entirely. A null pokeMessage
			// throws NullPointerException here, before any request is made.
			if (pokeMessage.length() > 0) params.put("poke_msg", "" + pokeMessage);

			String path = "/mobile/a_poke.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPostPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);

			Log.i("Server", "pokeUser setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Same as pokeUser, with "reply" and "from_poke_list" set so the poke is answered from the
		 * poke list. It stores the returned poke list instead of a message.
		 */
		public static void pokeBackUser(String userId, int pokeOption, String pokeMessage) throws ErrorException,
				JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("pokeUser - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("accessToken", getAccessToken());
			params.put("uid_to_poke", userId);
			params.put("reply", "1");
			params.put("from_poke_list", "1");
			params.put("poke_option", "" + pokeOption);
			
			// The same empty and null rule as in pokeUser applies to this message.
			if (pokeMessage.length() > 0) params.put("poke_msg", "" + pokeMessage);

			String path = "/mobile/a_poke.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPostPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setPokeItems(r.pokes);

			Log.i("Server", "pokeUser setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Ignores the poke from "userId" and stores the returned poke list. The user id is sent as
		 * "uid" here, not "uid_to_poke".
		 */
		public static void ignorePoke(String userId) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("ignorePoke - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ignore", "1");
			params.put("from_poke_list", "1");
			params.put("uid", userId);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_poke.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setPokeItems(r.pokes);

			Log.i("Server", "ignorePoke setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Sends "userId" as "profile_add" to the match endpoint and stores the reply message.
		 */
		public static void secretAdmire(String userId) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("secretAdmire - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("profile_add", userId);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/match.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);

			Log.i("Server", "secretAdmire setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Adds a crush on "userId" and stores the crush state the server returns, as a string.
		 */
		public static void sendCrush(String userId) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("sendCrush - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("add_crush", "1");
			params.put("add_crush_id", userId);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_crush.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);
			setIsCrush(r.iscrush);

			Log.i("Server", "sendCrush setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Clears the current crush. No user id is sent, so the server applies this to the token's
		 * own account.
		 */
		public static void unCrush() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("unCrush - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("clear_crush", "1");
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_crush.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);
			setIsCrush(r.iscrush);

			Log.i("Server", "unCrush setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Loads the abilities log for "avatarId", sent as "log".
		 */
		public static void getAbilitiesLogData(String avatarId) throws ErrorException, JsonSyntaxException,
				JsonIOException, Exception {

			Server.addToAllRequests("getAbilitiesLog - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("log", avatarId);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/abilities.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setAbilitiesLog(r.abilities_log);

			Log.i("Server", "getAbilitiesLogData setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Loads lotteries and past winners for the given action; both lists are replaced together.
		 */
		public static void getLotteries(String action) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("getLotteries - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", action);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/lottery.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setLotteries(r.lotteries);
			setLotteryWinners(r.winners);

			Log.i("Server", "getLotteries setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Enters "friendId", sent as "id", into lottery "lotteryId".
		 */
		public static void registerLottery(String lotteryId, String friendId) throws ErrorException,
				JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("registerLottery - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "enter_lottery");
			params.put("id", friendId);
			params.put("lottery_id", lotteryId);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_lottery.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);

			Log.i("Server", "registerLottery setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Gifts a lottery entry to "friendId". The "time" argument is sent as "lottery_gift_id".
		 */
		public static void giftLottery(String lotteryId, String friendId, String time) throws ErrorException,
				JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("giftLottery - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "gift_friend_lottery");
			params.put("id", friendId);
			params.put("lottery_id", lotteryId);
			params.put("lottery_gift_id", time);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/a_lottery.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);

			Log.i("Server", "giftLottery setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Loads the owned feed, members, stats, rules and owner for "userId". All five are
		 * replaced on success even when the reply leaves some of them null.
		 */
		public static void getOwnedData(String userId) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("getOwnedData - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("feed", "1");
			params.put("u", userId);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/owned.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setOwnedFeed(r.ownedfeed);
			setOwnedMembers(r.ownedmembers);
			setOwnedStats(r.ownedstats);
			setOwnedRules(r.ownedrules);
			setOwner(r.owner);

			Log.i("Server", "getOwnedData setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Buys "ownId". The ownership and lockdown flags returned by the server are stored after
		 * the call.
		 */
		public static void ownUser(String ownId, String ownPlan, String confirm, String lockdownOnly)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("ownUser - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("buy", "1");
			params.put("u", ownId);
			params.put("confirm", confirm);
			params.put("fuLockdown", lockdownOnly);
			
			// When "confirm" is "1" the plan goes out as "p", and an empty plan becomes
			// "standard". Otherwise it goes out unchanged as "c", even when empty. A null
			// "confirm", or a null plan when confirming, throws NullPointerException before any
			// request.
			if (confirm.equals("1")) {
				params.put("p", ownPlan.equals("") ? "standard" : ownPlan);
			} else {
				params.put("c", ownPlan);
			}
			
			params.put("accessToken", getAccessToken());
			
			String path = "/mobile/owned.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);
			setIsOwned(r.isowned);
			setIsOwnedLockdown(r.islockeddown);

			Log.i("Server", "ownUser setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Confirms a lockdown of "ownUid" and stores the returned ownership and lockdown state.
		 */
		public static void ownedLockdownUser(String ownUid) throws ErrorException, JsonSyntaxException,
				JsonIOException, Exception {

			Server.addToAllRequests("ownedLockdownUser - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("u", ownUid);
			params.put("confirm", "1");
			params.put("lockdownOnly", "1");
			params.put("accessToken", getAccessToken());
			
			String path = "/mobile/owned.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);
			setIsOwned(r.isowned);
			setIsOwnedLockdown(r.islockeddown);

			Log.i("Server", "ownedLockdownUser setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Cancels the lockdown on "ownUid" and stores the returned ownership and lockdown state.
		 */
		public static void cencelLockdownUser(String ownUid) throws ErrorException, JsonSyntaxException,
				JsonIOException, Exception {

			Server.addToAllRequests("cencelLockdownUser - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("u", ownUid);
			params.put("cancelLockdown", "1");
			params.put("accessToken", getAccessToken());
			
			String path = "/mobile/owned.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);
			setIsOwned(r.isowned);
			setIsOwnedLockdown(r.islockeddown);

			Log.i("Server", "cancelLockdown setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Disowns "ownUid", sending "qdis" and "confirm" together, and stores the state that
		 * results.
		 */
		public static void disownUser(String ownUid) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("disownUser - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("qdis", "1");
			params.put("confirm", "1");
			params.put("u", ownUid);
			params.put("accessToken", getAccessToken());
			
			String path = "/mobile/owned.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setUser(r.user);
			setMessage(r.message);
			setIsOwned(r.isowned);
			setIsOwnedLockdown(r.islockeddown);

			Log.i("Server", "disownUser setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Loads the happy hour schedule starting at "start". "next", "previous" and "max" from the
		 * reply are stored so the caller can page forward and back. The stored message is not
		 * changed.
		 */
		public static void getHappyHours(String start) throws ErrorException, JsonSyntaxException, JsonIOException,
				Exception {

			Server.addToAllRequests("getHappyHours - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("startday", start);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/happyhour.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setHappyHourItems(r.hhinfo);
			setHappyHourTitles(r.hhtitles);
			setHappyHourPitch(r.hhpitch);
			setHappyHourSign(r.hhsign);
			setHappyHourInstr(r.hhinstr);
			setHappyHourCost(r.hhcost);
			setHappyHourNextStart(r.next);
			setHappyHourPreviousStart(r.previous);
			setHappyHourMax(r.max);
			setUser(r.user);

			Log.i("Server", "getHappyHours setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Books a happy hour from "start" to "end" by POST. "method" selects the payment and
		 * "ticketsAmount" is sent as the raffle ticket count. The booking result, the raffle sizes
		 * and the credit cost are stored from the reply.
		 */
		public static void bookHappyHour(String start, String end, String msg, String method, String ticketsAmount, String sign)
				throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("bookHappyHour - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("doaction", "add");
			params.put("hhstart", start);
			params.put("hhend", end);
			params.put("msg", msg);
			params.put("hh_sign", sign);
			params.put("payment_method", method);
			params.put("raffle_tickets", ticketsAmount);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/handle_happyhour_payment.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPostPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setMessage(r.message);
			setHappyHourBooked(r.hhbooked);			
			setHappyHourRaffleSize(r.hh_raffle_size);
			setHappyHourRaffleSizeUser(r.hh_raffle_size_user);
			setHappyHourCreditsCost(r.hhcreditscost);
			setHappyHourPurchaseType(r.hhpurchasetype);
			setUser(r.user);

			Log.i("Server", "bookHappyHour setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Gifts a happy hour to "recipient", always paid with credits.
		 */
		public static void giftHappyHour(String recipient) throws ErrorException, JsonSyntaxException,
				JsonIOException, Exception {

			Server.addToAllRequests("giftHappyHour - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("doaction", "add");
			params.put("recip", recipient);
			params.put("payment_method", "credits");
			params.put("accessToken", getAccessToken());
			String path = "/mobile/handle_happyhour_payment.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPostPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setMessage(r.message);
			setUser(r.user);

			Log.i("Server", "giftHappyHour setAccessToken");
			setAccessToken(r.accessToken);
		}

		/**
		 * Sets the message of the happy hour starting at "start". It uses "action" where the
		 * booking calls use "doaction" on the same endpoint.
		 */
		public static void setHappyHourMessage(String start, String message) throws ErrorException,
				JsonSyntaxException, JsonIOException, Exception {

			Server.addToAllRequests("setHappyHourMessage - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "add_msg");
			params.put("hhstart", start);
			params.put("msg", message);
			params.put("accessToken", getAccessToken());
			String path = "/mobile/handle_happyhour_payment.php";

			Gson gson = FuFactory.createGson();

			Responses.AuthCommon r = gson.fromJson(requestPostPath(path,params),
					Responses.AuthCommon.class);

			if (r.error == 1) {
				throw new ErrorException(r);
			}
			
			setMessage(r.message);
			setHappyHourMessageSet(r.hhmsgset);
			setUser(r.user);

			Log.i("Server", "bookHappyHour setAccessToken");
			setAccessToken(r.accessToken);
		}

	}

}
