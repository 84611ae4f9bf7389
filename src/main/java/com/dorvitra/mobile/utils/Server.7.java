package com.dorvitra.mobile.utils;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.AbilitiesLogItem;
import com.dorvitra.mobile.siteObjects.AboutMe;
import com.dorvitra.mobile.siteObjects.AboutMeSetting;
import com.dorvitra.mobile.siteObjects.AchievementCounts;
import com.dorvitra.mobile.siteObjects.AchievementFilterItem;
import com.dorvitra.mobile.siteObjects.AchievementStats;
import com.dorvitra.mobile.siteObjects.AchievementStatsItem;
import com.dorvitra.mobile.siteObjects.AchievementUserSummary;
import com.dorvitra.mobile.siteObjects.AchievementsItem;
import com.dorvitra.mobile.siteObjects.ActiveBlingListItem;
import com.dorvitra.mobile.siteObjects.AlbumCustomListItem;
import com.dorvitra.mobile.siteObjects.AlbumInfo;
import com.dorvitra.mobile.siteObjects.AlbumItem;
import com.dorvitra.mobile.siteObjects.AlbumListItem;
import com.dorvitra.mobile.siteObjects.AlbumOwner;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.AppCaptcha;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.BlastBgItem;
import com.dorvitra.mobile.siteObjects.BlastItem;
import com.dorvitra.mobile.siteObjects.BlastLevelItem;
import com.dorvitra.mobile.siteObjects.BlindBoxItems;
import com.dorvitra.mobile.siteObjects.BlingCounts;
import com.dorvitra.mobile.siteObjects.BlingIcons;
import com.dorvitra.mobile.siteObjects.BlingShopItems;
import com.dorvitra.mobile.siteObjects.BlockedUserItem;
import com.dorvitra.mobile.siteObjects.BlogsItem;
import com.dorvitra.mobile.siteObjects.BonusList;
import com.dorvitra.mobile.siteObjects.BoostCostItem;
import com.dorvitra.mobile.siteObjects.BoostPrizeItem;
import com.dorvitra.mobile.siteObjects.BootyGifts;
import com.dorvitra.mobile.siteObjects.CalendarItem;
import com.dorvitra.mobile.siteObjects.CalendarUnlockItem;
import com.dorvitra.mobile.siteObjects.ChangeLogItem;
import com.dorvitra.mobile.siteObjects.Collectible;
import com.dorvitra.mobile.siteObjects.CommentItem;
import com.dorvitra.mobile.siteObjects.CouponItem;
import com.dorvitra.mobile.siteObjects.DailyBonusList;
import com.dorvitra.mobile.siteObjects.DetailMessageItem;
import com.dorvitra.mobile.siteObjects.Discount;
import com.dorvitra.mobile.siteObjects.EasterEggItem;
import com.dorvitra.mobile.siteObjects.EmailPrefSetting;
import com.dorvitra.mobile.siteObjects.FamilyBonusItem;
import com.dorvitra.mobile.siteObjects.FeaturedHomeItem;
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.siteObjects.FriendRequestItem;
import com.dorvitra.mobile.siteObjects.GameData;
import com.dorvitra.mobile.siteObjects.GiftBlastItem;
import com.dorvitra.mobile.siteObjects.GiftCounts;
import com.dorvitra.mobile.siteObjects.GiftShopItems;
import com.dorvitra.mobile.siteObjects.HappyHourItem;
import com.dorvitra.mobile.siteObjects.HappyHourSign;
import com.dorvitra.mobile.siteObjects.InAppItem;
import com.dorvitra.mobile.siteObjects.LEAchievement;
import com.dorvitra.mobile.siteObjects.LeaderboardRankItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsListItem;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.siteObjects.LevelupItem;
import com.dorvitra.mobile.siteObjects.LevelupRewardItem;
import com.dorvitra.mobile.siteObjects.LikeStats;
import com.dorvitra.mobile.siteObjects.LotteryItem;
import com.dorvitra.mobile.siteObjects.MemberItem;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.MessageItem;
import com.dorvitra.mobile.siteObjects.MumVotesItem;
import com.dorvitra.mobile.siteObjects.MumsItem;
import com.dorvitra.mobile.siteObjects.MyBlingItem;
import com.dorvitra.mobile.siteObjects.MyDrinksItem;
import com.dorvitra.mobile.siteObjects.OnlineBuddiesItem;
import com.dorvitra.mobile.siteObjects.OnlineNowMoreOptionsItem;
import com.dorvitra.mobile.siteObjects.OwnMe;
import com.dorvitra.mobile.siteObjects.OwnedFeedItem;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.dorvitra.mobile.siteObjects.PendingInvitesItem;
import com.dorvitra.mobile.siteObjects.PersonalBonusItem;
import com.dorvitra.mobile.siteObjects.PhotoCommentItem;
import com.dorvitra.mobile.siteObjects.PhotoItem;
import com.dorvitra.mobile.siteObjects.PokeItem;
import com.dorvitra.mobile.siteObjects.PokesListItem;
import com.dorvitra.mobile.siteObjects.PostingsItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.siteObjects.Questions;
import com.dorvitra.mobile.siteObjects.RankStatsItem;
import com.dorvitra.mobile.siteObjects.RecentAchieversItem;
import com.dorvitra.mobile.siteObjects.RecentLevelupItem;
import com.dorvitra.mobile.siteObjects.RecentPhotoItem;
import com.dorvitra.mobile.siteObjects.Recipient;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.ReferralDash;
import com.dorvitra.mobile.siteObjects.ReferredFriendsItem;
import com.dorvitra.mobile.siteObjects.ReinviteItem;
import com.dorvitra.mobile.siteObjects.ResetLikesRatesItem;
import com.dorvitra.mobile.siteObjects.RoundItem;
import com.dorvitra.mobile.siteObjects.RoundRecipientItem;
import com.dorvitra.mobile.siteObjects.SearchFilter;
import com.dorvitra.mobile.siteObjects.SearchItem;
import com.dorvitra.mobile.siteObjects.SecretAdmirerCounts;
import com.dorvitra.mobile.siteObjects.SecretAdmirerItem;
import com.dorvitra.mobile.siteObjects.SendBlingItem;
import com.dorvitra.mobile.siteObjects.SendDrinksItem;
import com.dorvitra.mobile.siteObjects.ShoutboxItem;
import com.dorvitra.mobile.siteObjects.SpinBottle;
import com.dorvitra.mobile.siteObjects.SpotlightItem;
import com.dorvitra.mobile.siteObjects.StatsItem;
import com.dorvitra.mobile.siteObjects.StimulusItem;
import com.dorvitra.mobile.siteObjects.TOS;
import com.dorvitra.mobile.siteObjects.TransferTax;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.siteObjects.UserDataCounts;
import com.dorvitra.mobile.siteObjects.UserProfile;
import com.dorvitra.mobile.siteObjects.VIPPackageItem;
import com.dorvitra.mobile.siteObjects.VIPSettingsItem;
import com.dorvitra.mobile.siteObjects.VdayCardsItem;
import com.dorvitra.mobile.siteObjects.VdayGiftsItem;
import com.dorvitra.mobile.siteObjects.WeeklyBonusItem;
import com.dorvitra.mobile.siteObjects.WeeklyChallengeItem;
import com.dorvitra.mobile.siteObjects.WinnerItem;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;

