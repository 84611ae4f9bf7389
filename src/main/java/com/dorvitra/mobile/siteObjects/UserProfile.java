/*
 * Holds one user's profile data: identity, currency and level values, relationship flags, buzz
 * state, stats, ratings, achievements and abilities. Its nested Buzz, Stats, LevelObj and Unread
 * classes share names with User's but are separate types with different members, so objects can't
 * be passed between the two. The getters return the live nested objects or arrays, which stay null
 * until assigned.
 */
package com.dorvitra.mobile.siteObjects;

import java.util.HashMap;

public class UserProfile {
	
	public String id = "";
	public String nickname = "";
	public String credits = "";				//credits":"38909","
	public String points = "";				//points":"88936","
	public String fubucks = "";				//fubucks":"0","
	public String profile_image = "";
	public String level_description = "";	//level_description":"Earth Worm","
	public String level = "";				//level":"11","
	public String lclass_color = "FFFFFF"; 	//lclass_color":"3","
	public String vic = "0"; 				
	public HashMap<String, String> fame_ui;
	
	public class Buzz {
		
		public String buzz_text = "";			//buzz_text":"Tripping ...",
		public int round_buzz_percent = 0;		//round_buzz_percent":6},
		public int buzz_percent = 0;
		public String shitfaced = "";	
		public String buzzkilled = "";
		public String ui = "";
		public String img = "";
		public String uid = "";
		/**
		 * This Buzz adds an image, a uid and a colour that defaults to FFFFFF.
		 */
		public String shitfacedcolor = "FFFFFF";
	}
	
	public Buzz buzz;
	
	public String rank = "";				// rank":"(1 of 23,232)"
	public boolean isFriend = false;		// isFriend":false,
	public boolean istopfriend = false;		// istopfriend":false,
	public boolean isfamily = false;		// isfamily":false,
	/**
	 * isFan and isLiked are ints, unlike the boolean relationship flags, and default to 0.
	 */
	public int isFan;
	public int isLiked;
	public String status = "";				// "status":null,
	public String blacklist = "";			// blacklist":"0","
	public String elevenscost = "";			// elevenscost":"1"
	public String buzz_ui = "";
	public String shitfacedbyimg = "";
	public String shitfacedby = "";
	public boolean isonline = false;
	public boolean boosted = false;
	public boolean inviteback = false;
	public UserDataCounts counts;
	
	public class Stats {
		public String likes = "";			// likes":"22",
		public String profile_views = "";	// profile_views":"2,8",
		public String user_ratings = "";	// user_ratings":"213",
		public String photo_views = "";		// photo_views":"58,024",
		public String photo_ratings = "";	// photo_ratings":"22,453"}
	}
	
	public Stats stats;
	
	public String lclass;					// lclass":"3","
	
	public class Rates {
		
		public String rating_count = "";		// rating_count":"213"
		
	}
	
	public Rates rates;
	
	/**
	 * This is also the declared type of User.achievements, so any change here reshapes both
	 * classes.
	 */
	public class Achievements {
		
		public int count = 0;					// count":56,
		public int points = 0;					// points":308800,
		public int total_count = 0;				// total_count":249}
		
	}
	
	public Achievements achievements;
	
	public class LevelObj {
		
		public String cur_level_name = "";				// cur_level_name":"Earth Worm","
		public int round_percent = 0;					// round_percent":0},
		
	}
	
	/**
	 * Has fewer counters than User.Unread: there are no photo-comment, profile-comment or poke
	 * counts.
	 */
	public class Unread {
		
		public int inbox = 0;			//inbox":25,
		public int notification = 0;	//notification":21,
		public int gift = 0;			//gift":0,
		public int bling = 0;			//bling":0,
		public int friendreqs = 0;		//friendreqs":1,
		public int pendingcomments = 0;	//pendingcomments":0,
			
	}
	
	public Unread toolbar_unread_counts;
	
	public LevelObj level_control;

	public class Abilities {
		public String name = "";			//name":"Ability to be liked","
		public String cost = "";			//cost":"50",
		public String key = "";				//key":"likes",
		public String type = "";			//type":"perm_ability",
		public String ability_level = "";	//ability_level":"Nice",
		
	}
	
	/**
	 * Both arrays stay null, not empty, until assigned, so check them before iterating.
	 */
	public Abilities[] abilities;			//,"abilities":[{....},{...}]
	public String[] powerups;				//"powerups":[],
	
	
	//----------------------------------------------------
	//	GETTERS FOR SERVER VALUES TO OTHER ACTIVITIES
	//----------------------------------------------------
	
	public Buzz getBuzz() {
		return buzz;
	}
	
	public LevelObj getLevelObj() {
		return level_control;
	}
	
	public Unread getUnread() {
		return toolbar_unread_counts;
	}
	
	public Stats getStats() {
		return stats;
	}
	
	public Rates getRates() {
		return rates;
	}
	
	public Achievements getAchievements() {
		return achievements;
	}
	
	/**
	 * Returns the array itself, so a caller's edits change this profile.
	 */
	public Abilities[] getAbilities() {
		return abilities;
	}

}
