package com.dorvitra.mobile.utils;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import com.dorvitra.mobile.activities.MainActivity;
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
import com.dorvitra.mobile.siteObjects.InviteFriendsItem;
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
import com.dorvitra.mobile.siteObjects.WeeklyChallengeItem;
import com.dorvitra.mobile.siteObjects.WinnerItem;
import java.util.HashMap;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Static state that the app keeps for its screens, data and network session.
 */
public class Server {

	 /**
	  * All state below is static, so it is shared by every screen and exists once per process; it
	  * is lost when the process is killed and must be fetched again.
	  */
	 private static MessageItem[] mMessageItems;					// Inbox messages items
	 private static AlertItem[] mAlertItems;						// Alerts items
	 private static SearchItem[] mSearchResultItems;				// Search items
	 private static DetailMessageItem mDetailMessage;				// Conversation
	 private static Questions[] mQuestions;							// Hints
	 private static Questions[] profileSettings;					// Profile privacy settings
	 private static Questions[] mPNQuestions;						// Phone number verification question items
	 private static FriendRequestItem[] mFriendRequestItems;		// Pending invites
	 private static AlbumItem[] mAlbumItems;						// The album photo items
	 private static AlbumListItem[] mAlbumList;						// The album list items
	 private static RecentPhotoItem[] mRecentPhotoItems;			// The recent photo items
	 private static MemberItem[] mMemberItems;						// Member items
	 private static FriendItem[] mFriendItems;						// Friends items
	 private static InviteFriendsItem[] mInviteFriendsItems;		// Invite friends items
	 private static CommentItem[] mCommentItems;					// The album photo comment items
	 private static PhotoCommentItem[] mPhotoCommentItems;			// The photo comment items
	 /**
	  * Two-dimensional: each outer entry is its own array of stats rows, and inner arrays may have
	  * different lengths.
	  */
	 private static StatsItem[][] statsItems;						// The stats items
	 private static MyDrinksItem[] gifts;							// My drinkz items
	 private static ShoutboxItem[] mShouts;							// The shoutbox items
	 private static MumsItem[] mMumItems;							// The mums items
	 private static MumsItem mMum;									// The mum details item
	 private static MumVotesItem[] mMumVoteItems;					// The mum vote items
	 private static StimulusItem stimulus;					// the stimulus package info
	 private static AlbumOwner mAlbumOwner;								// The album owner
	 private static AlbumInfo mAlbumInfo;								// The album info
	 private static PhotoItem mPhotoInfo;								// The photo info
	 private static PokeItem[] mPokeItems;							// The pokes items
	 private static CouponItem[] mCouponItems;						// The coupons items
	 private static ChangeLogItem[] mChangeLogItems;				// The change log items
	 private static InAppItem[] mInAppItems;						// The in-app items
	 private static LotteryItem[] mLotteries;						// The lotteries items
	 private static WinnerItem[] mLotteryWinners;					// The lottery winners items
	 private static Banner[] mBanners;								// The banners items
	 /**
	  * Keyed by string; the map is null until assigned, so reads before then must check for null.
	  */
	 private static HashMap<String, HappyHourItem[]> happyHourItems; // The Happy Hour object list
	 private static HappyHourItem homeHH;							// The HH object for the Home Screen display
	 private static HashMap<String, ProposalItem[]> proposals;		// The Stimulus Proposals items
	 private static OwnedMembersItem[] mCrushes;					// The Stimulus Crush items
	 private static OwnedMembersItem mOwner;						// The owner info
	 private static DailyBonusList[] dailyBonusList;				// The Daily Bonus List
	 private static PersonalBonusItem[] personalBonusItems;			// The Personal Bonus List items
	 private static BonusList[] bonusList;							// The Bonus List
	 private static GiftShopItems[] mGiftShopItems;					// The Gift Shop items
	 private static BlingShopItems[] mBlingShopItems;				// The Bling Shop items
	 private static String[] mGroupTitles;							// The group titles
	 private static MyBlingItem[] mBlingItems;						// The My Bling items
	 private static PostingsItem[] mBlogPostingItems;				// The Blog post items
	 private static BlogsItem[] mBlogItems;							// The Blog list items
	 private static GiftCounts[] giftCounts;						// The Gift counts
	 private static GiftBlastItem[] mGiftBlastItems;				// The Gift blasts
	 private static BlastItem[] mBlastItems;						// The Gift blast timer / minutes object
	 private static BlastLevelItem[] mBlastLevelItems;				// The Gift blast by level item
	 private static BlastBgItem[] mBlastBgItems;					// The Gift blast background items
	 private static RoundItem[] mRoundItems;						// The Round items
	 private static RoundRecipientItem[] mRoundRecipientItems;		// The Gift Blast Round Recipients and its additional info
	private static SendBlingItem[] mSendBlingItems; 				// The Send Bling items
	private static SendBlingItem[] mUserBling; 				// The For User Bling items
	private static SendDrinksItem[] mSendDrinksItems;				// The Send Drinks items
	/**
	 * Public and mutable, so any class can replace this array; readers should not assume it keeps
	 * the same contents between calls.
	 */
	public static ActiveBlingListItem[] activeBlinglist;			// The user active blings list
	private static RecipientItem[] mRecipientItems;					// The recipients of gift
	 private static RecipientItem selectedRecipient;				// The selected recipient of gift
	 public static PokesListItem[] pokeslist;						// The user pokes list
	 private static OnlineNowMoreOptionsItem[] mOnlineNowMoreOptions;				// The Online Now More Options items