public class Server {

	private static final String PATH_AUTH = "/mobile/auth.php";

	/**
	 * Static fields hold one session for the whole process. Every caller of Server shares this
	 * state.
	 */
	private static User user;
	/**
	 * Starts as the empty string rather than null, so logging or sending the token before login
	 * gives "" instead of "null".
	 */
	private static String accessToken = "";
	private static SharedPreferences mSettings;
	private static String mDeviceId;
	/**
	 * Starts empty and is filled on login from the stored push token if nothing else has set it.
	 */
	private static String mRegId = "";
	
	/**
	 * Holder for the JSON shapes the server returns. Classes here are parsed by Gson, so field
	 * names must match the response keys exactly and must not be renamed.
	 */
	public static class Responses {

		/**
		 * Fields every response carries. The initial values are what a field holds when its key is
		 * absent from the JSON, so a missing "error" reads as 0.
		 */
		public abstract static class Common {
			public int error = 0;
			public int errorCode = 0;
			public String html = "";
			public String baseDomain = "";
		}

		/**
		 * One flat type is shared by every auth.php action. Each action fills only the keys it
		 * returns. Fields for keys that were not sent stay null for objects and arrays, false for
		 * booleans and 0 for ints, so callers must check for null before use.
		 */
		public static class AuthCommon extends Common {
			/**
			 * Keyed by whatever strings the server sends. No key is required to be present.
			 */
			public HashMap<String, FeaturedHomeItem[]> featuredItems;
			public String blog_post;
			public User user;
			public String accessToken;
			public DailyBonusList[] bonusPoints;
			
