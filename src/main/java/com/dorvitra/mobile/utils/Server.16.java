package com.dorvitra.mobile.utils;
import android.os.Build;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.SpotlightItem;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;
import java.util.HashMap;

/**
 * All state is static and shared by the whole process. Each request overwrites the fields it
 * touches with whatever the reply holds, which can be null.
 */
public class Server {
  private static String accessToken = "";
  private static String challengeAchievement;
  private static String challengeBlingImage;
  private static String challengeBlingName;
  private static String challengePoints;
  private static String mDeviceId;
  private static Message message;
  private static SpotlightItem spotlight;
  private static User user;
  public static String userId = "";
  private static String vipchallengeAchievement;
  private static String vipchallengeBlingImage;
  private static String vipchallengeBlingName;
  private static String vipchallengePoints;
  private static String weekEnd;
  private static String weekStart;
  public static boolean calendarGiftOpen = false;
  public static String calendarTitle = "";
  public static String calendarImg = "";
  public static String calendarPitch = "";
  public static String calendarGiftName = "";
  public static String calendarGiftImg = "";
  public static String calendarBlingImg = "";
  public static String calendarBlingName = "";
  public static String calendarUnlocks = "";

  public static class Requests {
    /**
     * Carries the parsed reply so that callers can read the server's message for the failed
     * request.
     */
    public static class ErrorException extends Exception {
      private static final long serialVersionUID = 1L;
      
      public Responses.Common response;
      
      public ErrorException(Responses.Common response) {
        this.response = response;
      }
    }
    
    /**
     * Asks the server to reset a count for to_uid, paid for by the current user; reset_type is
     * sent as given. Server.getUser() must be non-null here, because its id is read without a
     * check.
     */
    public static void reset(String reset_type, String to_uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
			

      // Every call here records its name together with the current token before the request is
      // built, so the record shows the token that was actually sent.
      Server.addToAllRequests("resetLikesRates - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();
      
      params.put("accessToken", Server.getAccessToken());
      
      params.put("type", reset_type);
      params.put("for_uid", to_uid);
      params.put("by_uid", Server.getUser().id);
      params.put("action", "reset_buy");
      
      // All methods in this class follow the same order: parse the reply, throw if error is 1,
      // copy the reply fields into Server's static state, and store the returned access token
      // last. When the reply has error set to 1, none of that state is touched, so the previous
      // user, message and token stay in place.
      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPostPath("/mobile/a_purchase_reset.php", params), Responses.AuthCommon.class);
      // Only the exact value 1 counts as failure. Any other value, including 0 when the field is
      // absent, falls through and the reply is applied as a success.
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setMessage(json.message);

      Server.setUser(json.user);
      
      Log.i("Server", "resetLikesRates setAccessToken");    		
      // The token from this reply replaces the current one, so the next request sends it. This
      // happens only after every other field has been stored, so an exception thrown earlier in
      // the method leaves the old token in place.
      Server.setAccessToken(json.accessToken);
      
    }
		