	 /**
	  * Starts at 0 like any int field with no initializer.
	  */
	 public static int pgNum;
	 private static Collectible collectible;
	 private static String vdayTxt1;
	 private static String vdayTxt2;
	 private static String vdayTxt3;
	 private static String vdayTxt4;
	 private static VdayCardsItem[] vdayCards; 
	 private static VdayGiftsItem[] vdayGifts;
	 /**
	  * String fields given "" here start empty rather than null, so methods like isEmpty() or
	  * equals() can be called on them right away; string fields with no initializer start as null
	  * and need a null check.
	  */
	 private static String favoritecount = "";
	 private static String memberSince = "";
	 private static String likes = "";
	 private static String rates = "";
	 private static String notificationMessage = "";
	 private static String notificationURL = "";
	 private static String notificationInapp = "";
	 private static String replyMessageBody = "";
	 private static String detailedMessageBody = "";
	 private static String replyrcid = "";
	 private static String blessingType = "";
	 private static String blessingCount = "";
	 /**
	  * Boolean fields with no initializer start as false, the same as those set to false
	  * explicitly.
	  */
	 private static boolean canBless;
	 
	 private static String isLiked = "";
	 private static String isRated = "";
	 private static String isFan = "";
	 private static String isCrush = "";
	 private static String isFriend = "";
	 private static String isOwned = "";
	 private static HashMap<String, String> linkColors;
	 private static String photoRatingCount = "";
	 private static String photoRating = "";
	 private static String photoLikingCount = "";	
	 private static String photoCommentRead = "";
	 private static String photoCommentDeleted = "";
	 private static boolean addfavorite = false;
	 private static boolean removefavorite = false;
	 private static boolean hasSalute = false;
	 private static boolean polish = false;
	 private static String polishcount = "";
	 private static String shitfacedColor = "";
	 private static String shitfacerId = "";
	 private static String shitfacerImg = "";
	 private static AchievementsItem[] mAchievementItems;
	 private static AchievementStats mAchievementStats;			// The Achievement Stats object
	 private static WeeklyChallengeItem[] mChallenges;
	 private static WeeklyChallengeItem[] mVIPChallengeRewards;
	 private static WeeklyChallengeItem mChallengeRewards;
	 private static String blastLikingPoints = "";
	 private static String blingLikingPoints = "";
	 private static String photoLikingPoints = "";
	 private static String challengePoints;
	 private static String challengeBlingName;
	 private static String challengeBlingImage;
	 private static String challengeAchievement;
	 private static String mAppliedCoupon;
	 private static Discount discount;							// The Discount object
	 private static String mVIPStatus;
	 private static String mVIPExpireDate;
	 private static boolean isReinvite;
	 private static String onlineFriendsCount;
	 private static boolean isOnline = false;
	 private static String crush = "";
	 private static String fan = "";
	 private static boolean isOwnedLockdown;
	 private static String mSecretAdmirerGuessMsg = "";
	 private static String mSearchCount = "";
	 private static String mMumBody;
	 private static LevelupRewardItem[] mLevelupRewardItems;
	 private static RankStatsItem rankStats;
	 private static LikeStats mLikeStats;
	private static AlertItem[] mLikeBackItems;
	private static String ownedStats;
	private static String ownedRules;
	private static BlindBoxItems[] blindBoxes;
	private static GameData gameData;
	/**
	 * Keyed by string, and null until assigned, as with the other maps here.
	 */
	private static HashMap<String, FeaturedHomeItem[]> mFeaturedItems;
	private static HappyHourSign[] happyHourSign;
	private static boolean memberBoosted;
	private static boolean memberSuperLiked;
	private static String mFamilyBonusInfo;
	private static FamilyBonusItem[] mFamilyBonusItems;
	private static AchievementStatsItem achStats;
	private static SearchFilter mSearchFilter;
	private static EasterEggItem mEasterEgg;
	private static VIPSettingsItem[] vipBadges;
	private static VIPSettingsItem[] vipBackgrounds;
	private static UserProfile.Buzz mBuzz;
	private static VIPSettingsItem[] vipBuzz;
	private static VIPSettingsItem[] vipColors;
	public static boolean isPrimaryPhoto = false;
	public static boolean isNSFWPhoto = false;
	private static boolean isTopFriend;
	private static String noticeMsg = "";
	private static String hhCost = "";
	private static String mSecretAdmirerMatchResult = "";
	private static String mBlastCost;
	private static boolean isBlocked = false;
	private static AchievementUserSummary mAchievementUserSummary;
	private static AbilitiesLogItem[] mAbilitiesLogItems;
	private static String mMyBlingDailyBonus;
	private static String mBoostText;
	private static String mBlastDailyBonus;
	private static String mBoostTime;
	private static String mBlastTime;
	private static AchievementFilterItem[] mAchievementFilterItems;
	private static BoostPrizeItem[] mBoostPrizeItems;
	private static BoostCostItem[] mBoostCostItems;
	private static String mRecipientId = "";
	private static Recipient recipient;
	private static RecentAchieversItem[] mRecentAchieversItems;
	private static boolean isVday;
	private static TransferTax transferTax;
	private static boolean buyRounds;
	private static String buyRoundsText;
	private static OnlineBuddiesItem[] mOnlineUsers;
	private static AlbumItem newAlbum;
	private static ReinviteItem[] mReinviteItems;
	private static RecentLevelupItem[] mRecentLevelups;
	private static ResetLikesRatesItem[] mResetLikesRates;
	private static String mBaseDomain = "";
	private static String mAppLinkLevel = "";
	private static String mAppLinkUserId = "";
	private static String mAppLinkPhotoId = "";
	private static String mAppLinkAlbumId = "";
	private static String mAppLinkMessageId = "";
	