			public int default_tab;
			public OnlineNowMoreOptionsItem[] more_options;

			public AbilitiesLogItem[] abilities_log;
			public boolean abilitystoneactive;
			public AboutMe aboutme;
			public AboutMeSetting[] aboutme_settings;
			public boolean accountcreated;
			public AchievementStatsItem ach_stats;
			public AchievementFilterItem[] achievement_groups;
			public AchievementStats achievement_stats;
			public AchievementCounts achievementcounts;
			public AchievementsItem[] achievements;
			public RecentAchieversItem[] achievers;
			public boolean activate;
			public String activated_coupon;
			public ActiveBlingListItem[] activeblinglist;
			public boolean addfavorite;
			public SecretAdmirerItem[] admired;
			/**
			 * Counts like this arrive as strings and must be parsed by the caller. An absent key
			 * gives null, not "0".
			 */
			public String admirersmatchcount;
			public String admirersremaining;
			public AlbumInfo album_info;
			public AlbumOwner album_owner;
			public AlbumCustomListItem[] albumcustomlist;
			public boolean albumdeleted;
			public boolean albumnamechanged;
			public boolean albumpermissionset;
			public AlbumItem[] albums;
			public AlbumListItem[] albumslist;
			public AlertItem[] alerts;
			public Banner[] banners;
			public String blast_cost;
			public String blast_dailybonus;
			public String blast_pitch;
			public String blast_time;
			public BlastBgItem[] blastbg;
			public CommentItem[] blastcomments;
			public BlastLevelItem[] blastlevels;
			public BlastItem[] blasts;
			public String blessingcount;
			public String blesstype;
			public BlindBoxItems[] blindbox;
			public String blindbox_item_credits;
			public String blindbox_item_id;
			public String blindbox_item_img;
			public String blindbox_item_name;
			public String blindbox_msg;
			public MyBlingItem[] bling;
			public BlingCounts blingcount;
			public BlingIcons[] blingicons;
			public String blingpower;
			public boolean blocked;
			public BlockedUserItem[] blockedusers;
			public BlogsItem[] blogs;
			public String body;
			public BoostCostItem[] boost_cost;
			public BoostPrizeItem[] boost_rewards;
			public String boost_text;
			public String boost_time;
			public boolean boosted;
			public BootyGifts[] booty;
			public String booty_display_time;
			public String bootymsg;
			public boolean bootyopened;
			public String buyguessmessage;
			public boolean buyrounds;
			public String buyroundstxt;
			public UserProfile.Buzz buzz;
			public CalendarItem[] calendar;
			public String calendar_bling_img;
			public String calendar_bling_name;
			public String calendar_gift_img;
			public String calendar_gift_name;
			public boolean calendar_gift_open;
			public String calendar_img;
			public String calendar_pitch;
			public String calendar_title;
			public boolean canbless;
			public boolean canplay;
			public AppCaptcha captcha;
			public String challenge_achievement;
			public String challenge_bling_img;
			public String challenge_bling_name;
			public String challenge_points;
			public WeeklyChallengeItem challenge_reward;
			public WeeklyChallengeItem[] challenges;
			public ChangeLogItem[] changelog;
			public String cherryBombing;
			public Collectible collectible_gifts;
			public String commentdeleted;
			public String commentread;
			public CommentItem[] comments;
			public UserDataCounts counts;
			public CouponItem[] coupons;
			public InAppItem[] creditpacks;
			public OwnedMembersItem[] crushes;
			public String crushes_msg;
			public BonusList[] daily_bonus_list;
			public String deleted;
			public boolean deletegift;
			public Discount discount;
			public String display_time;
			public String donation;
			public EasterEggItem easteregg;
			public Questions[] email;
			public EmailPrefSetting[] email_settings;
			public boolean emailchange;
			public boolean emailpwdset;
			public FamilyBonusItem[] familybonus;
			public String familybonusinfo;
			public String fan;
			public String favoritecount;
			public SearchFilter filter;
			public AlertFilterItem[] filters;
			public boolean finepaid;
			public FriendRequestItem[] friendrequests;
			public GameData game_data;
			public String gameimgurl;
			public boolean gameplayed;
			public String gameroomtokens;
			public GiftBlastItem[] giftblasts;
			public String giftblastscount;
			public GiftCounts[] giftcounts;
			public GiftShopItems[] giftitems;
			public boolean giftopened;
			public MyDrinksItem[] gifts;
			public String gifturl;
			public String gifturl1;
			public String[] group_titles;
			public String guessesremaining;
			public SecretAdmirerItem[] guessmembers;
			public String guessmessage;
			public HappyHourItem happyhour;
			public boolean hassalute;
			public String hh_raffle_size;
			public String hh_raffle_size_user;
			public String hhbooked;
			public String hhcost;
			public String hhcreditscost;
			public HashMap<String, HappyHourItem[]> hhinfo;
			public String hhinstr;
			public String hhmsgset;
			public String[] hhpitch;
			public String hhpurchasetype;
			public HappyHourSign[] hhsign;
			public String[] hhtitles;
			public BlastItem home_blast;
			public HappyHourItem home_hh;
			public String id;
			public String img_url;
			public String interests;
			public boolean inviteback;
			public boolean invitesent;
			public boolean isblessed;
			public boolean isblindbox;
			public String isblocked;
			public String iscrush;
			public boolean isfamily;
			public String isfan;
			public String isfriend;
			public String isliked;
			public boolean islockeddown;
			public boolean isonline;
			public String isowned;
			public String israted;
			public boolean isremoved;
			public boolean istopfriend;
			public BlingShopItems[] items;
			public LeaderboardRankItem[] lbranks;
			public String le_achievement;
			public LEAchievement[] le_achievements;
			public LeaderboardsItem[] leaderboard;
			public LeaderboardsListItem[] leaderboard_list;
			public LevelupItem[] levelup;
			public LevelupInstrItem[] levelupinstr;
			public LevelupRewardItem[] leveluprewards;
			public RecentLevelupItem[] levelups;
			public String likeasaurus_reking;
			public AlertItem[] likebacks;
			public String likes;
			public LikeStats likes_stats;
			public HashMap<String, String> link_colors;
			public LotteryItem[] lotteries;
			public SecretAdmirerItem[] matches;
			public String matchresult;
			public String max;
			public String max_level;
			public MemberItem[] members;
			public String membersince;
			public Message message;
			public DetailMessageItem msg;
			public MessageItem[] msgs;
			public MumsItem mum;
			public String mum_body;
			public boolean mum_can_vote;
			public MumVotesItem[] mum_votes;
			public MumsItem[] mums;
			public String myadmirerscount;
			public String mybling_dailybonus;
			public AlbumItem newalbum;
			public String next;
			public String notice;
			public String onlinefriendscount;
			public OnlineBuddiesItem[] onlineusers;
			public OwnedFeedItem[] ownedfeed;
			public OwnedMembersItem[] ownedmembers;
			public String ownedrules;
			public String ownedstats;
			public OwnedMembersItem owner;
			public OwnMe ownme;
			public boolean payfine;
			public String paygiftid;
			public PendingInvitesItem[] pending_invites;
			public SecretAdmirerItem[] people;
			public String perc1;
			public String perc2;
			public PersonalBonusItem[] personalbonus;
			public String personalbonusconf;
			public String personalbonusmsg;
			public String personalbonustitle;
			public String phone_number;
			public String photo_dailybonus;
			public boolean photocaptionset;
			public boolean photomoved;
			public PhotoItem[] photos;
			public PhotoItem pinfo;
			public Questions[] pn;
			public String points;
			public PokeItem[] pokes;
			public PokesListItem[] pokeslist;
			public boolean polish;
			public String polishcount;
			public String[] polished;
			public PostingsItem[] postings;
			public String[] powerups;
			public String previous;
			public HashMap<String, ProposalItem[]> proposals;
			public String pwdchange;
			public String pwdrecovered;
			public Questions[] questions;
			public RankStatsItem rank_stats;
			public AlertItem[] ratebacks;
			public ResetLikesRatesItem[] ratelikereset;
			public String rates;
			public String rating;
			public String rating_count;
			public String rcid;
			public RecentPhotoItem[] recentphotos;
			public RecentPhotoItem[] recentsalutes;
			public Recipient recipient;
			public RecipientItem[] recipients;
			public ReferralDash referral_dash;
			public ReferredFriendsItem[] referred_friends;
			public boolean reinvited;
			public ReinviteItem[] reinvites;
			public boolean removefavorite;
			public boolean replaybooty;
			public String reply_msg_body;
			public boolean rewarded;
			public RoundItem[] rounditems;
			public RoundRecipientItem[] roundrecipients;
			public SearchItem[] search;
			public String searchcount;
			public boolean secretadmireradded;
			public SecretAdmirerCounts secretadmirercounts;
			public SendBlingItem[] sendbling;
			public SendDrinksItem[] senddrinks;
			public Questions[] settings;
			public String shitfacedby;
			public String shitfacedbyimg;
			public String shitfacedcolor;
			public ShoutboxItem[] shouts;
			public boolean showcaptcha;
			public boolean smslogin;
			public SpinBottle spin;
			public boolean spin_the_wheel;
			public SpotlightItem spotlight;
			/**
			 * A two-level array, so both the outer array and each inner row may be null or differ
			 * in length.
			 */
			public StatsItem[][] stats;
			public StimulusItem stimulus;
			public boolean stimulusaward;
			public boolean superlike;
			public boolean superliked;
			public TOS tos_accept;
			public TransferTax transfertax;
			public CalendarUnlockItem[] unlockpacks;
			public String unlocks;
			public PhotoCommentItem[] unreadcomments;
			public SendBlingItem[] userbling;
			public UserProfile userprofile;
			public FriendItem[] users;
			public AchievementUserSummary usersummary;
			public boolean vday;
			public VdayCardsItem[] vday_cards;
			public VdayGiftsItem[] vday_gifts;
			public String vday_txt1;
			public String vday_txt2;
			public String vday_txt3;
			public String vday_txt4;
			public boolean verify;
			public VIPSettingsItem[] vip_badges;
			public VIPSettingsItem[] vip_bg;
			public VIPSettingsItem[] vip_buzz;
			public String vip_challenge_achievement;
			public String vip_challenge_bling_img;
			public String vip_challenge_bling_name;
			public String vip_challenge_points;
			public WeeklyChallengeItem[] vip_challenge_reward;
			public VIPSettingsItem[] vip_colors;
			public boolean vip_plus;
			public String[] vipbenefits;
			public String vipexpire;
			public String vipicon;
			public VIPPackageItem[] vippackages;
			public String vipplusbenefits;
			public String vipplusbg;
			public String vippluscost;
			public String vipplusurl;
			public String vipstatus;
			public String vipstdbenefits;
			public String week_end;
			public String week_start;
			public WeeklyBonusItem[] weeklybonus;
			public String weeklybonusmsg;
			public WinnerItem[] winners;
		}
	}