    /**
     * Unlocks the calendar gift for day and copies the gift and bling details from the reply into
     * the public calendar fields. The reply's own calendar_gift_open decides calendarGiftOpen; it
     * is not forced to true.
     */
    public static void unlockCalendarGift(String day) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("unlockCalendarGift - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      params.put("uid", Server.getUser().id);
      params.put("action", "unlock_open");
      params.put("day",day);

      // This goes to the same calendar endpoint as the other calendar calls. The action value is
      // the only thing that selects the operation.
      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPostPath("/mobile/a_game_calendar.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.calendarGiftOpen = json.calendar_gift_open;
      Server.calendarGiftName = json.calendar_gift_name;
      Server.calendarGiftImg = json.calendar_gift_img;
      Server.calendarBlingName = json.calendar_bling_name;
      Server.calendarBlingImg = json.calendar_bling_img;
      Server.calendarUnlocks = json.unlocks;

      Log.i("Server", "unlockCalendarGift setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }
    
    /**
     * Fetches the unlock packs and the remaining unlock count. No user id is sent, only the token
     * and the action.
     */
    public static void getUnlockPacks() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getUnlockPacks - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      params.put("action", "get_unlocks");

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPostPath("/mobile/a_game_calendar.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setCalendarUnlockItems(json.unlockpacks);
      Server.calendarUnlocks = json.unlocks;

      Log.i("Server", "getUnlockPacks setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }

    // buy a calendar unlock pack (reset type 4)
    public static void buyUnlockPack(String pack, String to_uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("buyUnlockPack - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      params.put("type", "4");
      params.put("for_uid", to_uid);
      params.put("by_uid", Server.getUser().id);
      params.put("action", "reset_buy");
      params.put("pack", pack);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPostPath("/mobile/a_purchase_reset.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setMessage(json.message);

      Server.setUser(json.user);
      // calendarUnlocks is refreshed here so the unlock count shown after a purchase matches the
      // server.
      Server.calendarUnlocks = json.unlocks;

      Log.i("Server", "buyUnlockPack setAccessToken");
      Server.setAccessToken(json.accessToken);

    }

    /* BUY ABILITY POINTS */
    public static void buyExtraAbilityPoints() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("buyExtraAbilityPoints - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      params.put("reset_points", "1");

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPostPath("/mobile/abilities.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setMessage(json.message);

      Server.setUser(json.user);
      
      Log.i("Server", "buyExtraAbilityPoints setAccessToken");    		
      Server.setAccessToken(json.accessToken);
      
    }

    // activate bling 
    public static void getActivePowerups() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getActivePowerups - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/a_activate_bling.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setBlingIcons(json.blingicons);

      Server.setUser(json.user);

      Log.i("Server", "getActivePowerups setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }

    /**
     * gift_type is used only to choose the page. Any value containing "Christmas" (case-sensitive)
     * selects christmas_tree, and everything else selects redeem_gift. gift_type must not be null,
     * because contains is called on it directly.
     */
    public static void openGift(String gift_type, String redeem_code) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("openGift - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      params.put("open", "1");
      params.put("redeem_code", redeem_code);
      String page = "redeem_gift";

      if (gift_type.contains("Christmas")){
        page = "christmas_tree";
      }

      // The page name is put into the path unchanged, giving either /mobile/redeem_gift.php or
      // /mobile/christmas_tree.php.
      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/" + page + ".php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setMessage(json.message);

      Server.setUser(json.user);

      // The opened flag and both gift URLs are replaced together, so values left over from an
      // earlier gift are overwritten, possibly with null.
      Server.setGiftOpened(json.giftopened);
      Server.setGiftUrl(json.gifturl);
      Server.setGiftUrl1(json.gifturl1);

      Log.i("Server", "openGift setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }

    /**
     * Loads the calendar items plus the title, image, pitch and unlock count shown with them.
     */
    public static void getCalendar() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getCalendar - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      params.put("action", "get_calendar");

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/a_game_calendar.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setCalendarItems(json.calendar);
      Server.calendarImg = json.calendar_img;
      Server.calendarTitle = json.calendar_title;
      Server.calendarPitch = json.calendar_pitch;
      Server.calendarUnlocks = json.unlocks;

      Log.i("Server", "getCalendar setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }

    /**
     * This is the same as unlockCalendarGift except for action "open" and the request method used.
     * Both write the same calendar gift fields.
     */
    public static void openCalendarGift(String day) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("openCalendarGift - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("accessToken", Server.getAccessToken());

      params.put("action", "open");
      params.put("uid", Server.getUser().id);
      params.put("day",day);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/a_game_calendar.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.calendarGiftOpen = json.calendar_gift_open;
      Server.calendarGiftName = json.calendar_gift_name;
      Server.calendarGiftImg = json.calendar_gift_img;
      Server.calendarBlingName = json.calendar_bling_name;
      Server.calendarBlingImg = json.calendar_bling_img;
      Server.calendarUnlocks = json.unlocks;

      Log.i("Server", "openCalendarGift setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }

    /**
     * This runs without an access token and may run before a user exists, so user_id is added only
     * when a user is stored. The error field is never checked, and the method always returns true
     * once the reply has parsed. The only state it changes is showcaptcha.
     */
    public static boolean signupSettings (String event) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      HashMap<String, String> params = new HashMap<String, String>();

      params.put("event", event);
      // Gives "device,model" joined by a comma, for example "foo,Bar 1".
      String mPhoneModel = Build.DEVICE + "," + Build.MODEL;
      params.put("device_model", mPhoneModel);
      // mDeviceId is sent exactly as stored. Nothing in this method assigns it.
      params.put("device_id", mDeviceId);
      // Gives the kernel version followed by the build incremental in parentheses, for example
      // "3.4.0(12345)".
      String mAndroidOSVersion = System.getProperty("os.version") + "("+ Build.VERSION.INCREMENTAL + ")";
      params.put("device_version", mAndroidOSVersion);
      String deviceType = "android_phone";
      params.put("device_type", deviceType);

      // send user id if available
      if (Server.getUser()!=null)
        params.put("user_id", Server.getUser().id);

      // App Version
      String appVersion = Server.getAppVersion();
      params.put("app_version", appVersion);

      Reader resp = Server.requestPostPath("/mobile/signup_settings.php", params);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(resp, Responses.AuthCommon.class);
      Server.setShowCaptcha(json.showcaptcha);

      return true;

    }
    
    // reward
    public static boolean reward (String type, double reward) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("reward - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("type", type);
      // Double.toString always includes a decimal point, so 5 is sent as "5.0" and 0.25 as "0.25".
      params.put("reward", Double.valueOf(reward).toString());

      if (Server.getUser() != null) {
        params.put("uid", Server.getUser().id);
      }

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPostPath("/mobile/reward.php", params), Responses.AuthCommon.class);

      if (json.error == 1)
        throw new ErrorException(json);
      
      Server.setUser(json.user);
      Server.setRewarded(json.rewarded);
      Server.setMessage(json.message);
      
      Log.i("Server", "Reward setAccessToken");    		
      Server.setAccessToken(json.accessToken);

      return true;
    }

    /**
     * All booty state (gifts, opened flag, replay flag, message, display time) comes from this one
     * reply. A later call replaces all of it.
     */
    public static boolean openBooty () throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      // No access token or user id is put in the request parameters here. Only the action is sent.
      Server.addToAllRequests("openBooty - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("action", "open");

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPostPath("/mobile/a_game_booty.php", params), Responses.AuthCommon.class);

      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setBootyGifts(json.booty);
      Server.setBootyOpened(json.bootyopened);
      Server.setCanReplayBooty(json.replaybooty);
      Server.setBootyMessage(json.bootymsg);
      Server.setBootyDisplayTime(json.booty_display_time);
      	
      Log.i("Server", "OpenBooty setAccessToken");    		
      Server.setAccessToken(json.accessToken);

      return true;
    }

    /**
     * tracker is sent as the "u" parameter. The shouts and the online friend count are replaced
     * together.
     */
    public static void getChatMessages(String tracker) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getChatMessages - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("u", tracker);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/shoutbox.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setShoutboxItems(json.shouts);
      Server.setOnlineFriendsCount(json.onlinefriendscount);
      
      Log.i("Server", "getChatMessages setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }

    /**
     * type is passed through unchanged. The reply's online user list replaces the stored one.
     */
    public static void getChatOnlineMembers(String type) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getChatOnlineMembers - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("type", type);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/a_online_friends.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setOnlineUsersItem(json.onlineusers);
      
      Log.i("Server", "getChatOnlineMembers setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }
	
    /**
     * type is always sent as an empty string.
     */
    public static void spinTheBottle() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("spinTheBottle - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("type", "");

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/a_spin_the_wheel.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setSpinBottle(json.spin);
      Log.i("Server", "spinTheBottle setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }
  
    // for the weekly challenges
    public static void getWeeklyChallenges() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getWeeklyChallenges - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/challenges.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setWeeklyChallenges(json.challenges);
      Server.setWeeklyChallengeRewards(json.challenge_reward);
      Server.setVIPWeeklyChallengeRewards(json.vip_challenge_reward);
      // weekStart and weekEnd are stored as the server's strings, with no parsing.
      Server.weekStart = json.week_start;
      Server.weekEnd = json.week_end;
      Server.challengePoints = json.challenge_points;
      Server.challengeAchievement = json.challenge_achievement;
      Server.challengeBlingName = json.challenge_bling_name;
      Server.challengeBlingImage = json.challenge_bling_img;
      Server.vipchallengePoints = json.vip_challenge_points;
      Server.vipchallengeAchievement = json.vip_challenge_achievement;
      Server.vipchallengeBlingName = json.vip_challenge_bling_name;
      Server.vipchallengeBlingImage = json.vip_challenge_bling_img;
      
      Log.i("Server", "getWeeklyChallenges setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }
    
 // for the boost
    public static void getBoostPrizes(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getBoostPrizes - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("for_uid", uid);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/lb_purchase_hg_boost.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setBoostPrizeItems(json.boost_rewards);
      Server.setBoostCostItems(json.boost_cost);
      Server.setBoostText(json.boost_text);
      Server.setBoostTime(json.boost_time);
      
      Log.i("Server", "getBoostPrizes setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }
    
    /**
     * uid is the user receiving the boost and buid is the buyer. tid is sent as threshold_level.
     */
    public static void buyBoost(String uid, String buid, String tid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("buyBoost - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("for_uid", uid);
      params.put("by_uid", buid);
      params.put("threshold_level", tid);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/a_purchase_hg_boost.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setMessage(json.message);
      Server.setIsBoosted(json.boosted); 
      // boost_time is written here as well as in getBoostPrizes, so the last call of either one
      // decides the stored time.
      Server.setBoostTime(json.boost_time);
      
      Log.i("Server", "buyBoost setAccessToken");    		
      Server.setAccessToken(json.accessToken);

    }
    
    // for the referral dashboard
       public static void getReferralDash() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

         Server.addToAllRequests("getReferralDash - " + Server.getAccessToken());
         HashMap<String, String> params = new HashMap<String, String>();

         params.put("for_uid", Server.userId);

         Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/referral_dash.php", params), Responses.AuthCommon.class);
         if (json.error == 1)
           throw new ErrorException(json);
       
         Server.setUser(json.user);
         Server.setReferralDash(json.referral_dash);
         Server.setReferredFriends(json.referred_friends);
         Server.setPendingInvites(json.pending_invites);
         
         // The log tag says getSpotlight, but this line is reached from the referral dashboard
         // call.
         Log.i("Server", "getSpotlight setAccessToken");       		
         Server.setAccessToken(json.accessToken);

       }
       
    /**
     * This uses the same endpoint as bidSpotlight. Sending for_uid without a bid makes it a read
     * of the spotlight.
     */
    public static void getSpotlight() throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getSpotlight - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("for_uid", Server.userId);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/spotlight.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setSpotlight(json.spotlight);
      
      Log.i("Server", "getSpotlight setAccessToken");       		
      Server.setAccessToken(json.accessToken);

    }
    
    /**
     * amount is sent as the bid without any change. The reply's message replaces the stored one.
     */
    public static void bidSpotlight(String amount) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("bidSpotlight - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("bid", amount);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/spotlight.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setMessage(json.message);
      
      Log.i("Server", "getSpotlight setAccessToken");
      Server.setAccessToken(json.accessToken);

    }
    
    // valentines day cards
    public static void getVdayCards(String uid) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("getVdayCards - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("for_uid", uid);

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/lb_vday_card.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setVdayCards(json.vday_cards);
      Server.setVdayGifts(json.vday_gifts);
      Server.setVdayTxt1(json.vday_txt1);
      Server.setVdayTxt2(json.vday_txt2);
      Server.setVdayTxt3(json.vday_txt3);
      Server.setVdayTxt4(json.vday_txt4);
      
			
      Log.i("Server", "getVdayCards setAccessToken");
      Server.setAccessToken(json.accessToken);

    }

    // send vday cards
    public static void sendVdayCards(String user_id, String my_card_choice, String gift_card_choice) throws ErrorException, JsonSyntaxException, JsonIOException, Exception {

      Server.addToAllRequests("sendVdayCards - " + Server.getAccessToken());
      HashMap<String, String> params = new HashMap<String, String>();

      params.put("for_uid", user_id);
      params.put("val_card", my_card_choice);
      params.put("val_gift", gift_card_choice);
      params.put("action","send_vday_card");

      Responses.AuthCommon json = FuFactory.createGson().fromJson(Server.requestPath("/mobile/a_vday_card.php", params), Responses.AuthCommon.class);
      if (json.error == 1)
        throw new ErrorException(json);

      Server.setUser(json.user);
      Server.setMessage(json.message);
      
			
      Log.i("Server", "sendVdayCards setAccessToken");
      Server.setAccessToken(json.accessToken);

    }

  }
  
}