	/**
	 * Starts at 0, which is the first index.
	 */
	private static int mBlingDefaultTab = 0;
	private static Questions[] mEmailPrefs;
	
	
	public static String blindBoxItemCredits = "";
	public static String blindBoxItemId = "";
	public static String blindBoxItemImg = "";
	public static String blindBoxItemName = "";
	public static String blindBoxMessage = "";
	public static boolean isBlindBox = false;
	public static long blingIconsStartTime;

	 private static SecretAdmirerItem[] mSecretAdmirerPeople;
	 private static SecretAdmirerItem[] mSecretAdmirerMatches;
	 private static SecretAdmirerItem[] mSecretAdmirers;
	 private static String mSecretAdmirersRemaining = "";
	 private static SecretAdmirerItem[] mSecretAdmirerGuess;
	 private static String mSecretAdmirerGuessesRemaining = "";
	 private static String bootyMessage = "";
	 public static String bootyDisplayTime = "";
	 private static boolean isBootyOpen;
	 private static boolean isBootyClose;
	 private static boolean canReplayBooty = false;
	 /**
	  * Both fields are declared in one statement and both start as "".
	  */
	 public static String gamePct1 = "", gamePct2 = "";
	 public static String gameImgUrl = "";
	 public static boolean isGamePlayed;
	 private static boolean accountCreated;
	 
	 public static String payGiftId = "";
	 
	 public static String gameDisplayTime = "";
	 public static String giftUrl = "";
	 