	private static String[] bonusPoints;
	public static PokesListItem[] pokeslist;

	private static MyDrinksItem[] gifts;
	private static HashMap<String, ProposalItem[]> proposals;
	private static Discount discount;

	public static class Requests {
		
		/**
		 * Checked exception that carries the server's reply, so a rejected request is handled
		 * apart from parse or transport failures.
		 */
		public static class ErrorException extends Exception
		{
			private static final long serialVersionUID = 1L;
		    public Responses.Common response;
		    public ErrorException( Responses.Common _response )
		    {
		        super();
		        response = _response ;
		    }
		}
		
		/**
		 * Sends the credentials and device details to auth.php. On success it replaces the session
		 * state: user, token, discount, featured items and bonus lists. Any failure leaves the
		 * previous token untouched.
		 */
		public static void login(String login, String password)
				throws ErrorException, JsonSyntaxException,
				JsonIOException, Exception {

			addToAllRequests("login - " + getAccessToken());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "login");
			params.put("email", login);
			params.put("password", password);
			// The device and model are joined with a comma, so DEVICE "foo" and MODEL "Bar 1" are
			// sent as "foo,Bar 1".
			params.put("device_model", Build.DEVICE+","+Build.MODEL);
			// mDeviceId is sent exactly as held. If it was never set, the value put into the map
			// is null.
			params.put("device_id", mDeviceId);
			//Device OS
			params.put("device_version", System.getProperty("os.version") + "("
					+ android.os.Build.VERSION.INCREMENTAL + ")");
			//Device Type
			params.put("device_type", "android_phone");
			// show_grouped is always sent as "1" on login.
			params.put("app_version", getAppVersion());
			params.put("show_grouped", "1");
			// mSettings must be non-null before login is called. Otherwise this line throws a
			// NullPointerException before any request is made.
			final String pnToken = mSettings.getString("pnToken", "");
			// When no registration id is held yet, the push token stored under "pnToken" is used
			// instead and kept in mRegId for later calls. If neither is set, pn_token is sent as
			// the empty string, because getString falls back to "".
			if(mRegId !=null && mRegId != "")
			{
				
			}else{
				mRegId = pnToken;
			}
			params.put("pn_token", mRegId);
			//Debug Infos
			String debugInfos = "Debug-infos:\n";
			//OS Version(incremental build version)
			debugInfos +=  " OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
			//Return the current version of the Android platform on this device
			debugInfos += "\n OS API Level: " + android.os.Build.VERSION.SDK;
			//The name of the industrial design
			debugInfos += "\n Device: " + android.os.Build.DEVICE;
			//The end-user-visible name for the end product
			debugInfos += "\n Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";
			String reg_id = mRegId;
			Log.i("Sync", "PN Token Before Login" + mRegId);
			// Gson maps the JSON keys straight onto the field names of AuthCommon. A syntax or I/O
			// problem in the body surfaces as JsonSyntaxException or JsonIOException, before the
			// error check below.
			Responses.AuthCommon response = FuFactory.createGson().fromJson(
					requestPostPath(PATH_AUTH, params), Responses.AuthCommon.class);

