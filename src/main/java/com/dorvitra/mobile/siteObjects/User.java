/*
 * Holds a user's account data: currency and level values, toolbar badge counts, buzz and level
 * meters, and several nested objects. The nested classes are inner, non-static types, so each
 * instance belongs to an enclosing User. The getters return the nested objects themselves, not
 * copies, and return null until a field is assigned. The trailing JSON samples show the server key
 * that each field mirrors.
 */
package com.dorvitra.mobile.siteObjects;

import java.util.HashMap;

public class User {
	
	public String id = "";
	public String nickname = "";
	public String credits = "";				//credits":"38909","
	public String points = "";				//points":"88936","
	public String fubucks = "";				//fubucks":"0","
	public String profile_image = "";
	public String level_description = "";	//level_description":"Earth Worm","
	public String level = "";				//level":"11","
	public String sex = "";					//sex":"M","
	/**
	 * Non-empty defaults here and on vic mean these read FFFFFF and 0 when nothing sets them.
	 */
	public String lclass_color = "FFFFFF"; 	//lclass_color":"3","
	public String vic = "0"; 				
	public String crush = "";				//crush":"",
	public String ability_points = "";		//ability_points":"56","
	public String abilitieslimit = "";		//abilitieslimit":"63,747","
	public String abilitiesresetcost = "";	//abilitiesresetcost":"200",
	public String status = "";				//status":null,
	public String blacklist = "";			//blacklist":"0","
	public String salute = "";
	/**
	 * No initializer, so this field and invite_popup, refresh and banner_refresh start as null
	 * rather than empty.
	 */
	public String hh_gifts;
	public String hh_photo = "";
	public int unread_chat = 0;
	public boolean newbie = false;
	public String email = "";
	public String invite_popup;
	public String refresh;
	public String banner_refresh;
	public boolean banner_display = false;
	public boolean invite_screen = false;
	public boolean android_inapp = false;
	public boolean android_easy_checkout = false;
	public boolean force_email_update = false;
	public String buzz_ui = "";
	public String rank = "";				// rank":"(1 of 23,232)"
	public WeeklyChallengeData weekly_challenge;
	public Collectible collectible_gifts;
	public RewardInterstitial reward_ad;
	public Reward reward;
	public Banner banner;
	public GameData game_data;
	public BootyGame booty_game;
	public HashMap<String, String> fame_ui;
	public Discounts discounts;
	public AchievementCounts achievement_counts;
	/**
	 * Typed with UserProfile's nested Achievements class, so both classes share one shape for
	 * achievement data.
	 */
	public UserProfile.Achievements achievements;
	public int admirer_counts;
	
	public class NewStuff {
		
		public boolean blingshop = false;	// blingshop":true,
		public boolean achievements = false;
		public boolean giftshop = false;
		
	}
	
	public NewStuff new_stuff;				// new_stuff":{"blingshop":false}
	
	public class LevelObj {
	
		public String cur_level_name = "";				// cur_level_name":"Earth Worm","
		public int round_percent = 0;					// round_percent":0},
		
	}
	
	public LevelObj level_control;
	
	public class Unread {
	
		public int inbox = 0;			//inbox":25,
		public int notification = 0;	//notification":21,
		public int gift = 0;			//gift":0,
		public int bling = 0;			//bling":0,
		public int friendreqs = 0;		//friendreqs":1,
		public int pendingcomments = 0;	//pendingcomments":0,
		public int photocomments = 0;
		public int profilecomments = 0;
		public int pendingpokes = 0;
			
	}
	
	public Unread toolbar_unread_counts;
	
	public class Stats {
		public String likes = "";			//likes":"22",
		public String profile_views = "";	//profile_views":"2,8",
		public String user_ratings = "";	//user_ratings":"213",
		/**
		 * Held as text; formatted values like this sample carry thousands separators, so strip
		 * them before parsing.
		 */
		public String points = "";			//points":"88,936",

	}
	
	public Stats stats;
	
	public class Buzz {
		
		public String buzz_text = "";			//buzz_text":"Tripping ...",
		public int round_buzz_percent = 0;		//round_buzz_percent":6},
		public int buzz_percent = 0;
		public String shitfaced = "";	
		public String buzzkilled = "";
		public String ui = "";
		
	}
	
	public Buzz buzz;
	
	public String lclass;			//lclass":"3","
	
	public class Elevens {
		public int vip = 0;
		public int bonus = 0;
		public int total = 0;
	}
	
	public Elevens elevens;

	/**
	 * Named without the get prefix that the other accessors use.
	 */
	public Elevens elevens() {
		return elevens;
	}

	public Buzz getBuzz() {
		return buzz;
	}
	
	public Stats getStats() {
		return stats;
	}
	
	public NewStuff getNewStuff() {
		return new_stuff;
	}
	
	public LevelObj getLevelObj() {
		return level_control;
	}
	
	/**
	 * Returns the toolbar_unread_counts object; once that object exists, each of its counters
	 * defaults to 0.
	 */
	public Unread getUnread() {
		return toolbar_unread_counts;
	}


}