	 public static PendingInvitesItem[] pendingInvites;
	 
	 // TOS
	 public static boolean isTOSAccepted = false;
	 
	 // Likeasaurus
	 public static boolean isLikeasaurusEnabled = false;
	 
	 // Cherry Bombs
	 public static boolean isCherryBombingEnabled;
	 public static boolean isGiftOpened = false;
	 /**
	  * Zero means no time has been recorded yet; if it is compared with the current time in
	  * milliseconds, the gap is huge, so an interval check on it passes the first time.
	  */
	 public static long mLastAdTime = 0l;
	 public static boolean prominentDisclosure;
	 
	 private static String[] activePowerUps;
	 private static String[] polishedBling;
	 /**
	  * Starts empty rather than null until a value is stored.
	  */
	 private static String fuCookie = "";
	 public static String userId = "";
	 public static boolean isAlbumSelectOnly = false;
	 
	 private static String mDonation;
	 public static String giftUrl1 = "";
	 private static String img_url = "";
	 /**
	  * Bitmaps held in static fields stay in memory until they are replaced or the process ends,
	  * since nothing else needs to reference them.
	  */
	 private static Bitmap userPhoto;
	 public static boolean isUserReinvited = false;
	 
	 private static String mPhotoDeleted = "";
	 private static boolean mAlbumNameChanged = false;
	 private static boolean mAlbumDeleted = false;
	 private static boolean mPhotoMoved = false;
	 private static String mInterests = "";
	 private static String mPhoneNumber = "";
	 private static boolean mAlbumPermissionSet = false;
	 public static boolean isSecretAdmirerNotification = false;
	 public static boolean isStimulusAwarded = false;
	 
	 private static VIPPackageItem[] mVIPPackageItems;
	 private static String mSecretAdmirerBuyGuessMsg = "";
	 private static String mCrushMsg;
	 private static boolean secretAdmirerPayFine = false;
	 private static boolean secretAdmirerFinePaid = false;
	 private static boolean secretAdmirerAdded = false;
	 private static boolean secretAdmirerRemoved = false;
	 
	 
	 // FUBAR globals ----------------------------------------------------
	 public final static boolean kDebug = true;
	 /**
	  * These constants are static final compile-time values, so the compiler copies them into
	  * every class that reads them; after changing one, recompile all classes that use it, or they
	  * keep the old value.
	  */
	 public final static String kScheme = "https";
	 /**
	  * The host and the cookie domain hold the same value here, so cookies are scoped to exactly
	  * the host requests go to; if one changes, the other must change with it or stored cookies
	  * stop matching requests.
	  */
	 public final static String kHost = "social-hub.example";
	 public final static String kCookieDomainName = "social-hub.example";
	 /**
	  * In SimpleDateFormat, "hh" is the 1 to 12 hour and the pattern has no AM/PM marker, so 13:05
	  * and 01:05 format to the same text, for example "Wed, 09-Jun-2021 01:05:00 GMT"; parsing
	  * such text cannot tell morning from afternoon.
	  */
	 public static final String kDateFormat = "EEE, dd-MMM-yyyy hh:mm:ss z";
	 /**
	  * One client is shared by all static callers, so every request goes through the same
	  * connection setup and the same session state.
	  */
	 public static DefaultHttpClient client;
	 /**
	  * Shared context passed alongside the client, so state carried in its attributes is seen by
	  * every request that uses it.
	  */
	 public static HttpContext httpContext;
	 // ----------------------------------------------------
	 public static MainActivity mainActivity;
	 private static ClipData mClipData;
	 private static int mPhotosToUpload;
	 
	 private static String messagesFolder = "";
	 public static ReferralDash referralDash;
	 public static ReferredFriendsItem[] referredFriends;
	 public static MessageItem[] messageItems;
	 public static boolean isInviteSent = false;
	 
	 private static String mDeviceId;
	 private static String mRegId = "";
	 private static boolean activate = false;
	 private static boolean smslogin = false;
	 private static boolean deleteDrink = false;
	 private static boolean addDrinkfavorite = false;
	 private static boolean removeDrinkfavorite = false;
	 