			// Only an error value of exactly 1 aborts the login. Any other value, including a
			// missing key (which leaves the default 0), falls through and the response is applied
			// as a successful login.
			if (response.error == 1) {
				// The whole parsed response goes into the exception, so callers can still read
				// errorCode, html and the other fields the server sent with the failure.
				throw new ErrorException(response);
			}

			// From here on the response is assumed to be a successful login. Each setter receives
			// its field as parsed, so any key the server left out arrives here as null.
			setBaseDomain(response.baseDomain);
			setFeaturedItems(response.featuredItems);
			setGroupTitles(response.group_titles);
			setBonusList(response.daily_bonus_list);
			setDailyBonusList(response.bonusPoints);
			// setUser runs before setUserSharedPreferences, and both take the same response.user
			// object. Keep that pairing so the in-memory user and the stored copy come from one
			// response.
			setUser(response.user);
			setUserSharedPreferences(response.user);
			Log.i("Server", "Login setAccessToken");
			// The token is replaced only after the checks and setters above. If the login fails,
			// the previous token stays in place. The log at the top of login therefore always
			// shows the token from before this call, which is the empty string on first use.
			setAccessToken(response.accessToken);
			setDiscount(response.discount);
			setCollectible(response.collectible_gifts);
		}

		/**
		 * Clears only local session state: the token first, then featured items, then the
		 * recipient id.
		 */
		public static void logout() throws ErrorException,
				JsonSyntaxException, JsonIOException, Exception {
			addToAllRequests("logout - " + getAccessToken());
			// Emptied rather than set to null, keeping the same "" invariant that accessToken
			// starts with.
			setAccessToken("");
			setFeaturedItems(null);
			// Reset to the empty string, not null.
			setRecipientId("");
		}

	}

}