	 private static boolean mPhotoCaptionSet = false;
	 private static boolean mEmailChange = false;
	 private static String mPwdRecovered = "";
	 private static String mPwdChange = "";
	 private static String referrerUrl;
	 private static TOS tos;
	 private static AppCaptcha appCaptcha;
	 private static boolean showCaptcha;
	 private static String recentScreen;
	 private static String appVersion = "";
	 private static boolean emailPwdSet;
	 private static String maxLevel;
	 private static boolean isRewarded;
	 private static boolean isFamily;
	 /**
	  * Unlike most counters here, which start as "", this one starts as the text "0", so code
	  * parsing it as a number gets 0 before any value arrives instead of failing on an empty
	  * string.
	  */
	 private static String giftBlastsCount = "0";
	 private static String happyHourNextStart;
	 private static String happyHourPreviousStart;
	 private static String happyHourCost;
	 private static String happyHourCreditsCost;
	 private static String happyHourMax;
	 private static String happyHourBooked;
	 private static String[] happyHourTitles;
	 private static String happyHourInstr;
	 private static String[] happyHourPitch;
	 private static String happyHourRaffleSize;
	 private static String happyHourRaffleSizeUser;
	 private static String happyHourMessageSet;
	 private static String happyHourPurchaseType;
	 private static String personalBonusMsg;
	 private static String[] bonusPoints;
	 /**
	  * Starts as "" rather than null, so string methods can be called on it before any token is
	  * stored.
	  */
	 private static String accessToken = "";
	 private static Message message;
	 
	 private static boolean isBlingShownOnPN;
	 private static boolean spinTheWheel;
	 private static SpinBottle spinBottle;
	 private static String personalBonusConf;
	 private static String personalBonusTitle;
	 
	 private static UserProfile userProfile;

	 private static boolean abilityStoneActive;
	 private static AboutMe aboutMe;
	 private static AchievementCounts achievementCounts;
	 public static AlbumCustomListItem[] albumCustomListItems;
	 public static BlingIcons[] blingIcons;
	 private static String blingPower = "";
	 private static BlingCounts blingcount;
	 private static BootyGifts[] bootyGifts;
	 public static CalendarItem[] calendarItems;
	 public static CalendarUnlockItem[] calendarUnlockItems;
	 private static boolean canPlay;
	 private static boolean canSuperLike;
	 private static UserDataCounts counts;
	 private static HappyHourItem currentHappyHour;
	 private static String gameRoomTokens = "";
	 private static BlastItem homeBlast;
	 public static boolean isBoosted;
	 private static AboutMeSetting[] mAboutMeSettings;
	 private static AlertFilterItem[] mAlertFilterItems;
	 private static String mBlastPitch;
	 private static BlockedUserItem[] mBlockedUserItems;
	 private static String mBlogPost;
	 private static EmailPrefSetting[] mEmailPrefSettings;
	 private static LeaderboardRankItem[] mLBRankings;
	 private static String mLEAchievement;
	 private static LEAchievement[] mLEAchievements;
	 private static LeaderboardsListItem mLeaderboardDefaultItem;
	 private static LeaderboardsItem[] mLeaderboardItems;
	 private static LeaderboardsListItem[] mLeaderboardListItems;
	 private static LevelupInstrItem[] mLevelupInstrItems;
	 private static LevelupItem[] mLevelupItems;
	 private static boolean mMumCanVote;
	 private static OwnedFeedItem[] mOwnedFeed;
	 private static OwnedMembersItem[] mOwnedMembers;
	 private static String mPhotoDailyBonus;
	 private static PhotoItem[] mPhotoItems;
	 private static AlertItem[] mRateBackItems;
	 /**
	  * The preferences object is null until assigned; reading it before then throws a
	  * NullPointerException.
	  */
	 private static SharedPreferences mSettings;
	 private static String mTargetAlbumId = "";
	 /**
	  * Like the single user photo, every bitmap in this array stays reachable through the class
	  * until the array is replaced.
	  */
	 private static Bitmap[] mUserPhotos;
	 private static String[] mVIPBenefits;
	 private static String newUserId;
	 private static OwnMe ownMe;
	 private static boolean phoneNumberVerify;
	 private static String photoRatingPoints = "";
	 private static SecretAdmirerCounts secretAdmirerCounts;
	 private static FriendItem selectedUser;
	 private static SpotlightItem spotlight;
	 private static User user;

}
