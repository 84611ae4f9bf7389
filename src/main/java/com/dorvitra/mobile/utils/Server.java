package com.dorvitra.mobile.utils;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import com.android.billingclient.api.BillingClient;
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
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.siteObjects.WeeklyBonusItem;
import com.dorvitra.mobile.siteObjects.WeeklyChallengeItem;
import com.dorvitra.mobile.siteObjects.WinnerItem;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Static state that the app keeps for its screens, data and network session.
 *
 * Process-wide holder for session and screen state. Every field is static, so values survive
 * across activities until overwritten or cleared. Getters hand back the stored reference itself,
 * so changes a caller makes to a returned array or map are seen by every other caller.
 *
 * Holds static storage fields for many app data lists and settings,
 * with getters and setters for each.
 *
 * Holds static storage fields for app-wide state and the getter and setter
 * accessors that read and write them.
 *
 * Process-wide holder of the latest values the app has stored; every member is static, so one
 * value is shared by all screens until something overwrites it. Nothing here is synchronized, so
 * writes from several threads can interleave. Unset String fields start as "" (newUserId starts as
 * null), object and array fields start as null, and booleans start as false.
 *
 * Holds process-wide static state and the HTTP helpers. Nothing here is synchronized, so all of it
 * is shared across threads unguarded.
 *
 * Shared client state and the Requests helpers, which call the site's mobile endpoints
 * and store their results.
 *
 * Static facade for the mobile endpoints. Every request shares one flow: log the call, build a
 * form map, send it, parse the reply into Responses.AuthCommon, throw if error is 1, copy the
 * fields into the static setters, then store the returned access token. The token has to be stored
 * last, because the next request reads it from getAccessToken().
 *
 * Static holder for the session state shared by every request: the access token, the logged-in
 * user, the last message and per-action results. All of it is static, so one session exists per
 * process.
 *
 * Every request follows the same order: log, build parameters, post to a path under /mobile/,
 * parse into Responses.AuthCommon, throw on error == 1, store the site data, then store the
 * returned accessToken last. Storing the token last means a parse failure or error response leaves
 * the previous token in place.
 *
 * Holds the single process-wide session: the access token, device id and the objects from the last
 * response all live in static fields shared by every caller.
 *
 * Holds the session as static state shared by every caller. Each request reads the current access
 * token and stores the one returned, so requests run in parallel would race on it.
 *
 * All state is static and shared by the whole process. Each request overwrites the fields it
 * touches with whatever the reply holds, which can be null.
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
	  *
	  * Two-dimensional and stored as given; neither the outer nor the inner arrays are checked for
	  * null or length.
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
	 *
	 * Public fields with getters and setters; writing them directly skips nothing here, since
	 * those setters only assign.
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
	 /**
	  * These static fields hold the shared session state. Every request reads and overwrites them,
	  * and none of them are synchronized.
	  */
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
	 /**
	  * These three values are stored independently, so a reader may see an id from one update
	  * paired with a color or image from another.
	  */
	 private static String shitfacerId = "";
	 private static String shitfacerImg = "";
	 private static AchievementsItem[] mAchievementItems;
	 private static AchievementStats mAchievementStats;			// The Achievement Stats object
	 private static WeeklyChallengeItem[] mChallenges;
	 private static WeeklyChallengeItem[] mVIPChallengeRewards;
	 /**
	  * A single item, unlike mVIPChallengeRewards below, which holds an array.
	  */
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
	 /**
	  * Like the other private fields without an initializer, this is null until its setter runs, so
	  * getters may return null.
	  */
	 private static String mVIPStatus;
	 private static String mVIPExpireDate;
	 private static boolean isReinvite;
	 /**
	  * Held as a string; null until setOnlineFriendsCount is called.
	  */
	 private static String onlineFriendsCount; // Total # of friends online.
	 private static boolean isOnline = false;
	 private static String crush = "";
	 private static String fan = "";			// Whether or not the current user is a fan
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
	/**
	 * Read by uploadPhoto when it builds its parameters, so set both flags before calling it.
	 */
	public static boolean isNSFWPhoto = false;
	private static boolean isTopFriend;
	/**
	 * Fields given an initial "" return an empty string until set. Fields with no initializer
	 * return null (or false for booleans). Callers reading before the matching setter runs must
	 * handle whichever default applies.
	 */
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
	/**
	 * App-link targets start as empty strings, so their getters return non-null until a setter
	 * passes null.
	 */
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
	/**
	 * These blind box strings start as empty strings rather than null, so callers can read them
	 * before any server data arrives without a null check. Their setters accept null, which
	 * removes that guarantee.
	 */
	public static String blindBoxItemId = "";
	public static String blindBoxItemImg = "";
	public static String blindBoxItemName = "";
	public static String blindBoxMessage = "";
	/**
	 * Public and also reached through isBlindBox() and setIsBlindBox(); both paths read and write
	 * the same field.
	 */
	public static boolean isBlindBox = false;
	/**
	 * Milliseconds since the epoch, written only by setBlingIcons in this class; it stays 0 until
	 * the first call.
	 */
	public static long blingIconsStartTime;

	 private static SecretAdmirerItem[] mSecretAdmirerPeople;
	 private static SecretAdmirerItem[] mSecretAdmirerMatches;
	 private static SecretAdmirerItem[] mSecretAdmirers;
	 private static String mSecretAdmirersRemaining = "";
	 private static SecretAdmirerItem[] mSecretAdmirerGuess;
	 private static String mSecretAdmirerGuessesRemaining = "";
	 private static String bootyMessage = "";
	 /**
	  * Public String and boolean fields can be written directly, which skips any rule a setter
	  * applies; for example, isCherryBombingEnabled can be set without the "1" check in
	  * setCherryBombing.
	  */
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
	 
	 /**
	  * The array reference is stored and returned as is, so every caller shares the same array, and
	  * an element change made by one caller is seen by all.
	  */
	 private static String[] activePowerUps;
	 /**
	  * Shared by reference in the same way as activePowerUps.
	  */
	 private static String[] polishedBling;
	 /**
	  * Starts empty rather than null until a value is stored.
	  */
	 private static String fuCookie = "";
	 /**
	  * Public and mutable. setUser() is the only method here that writes it, but any class can
	  * overwrite it. It starts as an empty string, not null, so code that reads it before login
	  * sees "".
	  */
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
	 /**
	  * Shares its name with the Requests.secretAdmirerPayFine method. Java keeps fields and methods
	  * apart, so neither hides the other.
	  */
	 private static boolean secretAdmirerPayFine = false;
	 private static boolean secretAdmirerFinePaid = false;
	 private static boolean secretAdmirerAdded = false;
	 private static boolean secretAdmirerRemoved = false;
	 
	 
	 // FUBAR globals ----------------------------------------------------
	 public final static boolean kDebug = true;
	 /**
	  * The site's address, scheme://host[:port]: the one setting that points the app at a site.
	  * The system property site.url overrides it, so runs and tests reach a stand-in on this
	  * machine (for example http://127.0.0.1:8080).
	  */
	 public final static String kSiteUrl = System.getProperty("site.url", "https://dorvitra.com");
	 public final static String kScheme = java.net.URI.create(kSiteUrl).getScheme();
	 /**
	  * The cookie domain is the host of kHost, so cookies are scoped to exactly the host requests
	  * go to (the same host requestPath and requestPostPath use); changing the site changes both,
	  * so stored cookies keep matching requests.
	  */
	 public final static String kHost = java.net.URI.create(kSiteUrl).getRawAuthority();
	 public final static String kCookieDomainName = java.net.URI.create(kSiteUrl).getHost();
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
	 /**
	  * Public and also reachable through the getter and setter. The reference stays set until
	  * setMainActivity replaces it.
	  */
	 public static MainActivity mainActivity;
	 private static ClipData mClipData;
	 private static int mPhotosToUpload;
	 
	 private static String messagesFolder = "";
	 /**
	  * These three are public as well as having accessors, so they can change without going through
	  * the setters.
	  */
	 public static ReferralDash referralDash;
	 public static ReferredFriendsItem[] referredFriends;
	 public static MessageItem[] messageItems;
	 public static boolean isInviteSent = false;
	 
	 private static String mDeviceId;
	 /**
	  * Starts as an empty string rather than null, so getRegd never returns null before setRegId
	  * runs.
	  *
	  * Starts empty and is filled on login from the stored push token if nothing else has set it.
	  *
	  * Client state shared by every request. The register ID starts empty and sync() may fill it
	  * from the saved "pnToken" setting.
	  */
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
	  *
	  * Kept as a String, not a number, and starts at "0" so a display shows a count before the
	  * server answers.
	  */
	 private static String giftBlastsCount = "0";
	 private static String happyHourNextStart;
	 private static String happyHourPreviousStart;
	 /**
	  * Happy-hour values are kept as raw strings and stay null until set. Callers must handle null
	  * before parsing them.
	  */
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
	  *
	  * Starts as the empty string rather than null, so logging or sending the token before login
	  * gives "" instead of "null".
	  *
	  * Starts empty until a response supplies a token. Every request sends the current value and
	  * then replaces it with the one the server returns.
	  *
	  * This starts empty until a reply stores a token. Each request sends the current value and
	  * then replaces it with the one from the reply.
	  *
	  * Starts empty, so requests made before any login send an empty accessToken parameter.
	  *
	  * Starts empty rather than null, so the "accessToken" parameter and the log line get "" before
	  * any token has been stored.
	  */
	 private static String accessToken = "";	// The access token acquired through the api
	 private static Message message;				// The last message
	 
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
	 /**
	  * Public and also reached through isBoosted() and setIsBoosted(); both paths share this one
	  * field.
	  */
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
	 /**
	  * Set through setLeaderboardDefaultItem but read through getLeaderboardToOpen; both names
	  * refer to this same field.
	  */
	 private static LeaderboardsListItem mLeaderboardDefaultItem;
	 private static LeaderboardsItem[] mLeaderboardItems;
	 private static LeaderboardsListItem[] mLeaderboardListItems;
	 private static LevelupInstrItem[] mLevelupInstrItems;
	 private static LevelupItem[] mLevelupItems;
	 /**
	  * Defaults to false until setMumVote is called.
	  */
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
	  *
	  * Holds the bitmaps in memory until setUserPhotos replaces the array.
	  */
	 private static Bitmap[] mUserPhotos;
	 private static String[] mVIPBenefits;
	 /**
	  * Unlike the other String fields this one has no "" default, so getNewUserId returns null
	  * until setNewUserId is called.
	  */
	 private static String newUserId;
	 private static OwnMe ownMe;
	 private static boolean phoneNumberVerify;
	 private static String photoRatingPoints = "";
	 private static SecretAdmirerCounts secretAdmirerCounts;
	 private static FriendItem selectedUser;
	 private static SpotlightItem spotlight;
	 /**
	  * Static fields hold one session for the whole process. Every caller of Server shares this
	  * state.
	  *
	  * Everything below is static, so all request methods share one session. Each setter overwrites
	  * what the previous response left, and screens read these fields after the call returns.
	  */
	 private static User user;					// The logged in user
	private static WebFeatureItem webFeatureItem;
	/**
	 * Starts as an empty map, but setInAppList can replace it with any map, including null.
	 */
	private static HashMap<String,String> inAppList = new HashMap<String,String>();
	/**
	 * These public flags are plain static fields, read and written directly without
	 * synchronization.
	 */
	public static boolean hideBanner = false;
	public static boolean calendarGiftOpen = false;
	public static boolean closeStimulus = false;
	public static boolean closeSpinTheWheel = false;
	public static boolean closeTOS = false;

	/**
	 * Shared, unsynchronized list; setup does not clear it.
	 */
	private static ArrayList<String> allRequests = new ArrayList<String>();
	/**
	 * Cookies collected here persist for the life of the process; setup does not reset them.
	 */
	private static CookieStore mCookieStore = new BasicCookieStore();
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
	 * threads at once.
	 *
	 * This pattern is used both to write and to read the stored cookie expiry, so both sides must
	 * keep the same format. Changing it would make previously saved dates fail to parse. It uses
	 * the default locale, so day and month names follow the device language.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss z");
	/**
	 * Cleared by setup, so anything cached here lasts only until the next setup call.
	 */
	private static HashMap<String, Object> dataCache = new HashMap<String, Object>();
	/**
	 * These sets are all emptied together in setup. Each holds ids already handled in the current
	 * session.
	 */
	private static HashSet<String> photosViewed = new HashSet<String>();
	private static HashSet<String> profilesViewed = new HashSet<String>();
	private static HashSet<String> blastsViewed = new HashSet<String>();
	private static HashSet<String> holidayGamePlayed = new HashSet<String>();
	private static HashSet<String> personalBonus = new HashSet<String>();

	/**
	 * Instance field on a class used only through static members; nothing here reads or writes it.
	 */
	private BillingClient billingClient;
	private static WeeklyBonusItem[] weeklyBonusItems;
	private static String weeklyBonusMsg;
	private static String weekStart;
	private static String weekEnd;

	private static String vipIcon = "";
	private static boolean vipPlus;
	private static String vipPlusBenefits;
	private static String vipPlusBg = "";
	private static String vipPlusCost;
	private static String vipPlusUrl;
	private static String vipStdBenefits;
	
	public static String inviteUrl = "";
	public static String inviteMsg = "";
	public static String invitePitch = "";
	public static String inviteAchievement = "";

	public static String calendarTitle = "";
	public static String calendarImg = "";
	public static String calendarPitch = "";
	public static String calendarGiftName = "";
	public static String calendarGiftImg = "";
	public static String calendarBlingImg = "";
	public static String calendarBlingName = "";
	public static String calendarUnlocks = "";
	
	public static SharedPreferences getSettings(){
		return mSettings;
	}

	/**
	 * Starts a session by storing the preferences and device id and emptying the per-session cache
	 * and viewed/played sets. Every other static field, including the request list, the cookie
	 * store and the cached item arrays, keeps its current value.
	 */
	public static void setup(SharedPreferences settings, String deviceId
                             ) {
		mSettings = settings;
		mDeviceId = deviceId;
		dataCache.clear();
		photosViewed.clear();
		blastsViewed.clear();
		profilesViewed.clear();
	    holidayGamePlayed.clear();
	    personalBonus.clear();
	}

	public static void setSettings(SharedPreferences settings){
		mSettings = settings;
	}

	public static String getDeviceId(){
		return mDeviceId;
	}

	public static void setDeviceId(String deviceId){
		mDeviceId = deviceId;
	}

	/**
	 * Returns the value stored by setRegId, or an empty string if it has never been called.
	 */
	public static String getRegd(){
		return mRegId;
	}

	/**
	 * The tracking call runs on its own thread so the caller never waits on the network. Any
	 * exception it throws is swallowed, and the token is stored whether or not tracking succeeds.
	 */
	public static void setRegId(final String regId){
		// regId must be final because the anonymous Thread subclass captures it.
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					Requests.track("Registration Token Server - " + regId);
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		// This assignment does not wait for the thread, so getRegd can return the new token before
		// the tracking request has been sent.
		mRegId = regId;
	}
	
	public static String getOnlineFriendsCount(){
		return onlineFriendsCount;
	}
	
	public static void setOnlineFriendsCount(String count){
		onlineFriendsCount = count;
	}
	
	public static String getRecipientId(){
		return mRecipientId;
	}

	public static void setRecipientId(String recipientId){
		mRecipientId = recipientId;
	}	

	public static String getAppLinkUserId(){
		return mAppLinkUserId;
	}

	/**
	 * The parameter name does not change meaning; each of these setters simply stores the given
	 * string.
	 */
	public static void setAppLinkUserId(String connectId){
		mAppLinkUserId = connectId;
	}	

	public static String getAppLinkAlbumId(){
		return mAppLinkAlbumId;
	}

	public static void setAppLinkAlbumId(String connectId){
		mAppLinkAlbumId = connectId;
	}	

	public static String getAppLinkPhotoId(){
		return mAppLinkPhotoId;
	}

	public static void setAppLinkPhotoId(String connectId){
		mAppLinkPhotoId = connectId;
	}	

	public static String getAppLinkMessageId(){
		return mAppLinkMessageId;
	}

	public static void setAppLinkMessageId(String connectId){
		mAppLinkMessageId = connectId;
	}	

	public static String getAppLinkLevel(){
		return mAppLinkLevel;
	}

	public static void setAppLinkLevel(String connectId){
		mAppLinkLevel = connectId;
	}	

	/**
	 * Returns null until setMainActivity has been called.
	 */
	public static MainActivity getMainActivity(){
		return mainActivity;
	}

	public static void setMainActivity(MainActivity connectId){
		mainActivity = connectId;
	}	

	public static WebFeatureItem getWebFeatureItem(){
		return webFeatureItem;
	}

	public static void setWebFeatureItem(WebFeatureItem item){
		webFeatureItem = item;
	}	

	public static HashMap<String, FeaturedHomeItem[]> getFeaturedItems(){
		return mFeaturedItems;
	}

	public static void setFeaturedItems(HashMap<String, FeaturedHomeItem[]> items){
		mFeaturedItems = items;
	}	

	public static HashMap<String, String> getInAppList(){
		return inAppList;
	}

	/**
	 * Replaces the map rather than merging into it; callers holding the old map no longer see
	 * updates.
	 */
	public static void setInAppList(HashMap<String, String> list){
		inAppList = list;
	}	

	public static InAppItem[] getInAppItems(){
		return mInAppItems;
	}

	public static void setInAppItems(InAppItem[] list){
		mInAppItems = list;
	}	

	public static CouponItem[] getCouponItems(){
		return mCouponItems;
	}

	public static void setCouponItems(CouponItem[] list){
		mCouponItems = list;
	}	

	public static String getAppliedCoupon(){
		return mAppliedCoupon;
	}

	public static void setAppliedCoupon(String coupon){
		mAppliedCoupon = coupon;
	}
	
	/**
	 * Defaults to 0 until set.
	 */
	public static int getBlingDefaultTab(){
		return mBlingDefaultTab;
	}

	public static void setBlingDefaultTab(int tab){
		mBlingDefaultTab = tab;
	}
	
	/**
	 * Defaults to 0 until set.
	 */
	public static int getPhotosToUploadCount(){
		return mPhotosToUpload;
	}
	
	public static void setPhotosToUploadCount(int count){
		mPhotosToUpload = count;
	}

	public static ClipData getClipData(){
		return mClipData;
	}
	
	public static void setClipData(ClipData clip){
		mClipData = clip;
	}
	
	public static Bitmap[] getUserPhotos(){
		return mUserPhotos;
	}
	
	public static void setUserPhotos(Bitmap[] bd){
		mUserPhotos = bd;
	}
	
	public static HashMap<String, ProposalItem[]> getProposals(){
		return Server.proposals;
	}

	public static void setProposals(HashMap<String, ProposalItem[]> p){
		Server.proposals = p;
	}
	
	public static HashMap<String, HappyHourItem[]> getHappyHourItems(){
		return happyHourItems;
	}

	public static void setHappyHourItems(HashMap<String, HappyHourItem[]> p){
		happyHourItems = p;
	}
	
	public static String[] getHappyHourTitles(){
		return happyHourTitles;
	}

	public static void setHappyHourTitles(String[] s){
		happyHourTitles = s;
	}
	
	public static HappyHourSign[] getHappyHourSign(){
		return happyHourSign;
	}

	public static void setHappyHourSign(HappyHourSign[] s){
		happyHourSign = s;
	}	

	public static String[] getHappyHourPitch(){
		return happyHourPitch;
	}

	public static void setHappyHourPitch(String[] s){
		happyHourPitch = s;
	}

	public static String getHappyHourCost(){
		return happyHourCost;
	}

	public static void setHappyHourCost(String s){
		happyHourCost = s;
	}

	public static String getReferrerUrl(){
		return referrerUrl;
	}

	public static void setReferrerUrl(String s){
		referrerUrl = s;
	}

	public static String getHappyHourMax(){
		return happyHourMax;
	}

	public static void setHappyHourMax(String s){
		happyHourMax = s;
	}

	public static String getHappyHourNextStart(){
		return happyHourNextStart;
	}

	public static void setHappyHourNextStart(String s){
		happyHourNextStart = s;
	}

	public static String getHappyHourPreviousStart(){
		return happyHourPreviousStart;
	}

	public static void setHappyHourPreviousStart(String s){
		happyHourPreviousStart = s;
	}

	public static String getHappyHourCreditsCost(){
		return happyHourCreditsCost;
	}

	public static void setHappyHourCreditsCost(String s){
		happyHourCreditsCost = s;
	}

	public static String getHappyHourPurchaseType(){
		return happyHourPurchaseType;
	}

	public static void setHappyHourPurchaseType(String s){
		happyHourPurchaseType = s;
	}

	public static String getHappyHourInstr(){
		return happyHourInstr;
	}

	public static void setHappyHourInstr(String s){
		happyHourInstr = s;
	}
	
	public static String getRecentScreen(){
		return recentScreen;
	}

	public static void setRecentScreen(String s){
		recentScreen = s;
	}

	public static String getHappyHourMessageSet(){
		return happyHourMessageSet;
	}

	public static void setHappyHourMessageSet(String s){
		happyHourMessageSet = s;
	}

	public static String getHappyHourBooked(){
		return happyHourBooked;
	}

	public static void setHappyHourBooked(String s){
		happyHourBooked = s;
	}

	public static String getHappyHourRaffleSize(){
		return happyHourRaffleSize;
	}

	public static void setHappyHourRaffleSize(String s){
		happyHourRaffleSize = s;
	}

	public static String getHappyHourRaffleSizeUser(){
		return happyHourRaffleSizeUser;
	}

	public static void setHappyHourRaffleSizeUser(String s){
		happyHourRaffleSizeUser = s;
	}

	public static HappyHourItem getCurrentHappyHour(){
		return currentHappyHour;
	}

	public static void setCurrentHappyHour(HappyHourItem s){
		currentHappyHour = s;
	}
	
	public static SpotlightItem getSpotlight(){
		return spotlight;
	}

	public static void setSpotlight(SpotlightItem item){
		spotlight = item;
	}

	public static VdayCardsItem[] getVdayCards(){
		return vdayCards;
	}

	public static void setVdayCards(VdayCardsItem[] cards){
		vdayCards = cards;
	}

	public static VdayGiftsItem[] getVdayGifts(){
		return vdayGifts;
	}

	public static void setVdayGifts(VdayGiftsItem[] gifts){
		vdayGifts = gifts;
	}
	
	/**
	 * The getters use a lowercase "txt" while the setters use "Txt"; each pair refers to the same
	 * field.
	 */
	public static String getVdaytxt1(){
		return vdayTxt1;
	}

	public static void setVdayTxt1(String s){
		vdayTxt1 = s;
	}
	
	public static String getVdaytxt2(){
		return vdayTxt2;
	}

	public static void setVdayTxt2(String s){
		vdayTxt2 = s;
	}
	
	public static String getVdaytxt3(){
		return vdayTxt3;
	}

	public static void setVdayTxt3(String s){
		vdayTxt3 = s;
	}
	
	public static String getVdaytxt4(){
		return vdayTxt4;
	}

	public static void setVdayTxt4(String s){
		vdayTxt4 = s;
	}

	public static UserProfile.Buzz getBuzz(){
		return mBuzz;
	}

	public static void setBuzz(UserProfile.Buzz buzz){
		mBuzz = buzz;
	}
	
	public static OwnedMembersItem[] getCrushes(){
		return mCrushes;
	}

	public static void setCrushes(OwnedMembersItem[] crushes){
		mCrushes = crushes;
	}
	
	public static String getCrushMsg(){
		return mCrushMsg;
	}

	public static void setCrushMsg(String crushMsg){
		mCrushMsg = crushMsg;
	}
	
	public static BlockedUserItem[] getBlockedUserItems(){
		return mBlockedUserItems;
	}

	public static void setBlockedUserItems(BlockedUserItem[] items){
		mBlockedUserItems = items;
	}
	
	public static CalendarItem[] getCalendarItems(){
		return calendarItems;
	}

	public static void setCalendarItems(CalendarItem[] items){
		calendarItems = items;
	}

	public static CalendarUnlockItem[] getCalendarUnlockItems(){
		return calendarUnlockItems;
	}

	public static void setCalendarUnlockItems(CalendarUnlockItem[] items){
		calendarUnlockItems = items;
	}
	
	public static AlertItem[] getLikeBackItems(){
		return mLikeBackItems;
	}

	public static void setLikeBackItems(AlertItem[] items){
		mLikeBackItems = items;
	}
	
	public static AlertItem[] getRateBackItems(){
		return mRateBackItems;
	}

	public static void setRateBackItems(AlertItem[] items){
		mRateBackItems = items;
	}

	public static AlertItem[] getAlertItems(){
		return mAlertItems;
	}

	public static void setAlertItems(AlertItem[] items){
		mAlertItems = items;
	}
	
	public static BlogsItem[] getBlogItems(){
		return mBlogItems;
	}

	public static void setBlogItems(BlogsItem[] items){
		mBlogItems = items;
	}

	public static MumsItem getMum(){
		return mMum;
	}

	public static void setMum(MumsItem item){
		mMum = item;
	}

	public static MumsItem[] getMumItems(){
		return mMumItems;
	}

	public static void setMumItems(MumsItem[] items){
		mMumItems = items;
	}

	public static MumVotesItem[] getMumVoteItems(){
		return mMumVoteItems;
	}

	public static void setMumVoteItems(MumVotesItem[] items){
		mMumVoteItems = items;
	}

	public static String getMumBody(){
		return mMumBody;
	}

	public static void setMumBody(String body){
		mMumBody = body;
	}

	/**
	 * Pairs with setMumVote; the two names differ but refer to the same flag.
	 */
	public static boolean canMumVote(){
		return mMumCanVote;
	}

	public static void setMumVote(boolean bool){
		mMumCanVote = bool;
	}

	public static PostingsItem[] getBlogPostingItems(){
		return mBlogPostingItems;
	}

	public static void setBlogPostingItems(PostingsItem[] items){
		mBlogPostingItems = items;
	}

	public static String getBlogPost(){
		return mBlogPost;
	}

	public static void setBlogPost(String blogPost){
		mBlogPost = blogPost;
	}

	public static LeaderboardsItem[] getLeaderboardItems(){
		return mLeaderboardItems;
	}

	public static void setLeaderboardItems(LeaderboardsItem[] items){
		mLeaderboardItems = items;
	}

	public static ReinviteItem[] getReinviteItems(){
		return mReinviteItems;
	}

	public static void setReinviteItems(ReinviteItem[] array){
		mReinviteItems = array;
	}

	public static RecentAchieversItem[] getRecentAchieversItems(){
		return mRecentAchieversItems;
	}

	public static void setRecentAchieversItems(RecentAchieversItem[] items){
		mRecentAchieversItems = items;
	}

	public static FamilyBonusItem[] getFamilyBonusItems(){
		return mFamilyBonusItems;
	}

	public static void setFamilyBonusItems(FamilyBonusItem[] items){
		mFamilyBonusItems = items;
	}

	public static String getFamilyBonusInfo(){
		return mFamilyBonusInfo;
	}

	public static void setFamilyBonusInfo(String info){
		mFamilyBonusInfo = info;
	}

	public static VIPSettingsItem[] getVIPColors(){
		return vipColors;
	}

	public static void setVIPColors(VIPSettingsItem[] colors){
		vipColors = colors;
	}

	public static VIPSettingsItem[] getVIPBuzz(){
		return vipBuzz;
	}

	public static void setVIPBuzz(VIPSettingsItem[] buzz){
		vipBuzz = buzz;
	}

	public static VIPSettingsItem[] getVIPBadges(){
		return vipBadges;
	}

	public static void setVIPBadges(VIPSettingsItem[] badges){
		vipBadges = badges;
	}

	/**
	 * These fields have no accessors in this class, so nothing here reads or writes them.
	 */
	private static String vipchallengeAchievement;
	private static String vipchallengePoints;

	private static String vipchallengeBlingName;
	private static String vipchallengeBlingImage;



    /**
     * Every getter in this class returns the stored reference itself, so changes a caller makes to
     * the array are visible to all later readers.
     */
    public static VIPSettingsItem[] getVIPBackgrounds() {
        return vipBackgrounds;
    }

    /**
     * Every setter stores the caller's array reference as is, without copying or checking it;
     * passing null clears the stored value.
     */
    public static void setVIPBackgrounds(VIPSettingsItem[] vipBackgrounds) {
        Server.vipBackgrounds = vipBackgrounds;
    }

    /**
     * Null until setLeaderboardListItems is called; no default list is provided.
     */
    public static LeaderboardsListItem[] getLeaderboardListItems() {
        return mLeaderboardListItems;
    }

    public static void setLeaderboardListItems(LeaderboardsListItem[] leaderboardListItems) {
        Server.mLeaderboardListItems = leaderboardListItems;
    }

    /**
     * Returns mLeaderboardDefaultItem, or null if no default has been set.
     */
    public static LeaderboardsListItem getLeaderboardToOpen() {
        return mLeaderboardDefaultItem;
    }

    public static void setLeaderboardDefaultItem(LeaderboardsListItem leaderboardDefaultItem) {
        Server.mLeaderboardDefaultItem = leaderboardDefaultItem;
    }

    public static AlertFilterItem[] getAlertFilterItems() {
        return mAlertFilterItems;
    }

    public static void setAlertFilterItems(AlertFilterItem[] alertFilterItems) {
        Server.mAlertFilterItems = alertFilterItems;
    }

    public static AchievementFilterItem[] getAchievementFilterItems() {
        return mAchievementFilterItems;
    }

    public static void setAchievementFilterItems(AchievementFilterItem[] achievementFilterItems) {
        Server.mAchievementFilterItems = achievementFilterItems;
    }

    /**
     * Reads isBlingShownOnPN, which is false until setBlingTabOnPN is called.
     */
    public static boolean getBlingTabOnPN() {
        return isBlingShownOnPN;
    }

    public static void setBlingTabOnPN(boolean isBlingShown) {
        isBlingShownOnPN = isBlingShown;
    }

    /**
     * mLEAchievement is a single String and separate from the mLEAchievements array; setting one
     * does not change the other.
     */
    public static String getLEAchievement() {
        return mLEAchievement;
    }

    public static void setLEAchievement(String leAchv) {
        mLEAchievement = leAchv;
    }

    public static LEAchievement[] getLEAchievements() {
        return mLEAchievements;
    }

    public static void setLEAchievements(LEAchievement[] leaderboardAchievements) {
        Server.mLEAchievements = leaderboardAchievements;
    }

    public static SendBlingItem[] getUserBling() {
        return mUserBling;
    }

    public static void setUserBling(SendBlingItem[] userBling) {
        Server.mUserBling = userBling;
    }

    public static LeaderboardRankItem[] getLBRankings() {
        return mLBRankings;
    }

    public static void setLBRankings(LeaderboardRankItem[] lbRankings) {
        Server.mLBRankings = lbRankings;
    }

    public static ResetLikesRatesItem[] getResetLikesRates() {
        return mResetLikesRates;
    }

    public static void setResetLikesRates(ResetLikesRatesItem[] resetLikesRates) {
        Server.mResetLikesRates = resetLikesRates;
    }

    public static BlingShopItems[] getBlingShopItems() {
        return mBlingShopItems;
    }

    public static void setBlingShopItems(BlingShopItems[] blingShopItems) {
        Server.mBlingShopItems = blingShopItems;
    }

    public static GiftShopItems[] getGiftShopItems() {
        return mGiftShopItems;
    }

    public static void setGiftShopItems(GiftShopItems[] giftShopItems) {
        Server.mGiftShopItems = giftShopItems;
    }

    public static StatsItem[][] getStatsItems() {
        return statsItems;
    }

    public static void setStatsItems(StatsItem[][] items) {
        statsItems = items;
    }

    public static RankStatsItem getRankStats() {
        return rankStats;
    }

    public static void setRankStats(RankStatsItem rankStatsItem) {
        rankStats = rankStatsItem;
    }

    public static AchievementStatsItem getAchStats() {
        return achStats;
    }

    /**
     * The setter name differs from the getter getAchStats, but both use the achStats field.
     */
    public static void setAchievementStatsItem(AchievementStatsItem aci) {
        achStats = aci;
    }

    public static AlbumItem[] getAlbumItems() {
        return mAlbumItems;
    }

    public static void setAlbumItems(AlbumItem[] albumItems) {
        Server.mAlbumItems = albumItems;
    }

    public static SecretAdmirerItem[] getSecretAdmirerMatches() {
        return mSecretAdmirerMatches;
    }

    public static void setSecretAdmirerMatches(SecretAdmirerItem[] itemsMatches) {
        mSecretAdmirerMatches = itemsMatches;
    }

    public static SecretAdmirerItem[] getSecretAdmirers() {
        return mSecretAdmirers;
    }

    public static void setSecretAdmirers(SecretAdmirerItem[] itemsAdmirers) {
        mSecretAdmirers = itemsAdmirers;
    }

    public static SecretAdmirerItem[] getSecretAdmirerPeople() {
        return mSecretAdmirerPeople;
    }

    public static void setSecretAdmirerPeople(SecretAdmirerItem[] itemsPeople) {
        mSecretAdmirerPeople = itemsPeople;
    }

    public static SecretAdmirerItem[] getSecretAdmirerGuess() {
        return mSecretAdmirerGuess;
    }

    public static void setSecretAdmirerGuess(SecretAdmirerItem[] itemsGuess) {
        mSecretAdmirerGuess = itemsGuess;
    }

    public static RecentPhotoItem[] getRecentPhotoItems() {
        return mRecentPhotoItems;
    }

    public static void setRecentPhotoItems(RecentPhotoItem[] recentPhotoItems) {
        Server.mRecentPhotoItems = recentPhotoItems;
    }

    public static PhotoItem[] getPhotoItems() {
        return mPhotoItems;
    }

    public static void setPhotoItems(PhotoItem[] photoItems) {
        Server.mPhotoItems = photoItems;
    }

    public static RecipientItem[] getRecipientItems() {
        return mRecipientItems;
    }

    public static void setRecipientItems(RecipientItem[] recipientItems) {
        Server.mRecipientItems = recipientItems;
    }

    public static BlingIcons[] getBlingIcons() {
        return blingIcons;
    }

    /**
     * Replacing the icons also resets blingIconsStartTime; to change the array without resetting
     * that clock, assign the public blingIcons field directly.
     */
    public static void setBlingIcons(BlingIcons[] bi) {
        // The timestamp is taken before the array is stored, so blingIconsStartTime always marks
        // the moment of the latest set call, including when bi is null. Code that ages or expires
        // the icons reads this field rather than anything inside the array.
        Server.blingIconsStartTime = System.currentTimeMillis();
        Server.blingIcons = bi;
    }

    public static PokesListItem[] getPokesList() {
        return pokeslist;
    }

    public static void setPokesList(PokesListItem[] pl) {
        pokeslist = pl;
    }

    public static ActiveBlingListItem[] getActiveBlingList() {
        return activeBlinglist;
    }

    public static void setActiveBlingList(ActiveBlingListItem[] abl) {
        activeBlinglist = abl;
    }

    public static FriendItem[] getFriendItems() {
        return mFriendItems;
    }

    public static void setFriendItems(FriendItem[] friendItems) {
        Server.mFriendItems = friendItems;
    }

    public static MemberItem[] getMemberItems() {
        return mMemberItems;
    }

    public static void setMemberItems(MemberItem[] memberItems) {
        Server.mMemberItems = memberItems;
    }

    public static FriendRequestItem[] getFriendRequestItems(){
        return mFriendRequestItems;
    }

    public static void setFriendRequestItems(FriendRequestItem[] friendRequestItems){
        Server.mFriendRequestItems = friendRequestItems;
    }

    public static PokeItem[] getPokeItems(){
        return mPokeItems;
    }

    public static void setPokeItems(PokeItem[] pokeItems){
        Server.mPokeItems = pokeItems;
    }

    public static BlastLevelItem[] getBlastLevelItems(){
        return mBlastLevelItems;
    }

    public static void setBlastLevelItems(BlastLevelItem[] blastLevelItems){
        Server.mBlastLevelItems = blastLevelItems;
    }

    public static GiftBlastItem[] getGiftBlastItems(){
        return mGiftBlastItems;
    }

    public static void setGiftBlastItems(GiftBlastItem[] giftBlastItems){
        Server.mGiftBlastItems = giftBlastItems;
    }

    /**
     * May return null if setGiftBlastsCount was given null, even though the initial value is "0".
     */
    public static String getGiftBlastsCount() {
        return giftBlastsCount;
    }

    public static void setGiftBlastsCount(String giftBlastCount) {
        giftBlastsCount = giftBlastCount;
    }

    public static InviteFriendsItem[] getInviteFriendsItems(){
        return mInviteFriendsItems;
    }

    public static void setInviteFriendsItems(InviteFriendsItem[] inviteFriendsItems){
        Server.mInviteFriendsItems = inviteFriendsItems;
    }

    public static BlastBgItem[] getBlastBgItems(){
        return mBlastBgItems;
    }

    public static void setBlastBgItems(BlastBgItem[] blastBgItems){
        Server.mBlastBgItems = blastBgItems;
    }

    public static String getBlindBoxItemId() {
        return blindBoxItemId;
    }

    public static void setBlindBoxItemId(String item_id) {
        blindBoxItemId = item_id;
    }

    public static String getBlindBoxItemImg() {
        return blindBoxItemImg;
    }

    public static void setBlindBoxItemImg(String item_img) {
        blindBoxItemImg = item_img;
    }

    public static String getBlindBoxItemName() {
        return blindBoxItemName;
    }

    public static void setBlindBoxItemName(String item_name) {
        blindBoxItemName = item_name;
    }

    public static String getBlindBoxItemCredits() {
        return blindBoxItemCredits;
    }

    public static void setBlindBoxItemCredits(String item_credits) {
        blindBoxItemCredits = item_credits;
    }

    public static String getBlindBoxMessage() {
        return blindBoxMessage;
    }

    public static void setBlindBoxMessage(String blindBoxMsg) {
        blindBoxMessage = blindBoxMsg;
    }

    public static String getPayGiftId() {
        return payGiftId;
    }

    public static void setPayGiftId(String _payGiftId) {
        payGiftId = _payGiftId;
    }


    /**
     * Reads the public isBlindBox field; the method and the field share a name, which Java allows.
     */
    public static boolean isBlindBox() {
        return isBlindBox;
    }

    public static void setIsBlindBox(boolean blindBox) {
        isBlindBox = blindBox;
    }

    public static boolean isBoosted() {
        return isBoosted;
    }

    public static void setIsBoosted(boolean _isBoosted) {
        isBoosted = _isBoosted;
    }

    public static String getVIPStatus() {
        return mVIPStatus;
    }

    public static void setVIPStatus(String vipStatus) {
        mVIPStatus = vipStatus;
    }

    public static String getVipPlusUrl() {
        return vipPlusUrl;
    }

    public static void setVipPlusUrl(String url) {
        vipPlusUrl = url;
    }

    public static String getVipPlusCost() {
        return vipPlusCost;
    }

    public static void setVipPlusCost(String cost) {
        vipPlusCost = cost;
    }

    public static String getVipStdBenefits() {
        return vipStdBenefits;
    }

    public static void setVipStdBenefits(String benefits) {
        vipStdBenefits = benefits;
    }

    public static String getVipPlusBenefits() {
        return vipPlusBenefits;
    }

    public static void setVipPlusBenefits(String benefits) {
        vipPlusBenefits = benefits;
    }

    public static String getVIPExpireDate() {
        return mVIPExpireDate;
    }

    public static void setVIPExpireDate(String vipExpireDate) {
        mVIPExpireDate = vipExpireDate;
    }

    public static SendBlingItem[] getSendBlingItems(){
        return mSendBlingItems;
    }

    public static void setSendBlingItems(SendBlingItem[] sendBlingItems){
        Server.mSendBlingItems = sendBlingItems;
    }

    public static SendDrinksItem[] getSendDrinksItems(){
        return mSendDrinksItems;
    }

    public static void setSendDrinksItems(SendDrinksItem[] sendDrinksItems){
        Server.mSendDrinksItems = sendDrinksItems;
    }

    public static VIPPackageItem[] getVIPPackageItems(){
        return mVIPPackageItems;
    }

    public static void setVIPPackageItems(VIPPackageItem[] VIPPackageItems){
        Server.mVIPPackageItems = VIPPackageItems;
    }

    public static String[] getVIPBenefits(){
        return mVIPBenefits;
    }

    public static void setVIPBenefits(String[] VIPBenefits){
        Server.mVIPBenefits = VIPBenefits;
    }

    public static String[] getGroupTitles() {
        return mGroupTitles;
    }

    public static void setGroupTitles(String[] groupTitles) {
        mGroupTitles = groupTitles;
    }

    /**
     * Uses the field mBlingItems; the accessor names add "My".
     */
    public static MyBlingItem[] getMyBlingItems() {
        return mBlingItems;
    }

    public static void setMyBlingItems(MyBlingItem[] blingItems) {
        mBlingItems = blingItems;
    }

    public static LevelupItem[] getLevelupItems() {
        return mLevelupItems;
    }

    public static void setLevelupItems(LevelupItem[] levelupItems) {
        mLevelupItems = levelupItems;
    }

    /**
     * Uses the field mLevelupRewardItems even though the accessor names say LevelupRewards.
     */
    public static LevelupRewardItem[] getLevelupRewards() {
        return mLevelupRewardItems;
    }

    public static void setLevelupRewards(LevelupRewardItem[] levelupReward) {
        mLevelupRewardItems = levelupReward;
    }

    public static RecentLevelupItem[] getRecentLevelups() {
        return mRecentLevelups;
    }

    public static void setRecentLevelups(RecentLevelupItem[] recentLevelups) {
        mRecentLevelups = recentLevelups;
    }

    /**
     * Paired with setChangeLogItems; the two names differ but both use mChangeLogItems.
     */
    public static ChangeLogItem[] getChangeLog() {
        return mChangeLogItems;
    }

    public static void setChangeLogItems(ChangeLogItem[] changeLogItems) {
        mChangeLogItems = changeLogItems;
    }

    public static LevelupInstrItem[] getLevelupInstrItems() {
        return mLevelupInstrItems;
    }

    public static void setLevelupInstrItems(LevelupInstrItem[] levelupInstrItems) {
        mLevelupInstrItems = levelupInstrItems;
    }

    public static AchievementStats getAchievementStats() {
        return mAchievementStats;
    }

    public static void setAchievementStats(AchievementStats achievementStats) {
        mAchievementStats = achievementStats;
    }

    public static BoostPrizeItem[] getBoostPrizeItems(){
        return mBoostPrizeItems;
    }

    public static void setBoostPrizeItems(BoostPrizeItem[] boostPrizeItems){
        Server.mBoostPrizeItems = boostPrizeItems;
    }

    public static BoostCostItem[] getBoostCostItems(){
        return mBoostCostItems;
    }

    public static void setBoostCostItems(BoostCostItem[] boostCostItems){
        Server.mBoostCostItems = boostCostItems;
    }

    public static String getBoostText() {
        return mBoostText;
    }

    public static void setBoostText(String boostText) {
        mBoostText = boostText;
    }

    public static String getBoostTime() {
        return mBoostTime;
    }

    public static void setBoostTime(String boostTime) {
        mBoostTime = boostTime;
    }

    /**
     * Paired with setWeeklyChallenges; both use mChallenges.
     */
    public static WeeklyChallengeItem[] getChallenges(){
        return mChallenges;
    }

    public static void setWeeklyChallenges(WeeklyChallengeItem[] challenges){
        Server.mChallenges = challenges;
    }

    /**
     * Paired with setWeeklyChallengeRewards; both use mChallengeRewards.
     */
    public static WeeklyChallengeItem getChallengeRewards(){
        return mChallengeRewards;
    }

    public static void setWeeklyChallengeRewards(WeeklyChallengeItem challengeRewards){
        Server.mChallengeRewards = challengeRewards;
    }

    /**
     * Paired with setVIPWeeklyChallengeRewards; both use mVIPChallengeRewards.
     */
    public static WeeklyChallengeItem[] getVIPChallengeRewards(){
        return mVIPChallengeRewards;
    }

    public static void setVIPWeeklyChallengeRewards(WeeklyChallengeItem[] challengeRewards){
        Server.mVIPChallengeRewards = challengeRewards;
    }

    /**
     * Uses the field mShouts, which is also reached only through these two methods.
     */
    public static ShoutboxItem[] getShoutboxItems() {
        return mShouts;
    }

    public static void setShoutboxItems(ShoutboxItem[] shouts) {
        Server.mShouts = shouts;
    }

    /**
     * Returns mOnlineUsers, which is written by setOnlineUsersItem despite the different name.
     */
    public static OnlineBuddiesItem[] getOnlineBuddies() {
        return mOnlineUsers;
    }

    /**
     * Stores the whole array in mOnlineUsers, even though the method name is singular.
     */
    public static void setOnlineUsersItem(OnlineBuddiesItem[] oBItems) {
        Server.mOnlineUsers = oBItems;
    }

	/**
	 * Arrays are returned and stored by reference, here and in every other array accessor.
	 * Changing an element through a returned array changes what later callers see.
	 */
	public static AchievementsItem[] getAchievementItems() {
		return mAchievementItems;
	}

	public static void setAchievementItems(AchievementsItem[] achievementItems) {
		mAchievementItems = achievementItems;
	}	

	public static AchievementUserSummary getAchievementUserSummary() {
		return mAchievementUserSummary;
	}

	public static void setAchievementUserSummary(AchievementUserSummary achievementUserSummary) {
		mAchievementUserSummary = achievementUserSummary;
	}

	public static MessageItem[] getMessageItems() {
		return mMessageItems;
	}

	public static void setMessageItems(MessageItem[] messageItems) {
		mMessageItems = messageItems;
	}

	/**
	 * Week and challenge fields have getters but no setter in this class, so they keep their
	 * default of null unless assigned elsewhere.
	 */
	public static String getWeekStart() {
		return weekStart;
	}

	public static String getWeekEnd() {
		return weekEnd;
	}

	public static String getChallengePoints() {
		return challengePoints;
	}

	public static String getChallengeAchievement() {
		return challengeAchievement;
	}

	public static String getChallengeBlingName() {
		return challengeBlingName;
	}

	public static String getChallengeBlingImage() {
		return challengeBlingImage;
	}

	public static String getVIPChallengePoints() {
		return vipchallengePoints;
	}

	public static String getVIPChallengeAchievement() {
		return vipchallengeAchievement;
	}

	public static String getVIPChallengeBlingName() {
		return vipchallengeBlingName;
	}

	public static String getVIPChallengeBlingImage() {
		return vipchallengeBlingImage;
	}	

	public static ReferralDash getReferralDash() {
		return referralDash;
	}

	public static void setReferralDash(ReferralDash dash) {
		referralDash = dash;
	}

	public static ReferredFriendsItem[] getReferredFriends() {
		return referredFriends;
	}

	public static void setReferredFriends(ReferredFriendsItem[] referredFriendsItems) {
		referredFriends = referredFriendsItems;
	}	

	public static PendingInvitesItem[] getPendingInvites() {
		return pendingInvites;
	}

	public static void setPendingInvites(PendingInvitesItem[] pendingInvitesItems) {
		pendingInvites = pendingInvitesItems;
	}

	public static DetailMessageItem getDetailMessageItem() {
		return mDetailMessage;
	}

	public static void setDetailMessageItem(DetailMessageItem detailedMessageItem) {
		Server.mDetailMessage = detailedMessageItem;
	}	

	public static String getDetailMessageBody() {
		return detailedMessageBody;
	}

	public static void setDetailMessageBody(String detailedMessageBody) {
		Server.detailedMessageBody = detailedMessageBody;
	}

	public static String getReplyMessageBody() {
		return replyMessageBody;
	}

	public static void setReplyMessageBody(String replyMessageBody) {
		Server.replyMessageBody = replyMessageBody;
	}	

	public static Questions[] getProfileSettings() {
		return profileSettings;
	}

	public static void setProfileSettings(Questions[] profileSettings) {
		Server.profileSettings = profileSettings;
	}

	public static BlindBoxItems[] getBlindBoxItems() {
		return blindBoxes; 
	}

	public static void setBlindBoxItems(BlindBoxItems[] blindBoxes) {
		Server.blindBoxes = blindBoxes;
	}

	public static UserDataCounts getUserDataCounts() {
		return Server.counts;
	}

	public static void setUserDataCounts(UserDataCounts counts) {
		Server.counts = counts;
	}

	public static SecretAdmirerCounts getSecretAdmirerCounts() {
		return Server.secretAdmirerCounts;
	}

	public static void setSecretAdmirerCounts(SecretAdmirerCounts counts) {
		Server.secretAdmirerCounts = counts;
	}

	public static BlingCounts getBlingCounts() {
		return Server.blingcount;
	}

	public static void setBlingCounts(BlingCounts counts) {
		Server.blingcount = counts;
	}

	public static GiftCounts[] getGiftCounts() {
		return giftCounts; 
	}

	public static void setGiftCounts(GiftCounts[] giftCounts) {
		Server.giftCounts = giftCounts;
	}


	public static MyDrinksItem[] getMyDrinkItems() {
		return gifts; 
	}

	public static void setMyDrinkItems(MyDrinksItem[] gifts) {
		Server.gifts = gifts;
	}

	public static String getReplyRCID() {
		return replyrcid;
	}

	public static void setReplyRCID(String id){
		Server.replyrcid = id;
	}	

	public static String getRates()
	{
		return rates;

	}

	public static void setRates(String rate){
		Server.rates = rate;
	}

	public static String getPwdChanged()
	{
		return mPwdChange;
	}

	/**
	 * The value is a String, not a boolean. Its meaning depends on how callers set and compare it.
	 */
	public static void setPwdChanged(String flag)
	{
		mPwdChange = flag;
	}

	/**
	 * Defaults to false until set.
	 */
	public static void setEmailChanged(boolean flag)
	{
		mEmailChange = flag;
	}

	public static boolean isEmailChanged()
	{
		return mEmailChange;
	}


	public static String getPwdRecovered()
	{
		return mPwdRecovered;
	}

	public static void setPwdRecovered(String message)
	{
		mPwdRecovered = message;
	}

	public static String getLikes(){
		return likes;
	}

	public static void setLikes(String likeCount){
		likes = likeCount;
	}

	public static String getNoticeMessage() {
		return noticeMsg;
	}

	public static void setNoticeMessage(String msg) {
		noticeMsg = msg;		
	}

	public static String getCrush() {
		return crush;
	}

	public static void setCrush(String crush) {
		Server.crush = crush;
	}

	public static RoundItem[] getRoundItems() {
		return mRoundItems;
	}

	public static void setRoundItems(RoundItem[] roundItems) {
		mRoundItems = roundItems;
	}

	public static RoundRecipientItem[] getRoundRecipientItems() {
		return mRoundRecipientItems;
	}

	public static void setRoundRecipientItems(RoundRecipientItem[] roundRecipientItems) {
		mRoundRecipientItems = roundRecipientItems;
	}

	public static String getBuyRoundsText() {
		return buyRoundsText; 
	}

	public static void setBuyRoundsText(String text) {
		buyRoundsText = text;
	}

	/**
	 * Defaults to false until setCanBuyRounds() is called.
	 */
	public static boolean canBuyRounds() {
		return buyRounds;
	}

	public static void setCanBuyRounds(boolean flag) {
		buyRounds = flag;
	}

	public static String getPhotoRating() {
		return photoRating;
	}

	public static void setPhotoRating(String rating) {
		Server.photoRating = rating;
	}

	public static String getPhotoRatingCount() {
		return photoRatingCount;
	}

	public static void setPhotoRatingCount(String count) {
		Server.photoRatingCount = count;
	}

	public static String getPhotoRatingPoints() {
		return photoRatingPoints;
	}

	public static void setPhotoRatingPoints(String points) {
		Server.photoRatingPoints = points;
	}

	public static String getPhotoLikingCount() {
		return photoLikingCount;
	}

	public static void setPhotoLikingCount(String count) {
		Server.photoLikingCount = count;
	}

	public static String getPhotoLikingPoints() {
		return photoLikingPoints;
	}

	public static void setPhotoLikingPoints(String points) {
		Server.photoLikingPoints = points;
	}

	public static String getBlastLikingPoints() {
		return blastLikingPoints;
	}

	public static void setBlastLikingPoints(String points) {
		Server.blastLikingPoints = points;
	}

	public static String getBlingLikingPoints() {
		return blingLikingPoints;
	}

	public static void setBlingLikingPoints(String points) {
		Server.blingLikingPoints = points;
	}

	public static LikeStats getLikesStats(){
		return mLikeStats;
	}

	public static void setLikesStats(LikeStats likeStats){
		mLikeStats = likeStats;
	}

	public static EasterEggItem getEasterEgg() {
		return mEasterEgg;
	}

	public static void setEasterEgg(EasterEggItem egg) {
		mEasterEgg = egg;
	}

	public static AlbumOwner getAlbumOwner(){
		return mAlbumOwner;
	}

	public static void setAlbumOwner(AlbumOwner albumOwner){
		mAlbumOwner = albumOwner;
	}

	public static AlbumInfo getAlbumInfo(){
		return mAlbumInfo;
	}

	public static void setAlbumInfo(AlbumInfo albumInfo){
		mAlbumInfo = albumInfo;
	}

	public static PhotoItem getPhotoInfo(){
		return mPhotoInfo;
	}

	public static void setPhotoInfo(PhotoItem photoInfo){
		mPhotoInfo = photoInfo;
	}

	public static CommentItem[] getCommentItems(){
		return mCommentItems;
	}

	public static void setCommentItems(CommentItem[] items){
		mCommentItems = items;
	}

	public static LotteryItem[] getLotteries(){
		return mLotteries;
	}

	public static void setLotteries(LotteryItem[] items){
		mLotteries = items;
	}

	public static WinnerItem[] getLotteryWinners(){
		return mLotteryWinners;
	}
	public static void setLotteryWinners(WinnerItem[] items){
		mLotteryWinners = items;
	}

	public static AbilitiesLogItem[] getAbilitiesLog() {
		return mAbilitiesLogItems;
	}

	public static void setAbilitiesLog(AbilitiesLogItem[] logItems) {
		mAbilitiesLogItems = logItems;		
	}


	public static OwnedFeedItem[] getOwnedFeed()
	{
		return mOwnedFeed;
	}

	public static void setOwnedFeed(OwnedFeedItem[] feed){
		mOwnedFeed = feed;
	}

	public static String getOwnedStats()
	{
		return ownedStats;
	}

	public static void setOwnedStats(String stats)
	{
		ownedStats = stats;
	}

	public static String getOwnedRules()
	{
		return ownedRules;
	}

	public static void setOwnedRules(String rules)
	{
		ownedRules = rules;
	}

	public static OwnedMembersItem[] getOwnedMembers()
	{
		return mOwnedMembers;
	}

	public static void setOwnedMembers(OwnedMembersItem[] ownedMembers)
	{
		mOwnedMembers=ownedMembers;
	}

	public static OwnedMembersItem getOwner()
	{
		return mOwner;
	}

	public static void setOwner(OwnedMembersItem owner)
	{
		mOwner=owner;
	}

	public static BlastItem[] getBlasts() {
		return mBlastItems;
	}

	public static void setBlastItems(BlastItem[] items) {
		mBlastItems = items;
	}

	public static String getBlastCost()
	{
		return mBlastCost;
	}

	public static void setBlastCost(String cost)
	{
		mBlastCost=cost;
	}

	public static String getBlastPitch()
	{
		return mBlastPitch;
	}

	public static void setBlastPitch(String pitch)
	{
		mBlastPitch=pitch;
	}

	public static String getBlastDailyBonus()
	{
		return mBlastDailyBonus;
	}

	public static void setBlastDailyBonus(String bonus)
	{
		mBlastDailyBonus=bonus;
	}


	public static String getPhotoDailyBonus()
	{
		return mPhotoDailyBonus;
	}

	public static void setPhotoDailyBonus(String bonus)
	{
		mPhotoDailyBonus=bonus;
	}

	public static String getMyBlingDailyBonus()
	{
		return mMyBlingDailyBonus;
	}

	public static void setMyBlingDailyBonus(String bonus)
	{
		mMyBlingDailyBonus=bonus;
	}

	public static String getBlastTime()
	{
		return mBlastTime;
	}

	public static void setBlastTime(String time)
	{
		mBlastTime=time;
	}

	public static void setDonation(String donation){
		mDonation = donation;
	}

	public static String getDonation(){
		return mDonation;
	}

	public static PhotoCommentItem[] getPhotoCommentItems(){
		return mPhotoCommentItems;
	}

	public static void setPhotoCommentItems(PhotoCommentItem[] items){
		mPhotoCommentItems = items;
	}

	public static OnlineNowMoreOptionsItem[] getOnlineNowMoreOptions(){
		return mOnlineNowMoreOptions;
	}

	public static void setOnlineNowMoreOptions(OnlineNowMoreOptionsItem[] items) {
		mOnlineNowMoreOptions = items;		
	}

	public static SearchItem[] getSearchResultItems() {
		return mSearchResultItems;
	}

	public static void setSearchResultItems(SearchItem[] items) {
		mSearchResultItems = items;		
	}

	public static String getSearchCount() {
		return mSearchCount;
	}

	public static void setSearchCount(String searchCount) {
		mSearchCount = searchCount;		
	}

	public static SearchFilter getSearchFilter() {
		return mSearchFilter;
	}

	public static void setSearchFilter(SearchFilter searchFilter) {
		mSearchFilter = searchFilter;		
	}

	public static Bitmap getUserPhoto() {
		return userPhoto;
	}

	/**
	 * Holds a strong reference to the Bitmap for as long as it stays set. Setting it to null drops
	 * this class's reference.
	 */
	public static void setUserPhoto(Bitmap userPhoto) {
		Server.userPhoto = userPhoto;
	}
	
	public static String[] getBonusPoints() {
		return bonusPoints;
	}
	
	public static void setBonusPoints(String[] bonusPoints) {
		Server.bonusPoints = bonusPoints;
	}
	
	public static BonusList[] getBonusList() { 
		return bonusList; 
	}

	public static void setBonusList(BonusList[] bonusList) {
		Server.bonusList = bonusList;
	}
	
	public static DailyBonusList[] getDailyBonusList() { 
		return dailyBonusList; 
	}

	public static void setDailyBonusList(DailyBonusList[] dailyBonusList) {
		Server.dailyBonusList = dailyBonusList;
	}

	public static BootyGifts[] getBootyGifts() { 
		return bootyGifts; 
	}

	public static void setBootyGifts(BootyGifts[] bootyGifts) {
		Server.bootyGifts = bootyGifts;
	}
	
	public static WeeklyBonusItem[] getWeeklyBonus() { 
		return weeklyBonusItems; 
	}

	public static void setWeeklyBonus(WeeklyBonusItem[] weeklyBonusItems) {
		Server.weeklyBonusItems = weeklyBonusItems;
	}
	
	public static String getWeeklyBonusMsg() {
		return weeklyBonusMsg;
	}
	
	public static void setWeeklyBonusMsg(String weeklyBonusMsg) {
		Server.weeklyBonusMsg = weeklyBonusMsg;
	}
	
	public static PersonalBonusItem[] getPersonalBonus() { 
		return personalBonusItems; 
	}

	public static void setPersonalBonus(PersonalBonusItem[] personalBonusItems) {
		Server.personalBonusItems = personalBonusItems;
	}
	
	public static String getPersonalBonusMsg() {
		return personalBonusMsg;
	}
	
	public static void setPersonalBonusMsg(String msg) {
		Server.personalBonusMsg = msg;
	}
	
	public static String getPersonalBonusTitle() {
		return personalBonusTitle;
	}
	
	public static void setPersonalBonusTitle(String title) {
		Server.personalBonusTitle = title;
	}
	
	public static String getPersonalBonusConf() {
		return personalBonusConf;
	}
	
	public static void setPersonalBonusConf(String conf) {
		Server.personalBonusConf = conf;
	}
	
	public static String getBootyMessage() {
		return bootyMessage;
	}
	
	public static void setBootyMessage(String bootyMessage) {
		Server.bootyMessage = bootyMessage;
	}
	
	/**
	 * Open and closed are stored separately, and neither setter changes the other. Both flags can
	 * be true, or both false, at the same time.
	 */
	public static boolean isBootyOpened() {		
		return isBootyOpen; 
	}
	
	public static void setBootyOpened(boolean bootyOpened) {
		isBootyOpen = bootyOpened;
	}
	
	public static boolean isBootyClosed() {
		return isBootyClose; 
	}
	
	public static void setBootyClosed(boolean bootyClosed) {
		isBootyClose = bootyClosed;
	}
	
	public static boolean canReplayBootyGame() {
		return canReplayBooty; 
	}

	public static void setCanReplayBooty(boolean canReplayBooty) {
		Server.canReplayBooty = canReplayBooty;
	}
	
	public static User getUser()
	{
		return user;
	}

	/**
	 * Keeps userId in step with the stored User. Writing userId directly skips this step, so it
	 * can then disagree with getUser().
	 */
	public static void setUser(User usr)
	{
		user=usr;
		// The order matters: user is assigned first, so a null usr throws NullPointerException
		// after user has already become null, leaving userId at whatever it held before. Callers
		// must pass a non-null User.
		userId = user.id;
	}


	/**
	 * Writes four keys ("userId", "userName", "userColor", "userImageUrl") in one editor and
	 * applies them with commit(), which writes synchronously and blocks the calling thread until
	 * the write finishes. Keep all four puts before the single commit so the keys are saved
	 * together. The user argument must not be null.
	 */
	public static void setUserSharedPreferences(User user){
		SharedPreferences.Editor spe = getSettings().edit();
		spe.putString("userId", user.id);
		spe.putString("userName", user.nickname);
		spe.putString("userColor", user.lclass_color);
		spe.putString("userImageUrl", user.profile_image);
		spe.commit();
	}

	/**
	 * Returns the stored map itself, so changes a caller makes to it are visible to every later
	 * caller; returns null until setLinkColors is called.
	 */
	public static HashMap<String, String> getLinkColors(){
		return linkColors;
	}
	
	public static void setLinkColors(HashMap<String, String> linkColors){
		Server.linkColors = linkColors;
	}
	
	
	public static Recipient getRecipient(){
		return recipient;
	}
	
	public static void setRecipient(Recipient recipient){
		Server.recipient = recipient;
	}
		
	public static RecipientItem getSelectedRecipient(){
		return selectedRecipient;
	}
	
	public static void setSelectedRecipient(RecipientItem selectedRecipient){
		Server.selectedRecipient = selectedRecipient;
	}

	public static Discount getDiscount(){
		return discount;
	}

	public static void setDiscount(Discount discount){
		Server.discount = discount;
	}

	public static Collectible getCollectible(){
		return collectible;
	}
	
	public static void setCollectible(Collectible collectible){
		Server.collectible = collectible;
	}
	
	public static AlbumItem getNewAlbum(){
		return newAlbum;
	}
	
	public static void setNewAlbum(AlbumItem newAlbum){
		Server.newAlbum = newAlbum;
	}
	
	public static UserProfile getUserProfile(){
		return userProfile;
	}

	public static void setUserProfile(UserProfile userProfile){
		Server.userProfile = userProfile;
	}
	
	public static AboutMe getAboutMe(){
		return aboutMe;
	}
	
	public static void setAboutMe(AboutMe aboutMe){
		Server.aboutMe = aboutMe;
	}
	
	public static SpinBottle getSpinBottle(){
		return spinBottle;
	}

	public static void setSpinBottle(SpinBottle spinBottle){
		Server.spinBottle = spinBottle;
	}

	public static OwnMe getOwnMe(){
		return ownMe;
	}

	public static void setOwnMe(OwnMe ownMe){
		Server.ownMe = ownMe;
	}

	/**
	 * Returns the same array that was passed to setActivePowerups, or null if it was never set.
	 */
	public static String[] getActivePowerups(){
		return activePowerUps;
	}

	public static void setActivePowerups(String[] activePowerUps){
		Server.activePowerUps = activePowerUps;
	}

	public static BlastItem getHomeBlast(){
		return homeBlast;
	}

	public static void setHomeBlast(BlastItem homeBlast){
		Server.homeBlast = homeBlast;
	}

	public static HappyHourItem getHomeHappyHour(){
		return homeHH;
	}

	public static void setHomeHappyHour(HappyHourItem homeHH){
		Server.homeHH = homeHH;
	}

	public static StimulusItem getStimulus(){
		return stimulus;
	}

	public static void setStimulus(StimulusItem stimulus){
		Server.stimulus = stimulus;
	}

	public static TOS getTOS(){
		return tos;
	}

	public static void setTOS(TOS tos){
		Server.tos = tos;
	}

	public static boolean getSpinTheWheelDisplay(){
		return spinTheWheel;
	}

	public static void setSpinTheWheelDisplay(boolean spinTheWheel){
		Server.spinTheWheel = spinTheWheel;
	}

	public static String getIsFriend(){
		return isFriend;
	}

	public static void setIsFriend(String isFriend){
		Server.isFriend = isFriend;
	}

	public static String getIsFan(){
		return isFan;
	}

	public static void setIsFan(String isFan){
		Server.isFan = isFan;
	}

	public static boolean isBlocked(){
		return isBlocked;
	}

	public static void setIsBlocked(boolean b){
		Server.isBlocked = b;
	}

	public static boolean isVday(){
		return isVday;
	}

	public static void setIsVday(boolean b){
		Server.isVday = b;
	}

	public static boolean canPlayHolidayGame(){
		return canPlay;
	}

	public static void setCanPlayHolidayGame(boolean canPlay){
		Server.canPlay = canPlay;
	}

	public static String getHHCost(){
		return hhCost;
	}

	public static void setHHCost(String hhCost){
		Server.hhCost = hhCost;
	}

	public static boolean hasSalute(){
		return hasSalute;
	}

	public static void setHasSalute(boolean hasSalute){
		Server.hasSalute = hasSalute;
	}

	public static boolean isOnline(){
		return isOnline;
	}
	public static void setIsOnline(boolean isOnline){
		Server.isOnline = isOnline;
	}

	public static boolean isReinvite(){
		return isReinvite;
	}

	public static void setReinvite(boolean isReinvite){
		Server.isReinvite = isReinvite;
	}

	public static boolean isBlessable(){
		return canBless;
	}
	public static void setCanBless(boolean canBless){
		Server.canBless = canBless;
	}

	public static boolean isMemberBoosted(){
		return memberBoosted;
	}
	public static void setMemberBoosted(boolean isBoosted){
		Server.memberBoosted = isBoosted;
	}

	public static boolean isMemberSuperLiked(){
		return memberSuperLiked;
	}

	public static void setMemberSuperLiked(boolean isMemberSuperLiked){
		Server.memberSuperLiked = isMemberSuperLiked;
	}

	public static boolean canSuperLike(){
		return canSuperLike;
	}

	public static void setCanSuperLike(boolean b){
		Server.canSuperLike = b;
	}

	public static String getBlessingType(){
		return blessingType;
	}
	public static void setBlessingType(String blessingType){
		Server.blessingType = blessingType;
	}

	public static String getBlessingCount(){
		return blessingCount;
	}

	public static void setBlessingCount(String blessingCount){
		Server.blessingCount = blessingCount;
	}

	public static String getMemberSince(){
		return memberSince;
	}

	public static void setMemberSince(String memberSince){
		Server.memberSince = memberSince;
	}

	public static String getGameRoomTokens(){
		return gameRoomTokens;
	}

	public static void setGameRoomTokens(String gameRoomTokens){
		Server.gameRoomTokens = gameRoomTokens;
	}

	public static String getBlingPower(){
		return blingPower;
	}
	public static void setBlingPower(String blingPower){
		Server.blingPower = blingPower;
	}

	public static AchievementCounts getAchievementCounts(){
		return achievementCounts;
	}

	public static void setAchievementCounts(AchievementCounts achievementCounts){
		Server.achievementCounts = achievementCounts;
	}

	public static TransferTax getTransferTax(){
		return transferTax;
	}

	public static void setTransferTax(TransferTax transferTax){
		Server.transferTax = transferTax;
	}

	public static String getInterests(){
		return mInterests;
	}

	public static void setInterests(String interests){
		Server.mInterests = interests;
	}

	public static String getIsCrush(){
		return isCrush;
	}
	public static void setIsCrush(String isCrush){
		Server.isCrush = isCrush;
	}

	public static String getIsOwned(){
		return isOwned;
	}
	public static void setIsOwned(String isOwned){
		Server.isOwned = isOwned;
	}

	/**
	 * This boolean flag is kept apart from the String returned by getIsOwned, and the two are set
	 * separately, so they can disagree.
	 */
	public static boolean getIsOwnedLockdown(){
		return isOwnedLockdown;
	}
	public static void setIsOwnedLockdown(boolean isOwnedLockdown){
		Server.isOwnedLockdown = isOwnedLockdown;
	}

	public static String getIsLiked(){
		return isLiked;
	}

	public static void setIsLiked(String isLiked){
		Server.isLiked = isLiked;
	}
	
	public static String getIsRated(){
		return isRated;
	}

	public static void setIsRated(String isRated){
		Server.isRated = isRated;
	}
	
	public static String getFan(){
		return fan;
	}

	public static void setFan(String fan){
		Server.fan = fan;
	}
	
	public static String getShitfacerId(){
		return shitfacerId;
	}

	public static void setShitfacerId(String shitfacerId){
		Server.shitfacerId = shitfacerId;
	}

	public static String getShitfacedColor(){
		return shitfacedColor;
	}

	public static void setShitfacedColor(String shitfacedColor) {
		Server.shitfacedColor = shitfacedColor;
	}

	public static String getShitfacerImg(){
		return shitfacerImg;
	}

	public static void setShitfacerImg(String shitfacerImg) {
		Server.shitfacerImg = shitfacerImg;
	}

	public static String getVipIcon() {
		return Server.vipIcon;
	}

	public static void setVipIcon(String iconURI){
		Server.vipIcon = iconURI;
	}

	public static String getVipBackground(){
		return Server.vipPlusBg;
	}

	public static void setVipBackground(String vipPlusBg){
		Server.vipPlusBg = vipPlusBg;
	}
	
	public static boolean getIsAccountCreated(){
		return Server.accountCreated;
	}
	
	public static void setAccountCreated(boolean accountCreated){
		Server.accountCreated = accountCreated;
	}
	
	public static boolean isEmailPwdSet(){
		return Server.emailPwdSet;
	}
	
	public static void setEmailPwd(boolean emailPwdSet) {
		Server.emailPwdSet = emailPwdSet;
	}
	
	public static String getNewUserId(){
		return Server.newUserId;
	}
	
	public static void setNewUserId(String newUserId){
		Server.newUserId = newUserId;
	}
		
	public static boolean isSecretAdmirerAdded(){
		return Server.secretAdmirerAdded;
	}
	
	public static void setSecretAdmirerAdded(boolean isSecretAdmirerAdded){
		Server.secretAdmirerAdded = isSecretAdmirerAdded;
	}
	
	public static boolean isSecretAdmirerRemoved(){
		return Server.secretAdmirerRemoved;
	}
	
	public static void setSecretAdmirerRemoved(boolean isSecretAdmirerRemoved){
		Server.secretAdmirerRemoved = isSecretAdmirerRemoved;
	}
	
	public static boolean shouldPayFine(){
		return Server.secretAdmirerPayFine;
	}
	
	public static void setSecretAdmirerPayFine(boolean shouldPayFine){
		Server.secretAdmirerPayFine = shouldPayFine;
	}
	
	public static boolean isSecretAdmirerFinePaid(){
		return Server.secretAdmirerFinePaid;
	}
	
	public static void setSecretAdmirerFinePaid(boolean isSecretAdmirerFinePaid){
		Server.secretAdmirerFinePaid = isSecretAdmirerFinePaid;
	}
	
	public static boolean showPhoneNumberVerify(){
		return Server.phoneNumberVerify;
	}
	
	public static void setPhoneNumberVerify(boolean showPhoneNumberVerify) {
		Server.phoneNumberVerify = showPhoneNumberVerify;		
	}
	
	public static boolean IsSmsLogin(){
		return Server.smslogin;
	}
	
	public static void setSmsLogin(boolean smslogin) {
		Server.smslogin = smslogin;
		
	}
	
	public static String getSecretAdmirerGuessMsg(){
		return Server.mSecretAdmirerGuessMsg;
	}
	
	public static void setSecretAdmirerGuessMsg(String secretAdmirerGuessMsg){
		Server.mSecretAdmirerGuessMsg = secretAdmirerGuessMsg;		
	}
	
	public static String getSecretAdmirerBuyGuessMsg(){
		return Server.mSecretAdmirerBuyGuessMsg;
	}
	
	public static void setSecretAdmirerBuyGuessMsg(String buyGuessMsg){
		Server.mSecretAdmirerBuyGuessMsg = buyGuessMsg;		
	}
	
	public static String getSecretAdmirerGuessesRemaining(){
		return Server.mSecretAdmirerGuessesRemaining;
	}
	
	public static void setSecretAdmirerGuessesRemaining(String secretAdmirerGuessesRemaining){
		 Server.mSecretAdmirerGuessesRemaining = secretAdmirerGuessesRemaining;
	}
	
	public static String getSecretAdmirerMatchResult(){
		return Server.mSecretAdmirerMatchResult;
	}
	
	public static void setSecretAdmirerMatchResult(String mSecretAdmirerMatchResult){
		Server.mSecretAdmirerMatchResult = mSecretAdmirerMatchResult;
	}
	
	public static String getSecretAdmirersRemaining(){
		return Server.mSecretAdmirersRemaining;
	}

	public static void setSecretAdmirersRemaining(String secretAdmirersRemaining){
		Server.mSecretAdmirersRemaining = secretAdmirersRemaining;
	}

	public static boolean isTopFriend(){
		return Server.isTopFriend;
	}

	public static void setTopFriend(boolean isTopFriend){
		Server.isTopFriend = isTopFriend;
	}

	public static boolean isFamily(){
		return Server.isFamily;
	}

	public static void setFamily(boolean isFamily){
		Server.isFamily = isFamily;
	}

	public static boolean showCaptcha(){
		return Server.showCaptcha;
	}

	public static void setShowCaptcha(boolean showCaptcha){
		Server.showCaptcha = showCaptcha;
	}

	public static AppCaptcha getCaptcha(){
		return Server.appCaptcha;
	}

	public static void setAppCaptcha(AppCaptcha captcha){
		Server.appCaptcha = captcha;
	}

	public static boolean isGiftOpened(){
		return Server.isGiftOpened;
	}

	public static void setGiftOpened(boolean isOpened){
		Server.isGiftOpened = isOpened;
	}

	public static boolean isGamePlayed(){
		return Server.isGamePlayed;
	}

	public static void setGamePlayed(boolean isPlayed){
		Server.isGamePlayed = isPlayed;
	}

	public static boolean isUserReinvited(){
		return isUserReinvited;
	}

	public static void setUserReinvited(boolean isReinvited) {
		Server.isUserReinvited = isReinvited;
	}

	public static boolean isStimulusAwarded(){
		return Server.isStimulusAwarded;
	}

	public static void setStimulusAwarded(boolean isAwarded) {
		Server.isStimulusAwarded = isAwarded;
	}

	public static boolean isTOSAccepted(){
		return Server.isTOSAccepted;
	}

	public static void setTOSAccepted(boolean isTOSAccepted){
		Server.isTOSAccepted = isTOSAccepted;
	}

	public static boolean isInviteSent(){
		return Server.isInviteSent;
	}

	public static void setInviteSent(boolean isInviteSent){
		Server.isInviteSent = isInviteSent;
	}

	public static boolean isRewarded(){
		return Server.isRewarded;
	}

	public static void setRewarded(boolean isRewarded){
		Server.isRewarded = isRewarded;
	}

	public static String getGiftUrl(){
		return Server.giftUrl;
	}

	public static void setGiftUrl(String giftUrl){
		Server.giftUrl = giftUrl;
	}

	public static String getGiftUrl1(){
		return Server.giftUrl1;
	}

	public static void setGiftUrl1(String giftUrl1){
		Server.giftUrl1 = giftUrl1;
	}
	
	public static String getGameDisplayTime(){
		return Server.gameDisplayTime;
	}

	public static void setGameDisplayTime(String gameDisplayTime){
		Server.gameDisplayTime = gameDisplayTime;
	}

	public static String getBootyDisplayTime(){
		return Server.bootyDisplayTime;
	}

	public static void setBootyDisplayTime(String bootyDisplayTime){
		Server.bootyDisplayTime = bootyDisplayTime;
	}
	
	public static String getGameImgUrl(){
		return Server.gameImgUrl;
	}

	public static void setGameImgUrl(String gameImgUrl){
		Server.gameImgUrl = gameImgUrl;
	}

	public static String getGamePct1(){
		return Server.gamePct1;
	}

	public static void setGamePct1(String gamePct1){
		Server.gamePct1 = gamePct1;
	}

	public static String getGamePct2(){
		return Server.gamePct2;
	}

	public static void setGamePct2(String gamePct2){
		Server.gamePct2 = gamePct2;
	}
	
	public static String getPhotoCommentRead() { return Server.photoCommentRead; }
	
	public static void setPhotoCommentRead(String photoCommentRead) { Server.photoCommentRead = photoCommentRead; }
	
	public static String getPhotoCommentDeleted() { return Server.photoCommentDeleted; }
		
	public static void setPhotoCommentDeleted(String photoCommentDeleted) { Server.photoCommentDeleted = photoCommentDeleted; }
	
	public static boolean getIsBlingActivated() {
		return Server.activate;
	}
	
	public static void setBlingActivated(boolean isActivated) {
		Server.activate = isActivated;
	}
	
	public static boolean getIsBlingPolished() {
		return Server.polish;
	}
		
	public static void setBlingPolished(boolean isPolished) {
		Server.polish = isPolished;
	}
	
	/**
	 * Returns the same array that was passed to setPolishedBling, or null if it was never set.
	 */
	public static String[] getPolishedBling(){
		return polishedBling;
	}
	
	public static void setPolishedBling(String[] polishedBling){
		Server.polishedBling = polishedBling;
	}
	
	public static String getPolishCount() {
		return polishcount;
	}
	
	/**
	 * The count must parse as an int. A null, empty, non-numeric or padded value, or one outside
	 * the int range, makes Integer.parseInt throw NumberFormatException, and the stored count is
	 * left unchanged. Negative values are clamped: "-3" is stored as "0". Any other value keeps
	 * its original text, so "007" is stored as "007", not "7".
	 */
	public static void setPolishCount(String count) {
		polishcount = (Integer.parseInt(count) < 0 ? "0" : count);
	}
	
	public static boolean getIsBlingFavorite(){
		return Server.addfavorite;
	}
	
	public static void setBlingFavorite(boolean b){
		Server.addfavorite = b;
	}
	
	public static boolean getIsBlingFavoriteRemoved(){
		return Server.removefavorite;
	}
	
	public static void setBlingFavoriteRemoved(boolean b){
		Server.removefavorite = b;
	}

	public static boolean getIsDrinkFavorite() {
		return Server.addDrinkfavorite;
	}
	
	public static void setDrinkFavorite(boolean b) {
		Server.addDrinkfavorite = b;
	}
	
	public static boolean getIsDrinkFavoriteRemoved() {
		return Server.removeDrinkfavorite;
	}
	
	public static void setDrinkFavoriteRemoved(boolean b) {
		Server.removeDrinkfavorite = b;
	}
	
	public static boolean getIsDrinkDeleted() {
		return Server.deleteDrink;
	}
	
	public static void setDrinkDeleted(boolean b) {
		Server.deleteDrink = b;
	}
	
	public static String getFavoriteCount() {
		return favoritecount;
	}
	
	/**
	 * Follows the same rules as setPolishCount: parseInt throws on a null or non-numeric value,
	 * "-1" becomes "0", and a non-negative value is stored exactly as given.
	 */
	public static void setFavoriteCount(String count) {
		favoritecount = (Integer.parseInt(count) < 0 ? "0" : count);
	}
	
	public static String getActivatedBlingImg() {
		return img_url;
	}
	
	public static void setActivatedBlingImg(String imgUrl){
		Server.img_url = imgUrl;
	}
	
	/**
	 * Reads the public field, so the result also reflects any direct write that skipped
	 * setCherryBombing.
	 */
	public static boolean getCherryBombing(){
		return com.dorvitra.mobile.utils.Server.isCherryBombingEnabled;
	}

	/**
	 * Clears the flag first so that any value other than "1" turns the feature off. Only the exact
	 * string "1" enables it; "true", " 1" and "01" all leave it disabled. A null argument throws
	 * NullPointerException after the flag has already been cleared, so the feature ends up
	 * disabled.
	 */
	public static void setCherryBombing(String on){
		com.dorvitra.mobile.utils.Server.isCherryBombingEnabled = false;
		if (on.equals("1"))
			com.dorvitra.mobile.utils.Server.isCherryBombingEnabled = true;
	}
	
	/**
	 * This class has no setter for this flag, so it changes only through direct writes to the
	 * public field and stays false until one happens.
	 */
	public static boolean getLikeasaurusReking(){
		return com.dorvitra.mobile.utils.Server.isLikeasaurusEnabled;
	}
    public static void setLikeasaurusReking(String value) {
        isLikeasaurusEnabled = false;
        // Only the exact text "1" enables the flag; anything else clears it. A null value throws.
        if(value.equals("1"))
            isLikeasaurusEnabled = true;
    }
    public static void setMessagesFolder(String setMessagesFolder) {
        messagesFolder = setMessagesFolder;
    }
    public static String getMessagesFolder() {
        return messagesFolder;
    }
    public static void setNotificationMessage(String setNotificationMessage) {
        notificationMessage = setNotificationMessage;
    }
    public static String getNotificationMessage() {
        return notificationMessage;
    }
    public static void setNotificationURL(String setNotificationURL) {
        notificationURL = setNotificationURL;
    }
    public static String getNotificationURL() {
        return notificationURL;
    }
    public static void setNotificationInapp(String setNotificationTitle) {
        notificationInapp = setNotificationTitle;
    }
    public static String getNotificationInapp() {
        return notificationInapp;
    }
    
    public static String getPhotoDeleted() {
        return mPhotoDeleted;
    }
    
    public static void setPhotoDeleted(String photoDeleted) {
        mPhotoDeleted = photoDeleted;
    }
    
    public static boolean isPhotoMoved() {
        return mPhotoMoved;
    }
    
    public static void setPhotoMoved(boolean moved) {
        mPhotoMoved = moved;
    }
    
    public static boolean isAbilityStoneActive() {
        return abilityStoneActive;
    }
    
    public static void setAbilityStoneActive(boolean active) {
        abilityStoneActive = active;
    }
    
    public static boolean isVIPPlus() {
        return vipPlus;
    }
    
    public static void setVIPPlus(boolean vipPlus) {
        Server.vipPlus = vipPlus;
    }
    
    public static String getPhoneNumber() {
        return mPhoneNumber;
    }
    
    public static void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
    
    public static String getTargetAlbum() {
        return mTargetAlbumId;
    }
    
    public static void setTargetAlbum(String targetAlbumId) {
        mTargetAlbumId = targetAlbumId;
    }
    
    public static boolean isAlbumDeleted() {
        return mAlbumDeleted;
    }
    
    public static void setAlbumDeleted(boolean deleted) {
        mAlbumDeleted = deleted;
    }
    
    public static boolean isAlbumNameChanged() {
        return mAlbumNameChanged;
    }
    
    public static void setAlbumNameChanged(boolean changed) {
        mAlbumNameChanged = changed;
    }
    
    public static boolean isAlbumPermissionSet() {
        return mAlbumPermissionSet;
    }
    
    public static void setAlbumPermission(boolean set) {
        mAlbumPermissionSet = set;
    }
    
    public static AlbumCustomListItem[] getAlbumCustomList() {
        return albumCustomListItems;
    }
    
    public static void setAlbumCustomList(AlbumCustomListItem[] itemList) {
        albumCustomListItems = itemList;
    }
    
    public static boolean isPhotoCaptionSet() {
        return mPhotoCaptionSet;
    }
    
    public static void setPhotoCaptionConfirmation(boolean set) {
        mPhotoCaptionSet = set;
    }

    public static Questions[] getQuestions() {
        return mQuestions;
    }

    public static void setQuestions(Questions[] questions) {
        mQuestions = questions;
    }

    public static Questions[] getPNQuestions() {
        return mPNQuestions;
    }

    public static void setPNQuestions(Questions[] questions) {
        mPNQuestions = questions;
    }

    public static Questions[] getEmailPrefs() {
        return mEmailPrefs;
    }

    public static void setEmailPrefs(Questions[] emailPrefs) {
        mEmailPrefs = emailPrefs;
    }

    public static EmailPrefSetting[] getEmailPrefSettings() {
        return mEmailPrefSettings;
    }

    public static void setEmailPrefSettings(EmailPrefSetting[] emailPrefSettings) {
        mEmailPrefSettings = emailPrefSettings;
    }

    public static AboutMeSetting[] getAboutMeSettings() {
        return mAboutMeSettings;
    }

    public static void setAboutMeSettings(AboutMeSetting[] aboutMeSettings) {
        mAboutMeSettings = aboutMeSettings;
    }

    public static Banner[] getBanners() {
        return mBanners;
    }

    public static void setBanners(Banner[] banners) {
        mBanners = banners;
    }
    
    public static AlbumListItem[] getAlbumList() {
        return mAlbumList;
    }
    
    public static void setAlbumList(AlbumListItem[] albumList) {
        mAlbumList = albumList;
    }

    public static ArrayList<String> getAllRequests() {
        return allRequests;
    }

    public static void addToAllRequests(String s) {
        // Keeps only the latest six entries: once six are held, the oldest is dropped before the
        // new one is appended, so the list never grows past six.
        if (allRequests.size() > 5) {
            allRequests.remove(0);
        }
        allRequests.add(s);
    }

    /**
     * The cache is the live static map. Entries stay until overwritten and are never evicted here.
     */
    public static HashMap<String, Object> getDataCache() {
        return dataCache;
    }

    public static void setDataCache(String key, Object data) {
        // Putting the same key again replaces the earlier data.
        dataCache.put(key, data);
    }
    
    public static long getPhotosViewedCount() {
        // These are sets, so viewing the same id again does not raise the count.
        return photosViewed.size();
    }
    
    public static void addToPhotosViewed(String userId) {
        photosViewed.add(userId);
    }
    
    public static long getBlastsViewedCount() {
        return blastsViewed.size();
    }
    
    public static void addToBlastsViewed(String blastId) {
        blastsViewed.add(blastId);
    }
    
    public static long getProfilesViewedCount() {
        return profilesViewed.size();
    }
    
    public static void addToProfilesViewed(String userId) {
        profilesViewed.add(userId);
    }
    
    /**
     * Returns the live set, so callers' changes affect this shared state directly.
     */
    public static HashSet getHolidayGamesPlayedUsers() {
        return holidayGamePlayed;
    }

    public static void addToHolidayGamesPlayed(String userId) {
        holidayGamePlayed.add(userId);
    }

    public static void addPersonalBonus(String bonus) {
        personalBonus.add(bonus);
    }

    public static void removePersonalBonus(String bonus) {
        personalBonus.remove(bonus);
    }

    public static void clearPersonalBonus() {
        personalBonus.clear();
    }

    /**
     * Returns the live set rather than a snapshot.
     */
    public static HashSet getPersonalBonusList() {
        return personalBonus;
    }
    
    /**
     * Re-reads the token from preferences on every call. If that fails, the last value read is
     * returned, starting from "".
     */
    public static String getAccessToken() {
        try {
            accessToken = getSettings().getString("access_token", "");
            // Turn double-encoded '+', '/' and '=' into their URL-safe form
            accessToken = accessToken.replaceAll("(?i)%252b", "-").replaceAll("(?i)%252f", "_").replaceAll("(?i)%253d", "");
        } catch(Exception e) {
            Log.i("accessTokenException", "getAccessToken - " + e.getMessage());
        }
        Log.i("Server", "getAccessToken");
        return accessToken;
    }

    public static void setAccessToken(String access_token) {
        try {
            SharedPreferences settings = getSettings();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("access_token", access_token);
            // commit() writes synchronously, so a following getAccessToken sees the new value.
            editor.commit();
        } catch(Exception e) {
            Log.i("accessTokenException", "setAccessToken - " + e.getMessage());
        }
        Log.i("Server", "setAccessToken");
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static Message getMessage() {
        return message;
    }

    public static void setMessage(Message newMessage) {
        message = newMessage;
    }

    public static String getMaxLevel() {
        return maxLevel;
    }

    public static void setMaxLevel(String mMaxLevel) {
        maxLevel = mMaxLevel;
    }

    public static String getBaseDomain() {
        return mBaseDomain;
    }

    public static void setBaseDomain(String baseDomain) {
        mBaseDomain = baseDomain;
    }

    public static Cookie getCookieStore() {
        // The name is fixed at "fushite". The placeholder value is overwritten from preferences
        // just below, so only the saved value is ever sent.
        BasicClientCookie cookieStore = new BasicClientCookie( "fushite", "name" );
        cookieStore.setDomain(getSettings().getString("fuCookieDomain", ""));
        // A missing saved version defaults to 0.
        cookieStore.setVersion(getSettings().getInt("fuCookieVersion", 0));
        cookieStore.setPath(getSettings().getString("fuCookiePath", ""));
        cookieStore.setValue(getSettings().getString("fuCookieValue", ""));
        try {
            // The expiry is stored as "" when the cookie had none. Parsing "" then throws, the
            // empty catch swallows it, and the cookie is returned with no expiry date. A stored
            // text "null" skips parsing entirely.
            if(!getSettings().getString("fuCookieExpiry", "").equals("null")) {
                cookieStore.setExpiryDate(mDateFormat.parse(getSettings().getString("fuCookieExpiry", "")));
            }
        } catch(Exception e) {}
        return cookieStore;
    }

    
    /**
     * Persists only the cookie named "fushite"; all other cookies in the store are ignored. The
     * fields are committed together: a request that reads them while another thread's reply is
     * stored (the login's tracking requests run beside it) gets the whole cookie, never a name
     * with an empty value and domain that its own reply would then store over the session.
     * Appending "" stores a null field as the text "null".
     */
    public static void setCookieStore(CookieStore cookieStore) {
        int count = cookieStore.getCookies().size();
        Cookie cookie;
        for (int i = 0; i < count; i++) {
            cookie = cookieStore.getCookies().get(i);
            if(cookieStore.getCookies().get(i).getName().equals("fushite")) {
                SharedPreferences.Editor editor = getSettings().edit();
                editor.putInt("fuCookieVersion", cookie.getVersion());
                editor.putString("fuCookieName", cookie.getName() + "");
                editor.putString("fuCookieValue", cookie.getValue() + "");
                editor.putString("fuCookieDomain", cookie.getDomain() + "");
                editor.putString("fuCookiePath", cookie.getPath() + "");
                if(cookie.getExpiryDate() == null) {
                    editor.putString("fuCookieExpiry", "");
                } else {
                    editor.putString("fuCookieExpiry", mDateFormat.format(cookie.getExpiryDate()));
                }
                editor.commit();
            }
        }
    }
    
    public static Reader request(String scheme, String subdomain, String path, HashMap<String, String> variables) throws Exception {
        String queryPair = "";
        for (Object key : variables.keySet()) {
          try {
            // Values are concatenated raw. The multi-argument URI constructor below quotes
            // characters that are illegal in a query, but a literal '&' or '=' inside a value
            // still splits the pair. A null value throws here, so that pair is skipped and the
            // partial query is recorded.
            queryPair += key.toString() + "=" + variables.get(key).toString() + "&";
          } catch (Exception e) {
              addToAllRequests("getRequestException - " + queryPair);
          }
         }
        // Drops the trailing '&'. For example, "a=1&b=2&" becomes "a=1&b=2". With no variables the
        // query stays "".
        if (queryPair.length() > 1) {
          queryPair = queryPair.substring(0, queryPair.length() - 1);
        }
        URI uri;
        try {
          uri = new URI(scheme, subdomain, path, queryPair, null);
        } catch (URISyntaxException e) {
          Log.d("error", e.toString());
          throw new Exception("URI Error", e);
        }
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // The saved cookie is attached only after one named "fushite" was stored. If reading
            // preferences throws, it is attached anyway, built from whatever defaults
            // getCookieStore falls back to.
            if(getSettings().getString("fuCookieName", "").equals("fushite")) {
                httpclient.getCookieStore().addCookie(getCookieStore());
            }
          } catch(Exception e) {
            httpclient.getCookieStore().addCookie(getCookieStore());
          }
        HttpGet httpget = new HttpGet(uri);
        httpget.setHeader("User-Agent", "fubarApp/" + Server.getAppVersion() + " (Android " + Build.VERSION.RELEASE + ")");
        Log.i("ServerRequest", "Server - " + uri.getPath());
        HttpResponse httpresponse;
        try {
          httpresponse = ((HttpClient) httpclient).execute(httpget);
          // Cookies are saved before the status check, so a non-200 response still updates the
          // stored session cookie.
          setCookieStore(httpclient.getCookieStore());
          StatusLine status = httpresponse.getStatusLine();
          // Any status other than 200, including redirects the client did not follow, is reported
          // to the caller as an "IO Error".
          if (status.getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Invalid response from server: " + status.toString());
          }
          InputStream stream = httpresponse.getEntity().getContent();
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          // The whole body is read into memory, so the returned Reader no longer depends on the
          // HTTP connection. InputStreamReader decodes it with the platform default charset.
          byte[] readBuffer = new byte[512];
          int bytesRead;
          while ((bytesRead = stream.read(readBuffer)) != -1) {
            buffer.write(readBuffer, 0, bytesRead);
          }
          Log.d("ServerResponse", "Server - " + buffer.size() + " bytes");
          ByteArrayInputStream bufferstream = new ByteArrayInputStream(buffer.toByteArray());
          return new InputStreamReader(bufferstream);
        } catch (IOException e) {
          Log.d("error", e.toString());
          throw new Exception("IO Error", e);
        }
      }
    
    public static Reader requestPost(String scheme, String subdomain, String path, HashMap<String, String> variables) throws Exception {
        URI uri;
        try {
          // A non-null empty query makes the URI end in "?". Parameters travel in the body, not
          // the URL.
          uri = new URI(scheme, subdomain, path, "", null);
        } catch (URISyntaxException e) {
          Log.d("error", e.toString());
          throw new Exception("URI Error", e);
        }
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            if(getSettings().getString("fuCookieName", "").equals("fushite")) {
                httpclient.getCookieStore().addCookie(getCookieStore());
            }
          } catch(Exception e) {
            httpclient.getCookieStore().addCookie(getCookieStore());
          }
        HttpPost httppost = new HttpPost(uri);
        // Unlike the GET request, this User-Agent omits the Android release number.
        httppost.setHeader("User-Agent", "fubarApp/" + Server.getAppVersion() + " (Android)");
        Log.i("ServerRequest", "ServerPost - " + uri);
        // Upload paths are sent as multipart so image bytes can travel alongside the text fields.
        // All other paths are sent as a UTF-8 URL-encoded form.
        if(path.contains("a_handleupload")) { 
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (Object key : variables.keySet()) {
                reqEntity.addPart(key.toString(), new StringBody(variables.get(key).toString()));
            }
            
            // With a positive pending count, every bitmap in getUserPhotos() is sent as
            // Thumbnail1_1, Thumbnail1_2, and so on, numbered from 1.
            if(getPhotosToUploadCount() > 0) {
                for(int i = 0; i < getUserPhotos().length; i++) {
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap bitmap_orig = getUserPhotos()[i];
                        // JPEG at quality 80. Compressing a large bitmap can run out of memory,
                        // which is caught below.
                        bitmap_orig.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        Log.i("Server", "PhotoUpload -  " + bitmap_orig.getWidth() + " " + bitmap_orig.getHeight());
                        byte[] byte_arr = stream.toByteArray();
                        ByteArrayBody bab = new ByteArrayBody(byte_arr, "image.jpg");
                        reqEntity.addPart("Thumbnail1_" + (i + 1), bab);
                        Log.i("Server", "PhotoUpload bab - " + bab.getContentLength() + " ");
                    } catch(OutOfMemoryError e) {
                        Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                        // A photo that fails still gets an empty part under its name, so later
                        // photos keep their numbers.
                        reqEntity.addPart("Thumbnail1_" + (i + 1), new StringBody(""));
                    } catch(Exception e) {
                        Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                        reqEntity.addPart("Thumbnail1_" + (i + 1), new StringBody(""));
                    }
                }
                // Resets the pending count so the next upload falls back to the single-photo
                // branch.
                setPhotosToUploadCount(0);
            } else {
                try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // A null single photo throws here. That is caught below and sent as an empty
                // Thumbnail1_1.
                Bitmap bitmap_orig = getUserPhoto();
                Log.i("Server", "PhotoUpload -  " + bitmap_orig.getWidth() + " " + bitmap_orig.getHeight());
                bitmap_orig.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] byte_arr = stream.toByteArray();
                ByteArrayBody bab = new ByteArrayBody(byte_arr, "image.jpg");
                reqEntity.addPart("Thumbnail1_1", bab);
                Log.i("Server", "PhotoUpload bab - " + bab.getContentLength());
            } catch(OutOfMemoryError e) {
                Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                reqEntity.addPart("Thumbnail1_1", new StringBody(""));
            } catch(Exception e) {
                Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                reqEntity.addPart("Thumbnail1_1", new StringBody(""));
            }
            }
            httppost.setEntity(reqEntity);
        } else {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>(variables.size());
            for (Object key : variables.keySet()) {
                parameters.add(new BasicNameValuePair(key.toString(), variables.get(key).toString()));
            }
            // UTF-8 is set explicitly here; otherwise the entity would use its default charset for
            // non-ASCII values.
            HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
            httppost.setEntity(entity);
        }
        Log.i("Post", "Post - " + variables.keySet());
        HttpResponse httpresponse;
        try {
          httpresponse = ((HttpClient) httpclient).execute(httppost);
          // As with GET, cookies are persisted before the status is checked.
          setCookieStore(httpclient.getCookieStore());
          StatusLine status = httpresponse.getStatusLine();
          if (status.getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Invalid response from server: " + status.toString());
          }
          InputStream stream = httpresponse.getEntity().getContent();
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          byte[] readBuffer = new byte[512];
          int bytesRead;
          while ((bytesRead = stream.read(readBuffer)) != -1) {
            buffer.write(readBuffer, 0, bytesRead);
          }
          Log.d("ServerResponse", buffer.size() + " bytes");
          ByteArrayInputStream bufferstream = new ByteArrayInputStream(buffer.toByteArray());
          return new InputStreamReader(bufferstream);
        } catch (IOException e) {
          Log.d("error", e.toString());
          throw new Exception("IO Error", e);
        }
    }

    public static Reader requestPath(String path, HashMap<String, String> variables) throws Exception {
        // All path requests go over kScheme to kHost. Only request and requestPost accept
        // another host.
        return request(kScheme, kHost, path, variables);
    }
    
    public static Reader requestPostPath(String path, HashMap<String, String> variables) throws Exception {
        return requestPost(kScheme, kHost, path, variables);
    }

    public static Reader requestPath(String path) throws Exception {
        // Sends a GET with an empty query.
        return requestPath(path, new HashMap<String, String>());
    }
    
    /**
     * Uses a fresh client with no saved cookie and no custom User-Agent. It returns null when the
     * request fails or the bytes cannot be decoded as an image.
     */
    public static Bitmap fetchImage(String imageURI) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            HttpGet request = new HttpGet(imageURI);
            HttpResponse response = new DefaultHttpClient().execute(request);
            HttpEntity httpEntity = response.getEntity();
            in = new BufferedHttpEntity(httpEntity).getContent();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (MalformedURLException urlException) {
            Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + imageURI);
        } catch (IOException ioException) {
            Log.d("RemoteImageHandler", "fetchImage IO exception: " + ioException);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioException) {}
            }
        }
        return bitmap;
    }

	private static final String PATH_AUTH = "/mobile/auth.php";
	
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
	/**
	 * Each helper builds a parameter map, sends it to one mobile endpoint and parses the reply as
	 * Responses.AuthCommon. On success it copies the reply's fields into Server's static state.
	 * Results are returned through that state, not through return values.
	 *
	 * These methods keep no state of their own. Every result goes to the static setters, so callers
	 * read the outcome back through the matching getters once the call returns.
	 *
	 * Each request posts or gets a PHP endpoint with the current access token, parses the reply
	 * into Responses.AuthCommon, throws on error == 1, then copies the reply's fields into Server.
	 * The token is stored last, so it is only replaced after the reply has been applied.
	 *
	 * Site Requests
	 *
	 * 1) build hashMap
	 * 2) send request to the path under /mobile/
	 * 3) handle any errors
	 * 4) handle site specific data
	 *
	 * 		(accessToken needs to be at least re-set for every handled response)
	 * 		(user values needs to be at least re-set for every handled response)
	 *
	 * Each request posts its parameters, parses the reply with Gson, throws ErrorException when
	 * error is 1, and otherwise copies the reply fields into Server state, storing the new access
	 * token last.
	 */
	public static class Requests {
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
    	
    	
    	
    	/**
    	 * Full sync: reports the device and push token, then stores the site-wide settings and the
    	 * user from the reply. Returns false only for the errorCode 1 reply; any other server
    	 * error throws.
    	 */
    	public static boolean sync()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {
    		// The label is recorded with the token held before this call, because a successful
    		// reply replaces it below.
    		Server.addToAllRequests("sync - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "sync");
    		params.put("device_model", Build.DEVICE+","+Build.MODEL);
    		params.put("device_id", mDeviceId);
    		params.put("device_version", System.getProperty("os.version")+"("+Build.VERSION.INCREMENTAL+")");
    		params.put("device_type", "android_phone");
    		params.put("accessToken", getAccessToken());
    		params.put("app_version", getAppVersion());
    		params.put("show_grouped", "1");
    		// The saved token is read on every call, even when the in-memory ID is used.
    		String settingsPN = mSettings.getString("pnToken", "");
    		// When no register ID is held in memory, the saved one is used so the server still
    		// gets a push token.
    		if((mRegId == null) || (mRegId == "")){
    			mRegId = settingsPN;
    		}
    		params.put("pn_token", mRegId);
    		Log.i("Sync", "PN Token Before Sync "+mRegId);
    		Log.i("Server", "sync AccessToken");
    		try{
				Reader reader = Server.requestPostPath("/mobile/auth.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
						FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				// Only errorCode 1 is turned into a false return. Every other error code throws
				// ErrorException with the whole response.
				if (response.error == 1) { // error
					if(response.errorCode != 1){
						Log.i("syncExceptionError", "Sync Error "+response.error);
						System.out.println(response.error);
						throw new Server.Requests.ErrorException(response);
					}else{ // errorCode 1 returns false without throwing
						return false;
					}
				} else {
	    			// The access token is stored last, after the user and settings. A parse
	    			// problem in an earlier setter leaves the old token in place.
	    			setBaseDomain(response.baseDomain);
	    			setFeaturedItems(response.featuredItems);
                    setGroupTitles(response.group_titles);
	    			setBonusList(response.daily_bonus_list);
	    			setDailyBonusList(response.bonusPoints);
	    			setUser(response.user);
					// The user is also written to SharedPreferences. updatePN() can fall back to
					// the saved "userId" when no user is loaded in memory.
					setUserSharedPreferences(response.user);
	    			Log.i("Server", "Sync setAccessToken");
	    			setAccessToken(response.accessToken);
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	
    	/**
    	 * Sends a tracking event with device details. The reply is parsed but its error flag is
    	 * not checked, so this returns true whenever the request and parsing do not throw.
    	 */
    	public static boolean track(String event)
       			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
       			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("event", event);
    		params.put("device_model", Build.DEVICE+","+Build.MODEL);
    		params.put("device_id", mDeviceId);
    		params.put("device_version", System.getProperty("os.version")+"("+Build.VERSION.INCREMENTAL+")");
    		params.put("device_type", "android_phone");
    		// user_id is sent only when a user is loaded. Events sent before login go without it.
    		if (getUser() != null)
    			params.put("user_id", Server.getUser().id);
    		params.put("app_version", getAppVersion());
    		try{
				Reader reader = Server.requestPostPath("/mobile/tracking.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
						FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
			}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
			return true;
    	}
    	
    	
    	/**
    	 * Submits a captcha answer with its token. On success it stores the showcaptcha flag, the
    	 * message and the user.
    	 */
    	public static boolean validateCaptcha(String captcha, String captchaToken)
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("captcha", captcha);
    		params.put("captchatoken", captchaToken);
    		try{
				Reader reader = Server.requestPostPath("/mobile/validatecaptcha.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			setShowCaptcha(response.showcaptcha);
	    			// A new captcha is stored only when the server asks for one again. Otherwise
	    			// the previous captcha value stays as it was.
	    			if(response.showcaptcha)
	    				setAppCaptcha(response.captcha);
	    			
	    			setMessage(response.message);
	    			setUser(response.user);
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	
    	

    	
    	/**
    	 * Sends the push token for this device. It needs a user id from memory or from settings.
    	 * With no id it returns true without sending anything.
    	 */
    	public static boolean updatePN(String token)
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("device_id", mDeviceId);
    		String user_id = "";
    		try{
    			// The in-memory user is tried first.
    			if(Server.getUser() != null){
	    			user_id = Server.getUser().id;
	    		}
	    		// A null or empty id falls back to the "userId" setting. It ends up empty if that
	    		// setting is missing.
	    		if((user_id == null) || ((user_id != null)&&(user_id.equals("")))){
	    			user_id = mSettings.getString("userId", "");
	    		}
    		}catch(Exception e){
    			// Any failure while reading the id leaves it empty, which skips the request below.
    			user_id = "";
    		}
    		// Taken together, this branch runs only for a non-null, non-empty user_id.
    		if((user_id != null)&&((user_id == null)||(!user_id.equals("")))){
	    		params.put("user_id", user_id);
	    		params.put("app_version", getAppVersion());
	    		params.put("pn_token", token);
	    		try{
					Reader reader = Server.requestPostPath("/mobile/pnupdate.php", params);
					Responses.AuthCommon response = (Responses.AuthCommon)
								FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
					// The reply is parsed, but its error flag is not checked.
					return true;
	    		}catch(com.google.gson.JsonSyntaxException e){
					throw e;
				}catch(com.google.gson.JsonIOException e){
					throw e;
				}catch(Exception e){
					throw e;
				}
    		}else{
    			// No user id is known, so nothing is sent, and the call still reports true.
    			return true;
    		}
    	}
    	
    	/**
    	 * Fetches only the showcaptcha flag for the signup screen. It sends no parameters and
    	 * stores no token.
    	 */
    	public static boolean signupSettings()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		try{
				Reader reader = Server.requestPostPath("/mobile/signupsettings.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			setShowCaptcha(response.showcaptcha);
	    			Log.i("Server", "signupsettings setAccessToken");
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	/**
    	 * Sends no accessToken parameter. On success it stores the returned user and the new
    	 * access token.
    	 */
    	public static boolean refresh()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		try{
				Reader reader = Server.requestPostPath("/mobile/refresh.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			setUser(response.user);
	    			Log.i("Server", "Refresh setAccessToken");
	    			setAccessToken(response.accessToken);
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}

    	/**
    	 * Sends a reCAPTCHA response for checking. Success stores nothing; the only outcome is
    	 * true or an ErrorException.
    	 */
    	public static boolean checkCaptcha(String captchaResp)
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {

    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("recaptcha-response", captchaResp);
    		try{
				Reader reader = Server.requestPostPath("/mobile/google-recaptcha-verfication.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					throw new Server.Requests.ErrorException(response);
				} else {
	    			Log.i("Server", "Refresh setAccessToken");
	    			return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}

    	
    	/**
    	 * A lighter auth.php call that only refreshes the user and access token. It uses the same
    	 * errorCode 1 rule as sync(): that code returns false, and other error codes throw.
    	 */
    	public static boolean usersync()
   			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
   			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("usersync - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "usersync");
    		params.put("accessToken", getAccessToken());
    		try{
				Reader reader = Server.requestPostPath("/mobile/auth.php", params);
				Responses.AuthCommon response = (Responses.AuthCommon)
							FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
				if (response.error == 1) { // error
					if(response.errorCode != 1){
						System.out.println(response.error);
						throw new Server.Requests.ErrorException(response);
					}else{ // errorCode 1 returns false without throwing
						return false;
					}
				} else {
					setUser(response.user);
	    			Log.i("Server", "usersync setAccessToken");
					setAccessToken(response.accessToken);
					return true;
				}
    		}catch(com.google.gson.JsonSyntaxException e){
				throw e;
			}catch(com.google.gson.JsonIOException e){
				throw e;
			}catch(Exception e){
				throw e;
			}
    	}
    	
    	/**
    	 * Loads shop items for a recipient, where an empty string means the current user. recip
    	 * must not be null, and an empty recip needs a loaded user.
    	 */
    	public static void getBlings(String recip)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getBlings - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		// The empty string is replaced with the logged-in user's id. If no user is loaded,
    		// this throws before any request is made.
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
    		try{
	    		Reader reader = Server.requestPath("/mobile/shop.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	                // This runs before any setter. A reply without items throws here, and no state
	                // from that reply is stored.
	                Log.d("Blings", response.items.toString());
	    			setUser(response.user);
	    			setRecipient(response.recipient);
	    			setBlingShopItems(response.items);
	    			setBlingDefaultTab(response.default_tab);
	    			setLEAchievement(response.le_achievement);
	    			setLEAchievements(response.le_achievements);
	    			setDonation(response.donation);
	    			Log.i("Server", "getBlings setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}

		/**
		 * Buys a shop item for recip. privateGift is sent as given in the "private" field.
		 */
		public static void buyBlingItem(String itemId, String recip, String message, String privateGift)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("buyBlingItem - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "buy_item");
    		params.put("item_id", itemId);
    		params.put("recipient", recip);
    		params.put("message", message);
    		params.put("accessToken", getAccessToken());
    		params.put("private", privateGift);
    		try{
	    		Reader reader = Server.requestPath("/mobile/shop.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
					setBlingIcons(response.blingicons);
					setIsBlindBox(response.isblindbox);
					setPayGiftId(response.paygiftid);
	    			Log.i("Server", "buyBlingItem setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	
    	/**
    	 * Same recipient rule as getBlings(), against the drinks endpoint.
    	 */
    	public static void getGifts(String recip)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getGifts - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
    		try{
	    		Reader reader = Server.requestPath("/mobile/drinks.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	                // As in getBlings(), a missing giftitems list throws before anything is
	                // stored.
	                Log.d("Gifts", response.giftitems.toString());
	    			setUser(response.user);
	    			setRecipient(response.recipient);
	    			setGiftShopItems(response.giftitems);
	    			Log.i("Server", "getGifts setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	
    	
    	/**
    	 * Buys a drink item. Unlike getGifts(), recip is sent as given, with no empty-string
    	 * fallback.
    	 */
    	public static void buyGiftItem(String itemId, String recip, String message)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("buyGiftItem - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "buy_item");
    		params.put("item_id", itemId);
    		params.put("recipient", recip);
    		params.put("message", message);
    		params.put("accessToken", getAccessToken());
    		try{
	    		Reader reader = Server.requestPath("/mobile/drinks.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    			Log.i("Server", "buyGiftItem setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	

    	/**
    	 * Loads credit packs and coupons. Unlike the shop calls, it sends no accessToken.
    	 */
    	public static void getInAppItems(String recip, String coupon)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getInAppItems - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
    		params.put("platform", "android");
    		// The coupon is sent only when it is non-null and non-empty, so an empty coupon means
    		// none applied.
    		if((coupon != null)&&(coupon.length() > 0))
    			params.put("coupon", coupon);
    		try{
	    		Reader reader = Server.requestPath("/mobile/purchase.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			setRecipient(response.recipient);
	    			setInAppItems(response.creditpacks);
					setCouponItems(response.coupons);
					setAppliedCoupon(response.activated_coupon);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}

    	/**
    	 * Reports a store purchase token for checking. The coupon is always put in the map, even
    	 * when it is null or empty.
    	 */
    	public static void validateInAppPurchase(String productId, String token, String recip, String coupon)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("validateInAppPurchase - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "buy_itunes");
    		params.put("platform", "android");
    		params.put("productid", productId);
    		params.put("token", token);
    		if(recip.equals("")){
    			recip = Server.getUser().id;
    		}
    		params.put("recipient", recip);
			params.put("coupon", coupon);
    		try{
	    		Reader reader = Server.requestPath("/mobile/purchase.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Lists albums for owner. Both null and an empty string mean the current user.
    	 */
    	public static void getAlbums(String owner)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getAlbums - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		// This is the only helper here that also treats a null owner as the current user. The
    		// others call equals() on it directly.
    		if(owner == null || owner.equals("")){
    			owner = Server.getUser().id;
    		}
    		params.put("u", owner);
    		params.put("cmd", "get_albums");
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_photo_nav.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without albums throws here, before any state is stored.
                    Log.d("Albums", response.albums.toString());
	    			setUser(response.user);
	    			setAlbumItems(response.albums);
	    			setAlbumOwner(response.album_owner);
	    			Log.i("Server", "getAlbums setAccessToken");
	    			setAccessToken(response.accessToken);
	    			setCherryBombing(response.cherryBombing);
	    			setLikeasaurusReking(response.likeasaurus_reking);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Fetches one page of photos. idx is sent as a decimal string; for example, 3 becomes "3".
    	 */
    	public static void getPhotos(String owner, String album, int idx)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getPhotos - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_items");
    		params.put("accessToken", getAccessToken());
    		// owner must not be null. An empty owner needs a loaded user.
    		if(owner.equals("")){
    			owner = Server.getUser().id;
    		}
    		params.put("u", owner);
    		params.put("a", album);
    		params.put("cmd", "get_photos");
    		params.put("idx", "" + idx);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_photo_nav.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without photos throws here, before anything is stored.
                    Log.d("Photos", response.photos.toString());
	    			setUser(response.user);
	    			setAlbumInfo(response.album_info);
					setCherryBombing(response.cherryBombing);
					setLikeasaurusReking(response.likeasaurus_reking);
					setPhotoDailyBonus(response.photo_dailybonus);
	    			setPhotoItems(response.photos);
	    			Log.i("Server", "getPhotos setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * type picks both the endpoint and the list read. For example, "photos" calls
    	 * /mobile/recentphotos.php and reads recentphotos.
    	 */
    	public static void getRecentPhotos(int idx, String type)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRecent"+type+" - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("idx", "" + idx);
    		try{
	    		Reader reader = Server.requestPath("/mobile/recent"+type+".php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			// Both "photos" and "salutes" fill the same recent-items list. Any other type
	    			// stores the user and token but leaves that list as it was.
	    			if(type.equals("photos"))
	    				setRecentPhotoItems(response.recentphotos);
	    			else if(type.equals("salutes"))
	    				setRecentPhotoItems(response.recentsalutes);
	    			Log.i("Server", "getRecent"+type+" setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Fetches details for one photo. It uses the same empty-owner rule as getPhotos().
    	 */
    	public static void getSinglePhoto(String owner, String album, String photoId, int idx)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getPhotoInfo - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "get_photo_info");
    		params.put("accessToken", getAccessToken());
    		if(owner.equals("")){
    			owner = Server.getUser().id;
    		}
    		params.put("u", owner);
    		params.put("a", album);
    		params.put("i", photoId);
    		params.put("cmd", "get_photo_info");
    		params.put("idx", "" + idx);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_photo_nav.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			setPhotoInfo(response.pinfo);
	    			Log.i("Server", "getPhotos setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Loads round items, recipients and whether rounds can be bought.
    	 */
    	public static void getRounds()
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRounds - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		try{
	    		Reader reader = Server.requestPath("/mobile/round.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setUser(response.user);
	    			setRoundItems(response.rounditems);
	    			setRoundRecipientItems(response.roundrecipients);
	    			setCanBuyRounds(response.buyrounds);
	    			setBuyRoundsText(response.buyroundstxt);
	    			Log.i("Server", "getRounds setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Sends a round to the chosen recipient item. The "sending" flag marks this as a send, not
    	 * a listing, on the same endpoint.
    	 */
    	public static void sendRounds(String recipItem, String recipType)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRounds - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("recip_type", recipType);
    		params.put("recip_item", recipItem);
    		params.put("sending", "true");
    		try{
	    		Reader reader = Server.requestPath("/mobile/round.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    			setCanBuyRounds(response.buyrounds);
	    			setBuyRoundsText(response.buyroundstxt);
	    			Log.i("Server", "sendRounds setAccessToken");
	    			setAccessToken(response.accessToken);
	    			setUser(response.user);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Transfers an amount to recip. Both amounts go as decimal strings; for example, 250 and
    	 * 275 become "250" and "275".
    	 */
    	public static void sendfuPal(String recip, long transferAmount, long totalCharge, String c, String message)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("sendfuPal - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("recip", recip);
    		params.put("message", message);
    		params.put("c", c);
    		params.put("transfer_amt", ""+transferAmount);
    		params.put("total_charge", ""+totalCharge);
    		try{
	    		Reader reader = Server.requestPostPath("/mobile/a_fupal.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
	    			setMessage(response.message);
	    			setUser(response.user);
	    			setGameRoomTokens(response.gameroomtokens);
	    			Log.i("Server", "sendfuPal setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * Needs a loaded user, because its id is always sent as "u".
    	 */
    	public static void getRecipients(String type)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getRecipients - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("u", Server.getUser().id);
    		params.put("type", type);
    		Log.i("getRecipients", "type - "+type);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_gift_recip.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without recipients throws here, before anything is stored.
                    Log.d("Recipients", response.recipients.toString());
	    			setUser(response.user);
	    			setRecipientItems(response.recipients);
	    			Log.i("Server", "getRecipients setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}
    	
    	/**
    	 * owner is sent as given, with no current-user fallback.
    	 */
    	public static void getFriends(String type, String owner, int idx)
    			throws Server.Requests.ErrorException, com.google.gson.JsonSyntaxException,
    			com.google.gson.JsonIOException, Exception {
    		Server.addToAllRequests("getFriends - " + getAccessToken());
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("accessToken", getAccessToken());
    		params.put("u", owner);
    		params.put("type", type);
    		params.put("idx", "" + idx);
    		Log.i("getFriends", "type - "+type);
    		try{
	    		Reader reader = Server.requestPath("/mobile/a_friends.php", params);
	    		Responses.AuthCommon response = (Responses.AuthCommon)
	    				FuFactory.createGson().fromJson(reader, Responses.AuthCommon.class);
	    		if (response.error == 1) { // error
	    			throw new Server.Requests.ErrorException(response);
	    		} else {
                    // A reply without users throws here, before the counts or the list are stored.
                    Log.d("Friends", response.users.toString());
	    			setUser(response.user);
	    			setUserDataCounts(response.counts);
	    			setFriendItems(response.users);
	    			Log.i("Server", "getFriends setAccessToken");
	    			setAccessToken(response.accessToken);
	    		}
    		}catch(com.google.gson.JsonSyntaxException e){
    			throw e;
    		}catch(com.google.gson.JsonIOException e){
    			throw e;
    		}catch(Exception e){
    			throw e;
    		}
    	}

        /**
         * Fetches the VIP status, packages and benefits from the server
         */
        public static void getVIP(String type) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            // The token is read here, before the request, so this entry records the token the
            // request is sent with, not the one it gets back.
            addToAllRequests("getVIP - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("recip", type);

            // The local named String is a Reader holding the response body for Gson to parse.
            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPath("/mobile/vip.php", params);
            // If the body decodes to nothing, response is null and the error check below throws a
            // NullPointerException rather than an ErrorException.
            response = gson.fromJson(String, Responses.AuthCommon.class);

            // Only the exact value 1 counts as a failure. Any other value goes on to copy fields
            // as if the call had succeeded.
            if (response.error == 1)
            {
                // Throwing here skips every setter below, including setAccessToken, so a failed
                // call leaves the stored token and state as they were.
                throw new ErrorException(response);
            }

            setVIPStatus(response.vipstatus);
            setVIPExpireDate(response.vipexpire);
            setVIPPackageItems(response.vippackages);
            setVIPBenefits(response.vipbenefits);
            setVipPlusCost(response.vippluscost);
            setVipPlusUrl(response.vipplusurl);
            setVipStdBenefits(response.vipstdbenefits);
            setVipPlusBenefits(response.vipplusbenefits);

            // The token is replaced last, and only after a successful response. Every method in
            // this class follows that order, so the next request sends the token from this reply.
            setAccessToken(response.accessToken);
        }

        /**
         * Sends a VIP sign-up request to the server
         */
        public static void sendVIP(String send_to, String giftMessage, String level, boolean creditsSelected) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("sendVIP - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());

            // gift_user_id is only sent when creditsSelected is true. Otherwise send_to is not
            // sent at all.
            if (creditsSelected)
                params.put("gift_user_id", send_to);
            params.put("level", level);
            params.put("credits", "true");
            params.put("giftmessage", giftMessage);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPath("/mobile/a_handle_vip_signup.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            // This request also refreshes the current user and VIP fields, so screens showing VIP
            // status should read them after this returns.
            setMessage(response.message);
            setUser(response.user);
            setVIPStatus(response.vipstatus);
            setVIPExpireDate(response.vipexpire);

            setAccessToken(response.accessToken);
        }

        /**
         * Sends and receives info from server on member's pages
         */
        public static void getOnlineMembers(String type, int idx, String pt) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("getOnlineMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            // This needs a current user: if getUser() returns null, this line throws before any
            // request is made.
            params.put("u", Server.getUser().id);
            params.put("tab", type);
            params.put("idx", Integer.toString(idx));
            // The location value pt is only added for the "nearme" tab and is ignored for every
            // other tab. If type is null, the equals call throws a NullPointerException.
            if (type.equals("nearme"))
                params.put("pt", pt);
            params.put("accessToken", Server.getAccessToken());

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("getOnlineMembers","type - "+type);

            Gson gson = FuFactory.createGson();

            String = requestPath("/mobile/a_members.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            // Calling toString requires members to be present. A successful response without
            // members throws here, before any state or the token is updated.
            Log.d("Members", response.members.toString());

            // One call fills many unrelated pieces of shared state, such as bling, drinks,
            // powerups, happy hour and the wheel, so this response acts as a general refresh.
            setUser(response.user);

            setMemberItems(response.members);
            setBlingIcons(response.blingicons);
            setPokesList(response.pokeslist);

            setSendBlingItems(response.sendbling);
            setSendDrinksItems(response.senddrinks);

            setActivePowerups(response.powerups);

            setHomeHappyHour(response.home_hh);
            setHomeBlast(response.home_blast);

            setOnlineNowMoreOptions(response.more_options);

            setStimulus(response.stimulus);

            setSpinTheWheelDisplay(response.spin_the_wheel);

            setTOS(response.tos_accept);

            setIsVday(response.vday);

            Log.i("Server","getOnlineMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void ratePhoto(String imageOwner, String imageId, String rating) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("ratePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // An empty owner means the current user's own photo: the owner is replaced by the
            // current user's id. A null owner throws instead.
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("owner", imageOwner);
            params.put("i", imageId);
            params.put("rating", rating);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("ratePhoto", "ratePhoto "+imageOwner+" "+imageId+" "+rating);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_rate_photo.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            // The captcha flag is stored before branching so callers can check it and decide
            // whether to show the captcha or the new rating.
            setShowCaptcha(response.showcaptcha);

            // When a captcha is required, the rating fields are not read and the previous rating
            // values stay in place.
            if(response.showcaptcha)
            {
                setAppCaptcha(response.captcha);
            }
            else
            {
                // Without a captcha the server must send rating, rating_count and points. A
                // missing one makes toString throw after the user has already been updated, and
                // the token is not refreshed.
                setPhotoRating(response.rating.toString());
                setPhotoRatingCount(response.rating_count.toString());
                setPhotoRatingPoints(response.points.toString());
                setEasterEgg(response.easteregg);
            }

            Log.i("Server","ratePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likePhoto(String imageOwner, String imageId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);
            params.put("photo_id", imageId);
            // a_vote.php is shared by the photo, blast and bling likes. Only the vote value and
            // the id key (photo_id, blast_id, paygift_id) tell them apart, so keep each pair
            // together.
            params.put("vote", "8");

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likePhoto", "likePhoto "+imageOwner+" "+imageId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_vote.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            setShowCaptcha(response.showcaptcha);

            if(response.showcaptcha)
            {
                setAppCaptcha(response.captcha);
            }
            else
            {
                setLikesStats(response.likes_stats);
                // The points go to a photo-specific setter. The blast and bling likes store their
                // points separately, so the values do not overwrite each other.
                setPhotoLikingPoints(response.points.toString());
                setEasterEgg(response.easteregg);
            }

            Log.i("Server","likePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likeBlast(String imageOwner, String imageId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likeBlast - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);
            params.put("blast_id", imageId);
            // This uses the same endpoint as likePhoto, but with its own vote value and the
            // blast_id key.
            params.put("vote", "7");

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likeBlast", "likeBlast "+imageOwner+" "+imageId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_vote.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            setShowCaptcha(response.showcaptcha);

            // Unlike likePhoto, the easter egg is not updated on this path.
            if(response.showcaptcha)
            {
                setAppCaptcha(response.captcha);
            }
            else
            {
                setLikesStats(response.likes_stats);
                setBlastLikingPoints(response.points.toString());
            }

            Log.i("Server","likeBlast setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void superLike(String imageOwner) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("superLike - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // Here the owner is a user, not an image. An empty value again falls back to the
            // current user's id.
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("superLike", "superLike "+imageOwner);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_superlike.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setMessage(response.message);
            setUser(response.user);
            setMemberSuperLiked(response.superliked);

            Log.i("Server","superLike setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likeBling(String imageOwner, String imageId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likeBling - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);
            params.put("paygift_id", imageId);
            // Unlike the photo and blast likes, this path has no captcha branch: likes_stats and
            // points are always read, and points must be present.
            params.put("vote", "10");

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likeBling", "likeBling "+imageOwner+" "+imageId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_vote.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            setLikesStats(response.likes_stats);
            setBlingLikingPoints(response.points.toString());

            Log.i("Server","likeBling setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void cherryBombAlbum(String albumOwner, String albumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("cherryBombAlbum - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // An empty album owner means one of the current user's own albums.
            if (albumOwner.equals(""))
                albumOwner = Server.getUser().id;
            params.put("owner", albumOwner);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("cherryBombAlbum", "cherryBombAlbum " + albumOwner + " " + albumId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_cherry_bomb.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setMessage(response.message);
            setUser(response.user);

            Log.i("Server","cherryBombAlbum setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likeasaurusAlbum(String albumOwner, String albumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likeasaurusAlbum - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (albumOwner.equals(""))
                albumOwner = Server.getUser().id;
            params.put("owner", albumOwner);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likeasaurusAlbum", "likeasaurusAlbum " + albumOwner + " " + albumId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_likeasaurus.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setMessage(response.message);
            setUser(response.user);

            // The log tag text is shared with cherryBombAlbum, so log lines alone cannot tell
            // these two calls apart.
            Log.i("Server","cherryBombAlbum setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void uploadPhoto(String imgs, int imgCount, String caption) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("uploadPhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("ver", "1.0");
            params.put("lan", "en");

            Log.i("Server","PhotoUpload - FileCount "+imgCount);
            // FileCount tells the server how many numbered entries to expect. The loop below
            // writes exactly that many, numbered 1 to imgCount.
            params.put("FileCount", imgCount+"");
            // The keys are 1-based. For example, imgCount 2 writes Description_1, mpu_folder1,
            // mpu_nsfw1 and then Description_2, mpu_folder2, mpu_nsfw2. With imgCount 0 the count
            // is "0" and no numbered keys are written.
            for(int i = 1; i <= imgCount; i++)
            {
                // Every file gets the same caption, the same imgs value and the same NSFW flag,
                // because these values do not vary per index.
                params.put("Description_"+i, caption);
                params.put("mpu_folder"+i, imgs);
                params.put("mpu_nsfw"+ i, Server.isNSFWPhoto+"");
            }
            // pu_location is only sent when the flag is set. When it is false the key is left out
            // entirely rather than sent as "0".
            if(Server.isPrimaryPhoto)
                params.put("pu_location", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_handleupload.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            Log.i("Server","uploadPhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void deletePhoto(String albumId, String imgs) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("deletePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // The count of 1 matches the single key below, which is numbered from 0. Deleting more
            // photos would need delete_count to equal the number of n_delete_id keys.
            params.put("delete_count", "1");
            params.put("0_delete_id", imgs);
            params.put("albumid", albumId);
            // myimages.php handles deleting, moving, saluting and setting the primary photo. Flags
            // like confirm_delete, move_photo and confirmsalute, or the primary key, select the
            // action, so each request must send only its own.
            params.put("confirm_delete", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // The deleted flag is kept so callers can tell whether the photo was removed,
            // separately from the message text.
            setPhotoDeleted(response.deleted);
            Log.i("Server","deletePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void movePhoto(String oldAlbumId, String photoId, String newAlbumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("movePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("photo_id", photoId);
            params.put("albumid", oldAlbumId);
            params.put("targetalbum_id", newAlbumId);
            params.put("move_photo", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            // This uses requestPath rather than requestPostPath, even though the other
            // myimages.php actions here use the post variant.
            String = requestPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setPhotoMoved(response.photomoved);
            Log.i("Server","movePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void deleteAlbum(String albumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("deleteAlbum - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("deletealbum", "1");
            params.put("albumid", albumId);
            params.put("confirm_delete", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setAlbumDeleted(response.albumdeleted);
            Log.i("Server","deleteAlbum setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void editAlbumName(String albumId, String albumName) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("editAlbumName - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("album_name", albumName);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // Renaming and permission changes both go to a_album_edit.php. The server tells them
            // apart by whether album_name or acl_type is sent.
            setAlbumNameChanged(response.albumnamechanged);
            Log.i("Server","editAlbumName setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void setAlbumPermissions(String albumId, String accessType) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("setAlbumPermissions - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("acl_type", accessType);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setAlbumPermission(response.albumpermissionset);
            Log.i("Server","setAlbumPermissions setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void getAlbumCustomMembers(String albumId, String idx) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("getAlbumCustomMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // The parameter named idx is sent under the key "type".
            params.put("type", idx);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_user_select.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setAlbumCustomList(response.albumcustomlist);
            Log.i("Server","getAlbumCustomMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void addAlbumCustomMembers(String albumId, String userIds) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("addAlbumCustomMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // Adding and removing custom members both use acl_type "50". Only the add or delete
            // key carrying userIds decides which change is made.
            params.put("acl_type", "50");
            params.put("albumid", albumId);
            // userIds is passed through as one string. Any list format is up to the caller.
            params.put("add", userIds);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // All three album permission calls report through the same albumpermissionset field,
            // so callers read the same value after any of them.
            setAlbumPermission(response.albumpermissionset);
            Log.i("Server","addAlbumCustomMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void deleteAlbumCustomMembers(String albumId, String userIds) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("deleteAlbumCustomMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("acl_type", "50");
            params.put("albumid", albumId);
            params.put("delete", userIds);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setAlbumPermission(response.albumpermissionset);
            Log.i("Server","deleteAlbumCustomMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void photoSalute(String albumId, String userId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("photoSalute - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // Both photoSalute and primaryPhoto always send idx "0".
            params.put("idx", "0");
            params.put("salute", userId);
            params.put("albumid", albumId);
            params.put("confirmsalute", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);

            Log.i("Server","photoSalute setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void primaryPhoto(String albumId, String imagePath) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("primaryPhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("idx", "0");
            // The primary photo is chosen by image path rather than by image id.
            params.put("primary", imagePath);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);

            Log.i("Server","primaryPhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void setPhotoCaption(String albumId, String imageId, String caption) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("setPhotoCaption - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // The image id is sent under the key cksum. The albumId argument is not added to the
            // parameters.
            params.put("cksum", imageId);
            params.put("caption", caption);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // The confirmation is stored separately from the message, so callers can check whether
            // the caption was applied.
            setPhotoCaptionConfirmation(response.photocaptionset);
            Log.i("Server","setPhotoCaption setAccessToken");
            setAccessToken(response.accessToken);
        }

      /**
       * Loads the profile of user u and spreads the flags into many static fields. Any field the
       * reply leaves out is passed to its setter as null or zero, and a missing isblocked throws a
       * NullPointerException.
       */
      public static void getUserProfile(String u) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	// The access token is added to this log line. It is the token from before the call, not
    	// the one the server sends back.
    	addToAllRequests("getUserProfile - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "profile");
        params.put("uid", u);
        params.put("accessToken", getAccessToken());
        
            // requestPostPath is used here and requestPath in other methods. Which one an endpoint
            // needs is set per endpoint, so check the endpoint before swapping them.
            Reader a_message = Server.requestPostPath("/mobile/user.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            // Only error code 1 counts as a failure here. Any other nonzero code falls through and
            // is treated as success.
            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            	
            
            Log.i("UserProfile", "UserProfile Response" + " " + response.isliked + " " + response.isfan + " " + response.isfriend);
            
            
            
            setIsFriend(response.isfriend);
            setIsFan(response.isfan);
            
            
            // isblocked arrives as a string and only the exact value "1" means blocked. Values
            // such as "true" or " 1" set it to false.
            if(response.isblocked.equals("1")) {
                setIsBlocked(true);
            } else {
                setIsBlocked(false);
            }
            
            
            setCanPlayHolidayGame(response.canplay);
            
            setIsLiked(response.isliked);
            setIsRated(response.israted);
            setIsCrush(response.iscrush);
            
            setIsOwned(response.isowned);
            setIsOwnedLockdown(response.islockeddown);
            
            setIsOnline(response.isonline);
            setHasSalute(response.hassalute);
            
            setHHCost(response.hhcost);
            setBlingPower(response.blingpower);

            setReinvite(response.inviteback);
            setTopFriend(response.istopfriend);
            
            
            
            setFamily(response.isfamily);
            setUserProfile(response.userprofile);
            setAboutMe(response.aboutme);
            setOwnMe(response.ownme);
            
            
            setActivePowerups(response.powerups);
            
            
            setUser(response.user);
            
            setShitfacerImg(response.shitfacedbyimg);
            setShitfacerId(response.shitfacedby);
            setShitfacedColor(response.shitfacedcolor);
            
            
            setAbilityStoneActive(response.abilitystoneactive);

            
            //Get VIP Icon
            setVipIcon(response.vipicon);
            
            
            setVipBackground(response.vipplusbg);
            
            
            setLBRankings(response.lbranks);
            setUserBling(response.userbling);
            
            setResetLikesRates(response.ratelikereset);
            
            setCanBless(response.canbless);
            setBlessingCount(response.blessingcount);
            setBlessingType(response.blesstype);
            
            setAchievementCounts(response.achievementcounts);
            
            setMemberSince(response.membersince);
            
            setTransferTax(response.transfertax);
            setGameRoomTokens(response.gameroomtokens);
        
            
            setInterests(response.interests);
            
            setMemberBoosted(response.boosted);
            
            setCanSuperLike(response.superlike);
            
            Log.i("Server", "getUserProfile setAccessToken");

            // The token is replaced after every setter has run. If any setter before it throws,
            // the old token stays stored.
            setAccessToken(response.accessToken);
            
       
    }
      
      /**
       * Asks the server to invite user u back. The result is stored through setUserReinvited and
       * the message through setMessage.
       */
      public static void reinviteUser(String u) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("reinviteUser - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", getAccessToken());
        params.put("u", u);
        
            Reader a_message = Server.requestPostPath("/mobile/lb_invite_back.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            
            setUser(response.user);
            setMessage(response.message);
            
            setUserReinvited(response.reinvited);
            
            Log.i("Server", "reinviteUser setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Resends a referral invite for ref_id. The send_invite=1 flag tells this endpoint to act
       * instead of just reading.
       */
      public static void sendReminder(String ref_id) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("sendReminder - " + getAccessToken());
  	
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("accessToken", getAccessToken());
      params.put("ref_id", ref_id);
      params.put("send_invite", "1");
      
          Reader a_message = Server.requestPostPath("/mobile/a_ref_dash.php", params);
          
          Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

          if (response.error == 1) {
          	throw new ErrorException(response);
          }
          
          setUser(response.user);
          setMessage(response.message);
           
          
          Log.i("Server", "sendReminder setAccessToken");

          setAccessToken(response.accessToken);
          
          return;
    }
      
      /**
       * Sends a like (vote=1) for user u. When the server asks for a captcha, the likes, points
       * and easter egg values are not updated.
       */
      public static void likeUser(String u) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("likeUser - " + getAccessToken());
  	
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("accessToken", getAccessToken());
      params.put("uid", u);
      params.put("vote", "1");
      
      Responses.AuthCommon response;
          Reader a_message = Server.requestPostPath("/mobile/a_vote.php", params);
          
          response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
 		
          if (response.error == 1) {


          	throw new ErrorException(response);
          }
          
          setUser(response.user);
          
          //Captcha Set
          setShowCaptcha(response.showcaptcha);
          
          // When a captcha is needed, the reply has no likes or points fields. Reading points
          // there would throw a NullPointerException, so those setters stay in the else branch.
          if(response.showcaptcha == true) {
        	  setAppCaptcha(response.captcha);
          } else {
        	  //Set Likes Defaults
              
              setLikes(response.likes);
              // points is turned into a String for its setter, so a reply without points throws a
              // NullPointerException before the easter egg and the token are stored.
              setPhotoRatingPoints(response.points.toString());
              setEasterEgg(response.easteregg); 
          }
 
          
          
          Log.i("Server", "likeUser setAccessToken");

          setAccessToken(response.accessToken);
          
          return;
    }

      /**
       * Forwards message mid from folder to toUid with extra text msg. The server's reply text
       * goes to the notice field, not to message.
       */
      public static void forwardMessage(String folder, String id1, String toUid, String msg) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("forwardMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "forward");
        params.put("folder", folder);
        params.put("mid", id1);
        params.put("touid", toUid);
        params.put("message", msg);
        params.put("accessToken", getAccessToken());
        
            Reader a_message = Server.requestPostPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

            if (response.error == 1) {
           		throw new ErrorException(response);
            }
            
            setUser(response.user);
            setNoticeMessage(response.notice);
            
            Log.i("Server", "forwardMessage setAccessToken");

            setAccessToken(response.accessToken);
        
    }

      /**
       * Starts a new private message. Both this method and replyMessage post to a_privmsg.php with
       * send=1, and only the folder field tells them apart.
       */
      public static void sendMessage(String u, String subject, String message) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("sendMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u", u);
		params.put("send", "1");
		params.put("subject", subject);
		params.put("body_n", message);
        params.put("accessToken", getAccessToken());
        
            Reader a_message = Server.requestPostPath("/mobile/a_privmsg.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

            if(response.error == 1) {
           		throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            
            Log.i("Server", "sendMessage setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Sends a reply. The body is written to the log in plain text before the request goes out.
       */
      public static void replyMessage(String u, String subject, String message, String folder) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("replyMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u", u);
		params.put("send", "1");
		params.put("folder", folder);
		params.put("subject", subject);
		params.put("body_n",  message);
        params.put("accessToken", getAccessToken());
        
        Log.i("replyMessage", "replyMessage - " + message);
        
        
            Reader a_message = Server.requestPostPath("/mobile/a_privmsg.php", params);
            
            
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            
            Log.i("Server", "getReplyMessage setAccessToken");

            setAccessToken(response.accessToken);

    }
      
      /**
       * Sends a rating for owner. number is passed on unchanged as the rating, and any range check
       * is left to the server.
       */
      public static void rateUser(String owner, String number) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("rateUser - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", getAccessToken());
        params.put("owner", owner);
        params.put("rating", number);
        
            Reader a_message = Server.requestPostPath("/mobile/a_rate_user.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
 		
            if (response.error == 1) {
           		throw new ErrorException(response);
            }
            
            setUser(response.user);
            setMessage(response.message);
            
            setShowCaptcha(response.showcaptcha);
            
            // This follows the same captcha rule as likeUser: rates and easter egg are updated
            // only when no captcha is shown.
            if(response.showcaptcha == true) {
          	  	setAppCaptcha(response.captcha);
            } else {
            	setRates(response.rates);
            	setEasterEgg(response.easteregg); 
            }
            
            

            
            Log.i("Server", "rateUser setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Fetches one page of a message folder. page is sent as decimal text, so page 2 is sent as
       * "2".
       */
      public static void getMessages(String folder, int page) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getMessages - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_folder");
        params.put("folder", folder);
        params.put("page", page + "");
        params.put("accessToken", getAccessToken());
        
        Log.i("getMessages", "type - " + folder);

            Reader a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
           
            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            
            // msgs is logged before it is stored. A reply without msgs throws a
            // NullPointerException here, so the list and the token are not updated.
            Log.d("Messages", response.msgs.toString());
            
            
            setUser(response.user);
            setMessageItems(response.msgs);
            
            Log.i("Server", "getMessages setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Fetches one full message by mid from folder and stores it through setDetailMessageItem.
       */
      public static void getDetailedMessage(String folder, String mid) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getDetailedMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_message");
        params.put("folder", folder);
        params.put("mid", mid);
        params.put("accessToken", getAccessToken());
        
        Log.i("getDetailedMessage", "type - " + folder);


            Reader a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            
            setUser(response.user);
            setDetailMessageItem(response.msg);
            
            Log.i("Server", "getDetailedMessage setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Loads the quoted body and rcid needed to write a reply to message replyto.
       */
      public static void getReplyMessage(String folder, String replyto) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getReplyMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "reply");
        params.put("folder", folder);
        params.put("reply_to", replyto);
        params.put("accessToken", getAccessToken());
        
        Log.i("getReplyMessage", "type - " + folder);

        
            Reader a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
                    
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            setUser(response.user);
            setReplyMessageBody(response.reply_msg_body);
            setReplyRCID(response.rcid);
            
            Log.i("Server", "getReplyMessage setAccessToken");

            setAccessToken(response.accessToken);

            return;
    }

      /**
       * Marks every message in folder as read. The server's confirmation text goes to the notice
       * field.
       */
      public static void markAllReadMessage(String folder) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("markAllRead - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "mark_all_read");
        params.put("folder", folder);
        params.put("accessToken", getAccessToken());
        
        Log.i("markAllRead", "type - " + folder);


            Reader a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            
            setUser(response.user);
            setNoticeMessage(response.notice);
            
            Log.i("Server", "markAllRead setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * mids is passed on as given. Its format, a single id or a list, is whatever the endpoint
       * accepts.
       */
      public static void deleteMessage(String folder, String mids) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("deleteMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "delete");
        params.put("folder", folder);
        params.put("mids", mids);
        params.put("accessToken", getAccessToken());
        
        Log.i("deleteMessage", "type - " + folder);


            Reader a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            setUser(response.user);
            setNoticeMessage(response.notice);
            
            Log.i("Server", "deleteMessage setAccessToken");

            setAccessToken(response.accessToken);
    }

      

      /**
       * Loads the banners together with the album list, because both come back in the same reply.
       */
      public static void getBanners() throws ErrorException, JsonSyntaxException, JsonIOException,
                                                 Exception {
    	addToAllRequests("getBanners - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("accessToken", getAccessToken());
              Reader blasts = Server.requestPath("/mobile/banners.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              // banners is logged before it is stored. A reply without banners throws a
              // NullPointerException here.
              Log.d("Banners", response.banners.toString());
              setUser(response.user);
              setBanners(response.banners);
              setAlbumList(response.albumslist);
              Log.i("Server", "getBanners setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }

      /**
       * Posts a blast. The tn argument is used as a parameter name with the value "1", so the
       * caller decides which flag gets set.
       */
      public static void addBlast(String blast, String tn, String level, String blingcheck, String user) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("addBlast - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("blast", blast);
          params.put("level", level);
          params.put("lounge_id", "0");
          params.put("core_interest", "0");
          params.put("unpaid", "1");
          params.put("blingcheck", blingcheck);
          params.put(tn, "1");
          params.put("accessToken", getAccessToken());
          
          //For Gift Blasts
          if(!user.equals(Server.getUser().id)) {
	          params.put("recip", user);
	          params.put("giftmessage", blast);
          }
          
              Reader ablast = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(ablast, Responses.AuthCommon.class);

              if (response.error == 1) {
                  throw new ErrorException(response);
              }
              setUser(response.user);
              setMessage(response.message);
              Log.i("Server", "addBlast setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }
      
      /**
       * Posts a blast that uses a gift. userId is sent under the usegift key, and unpaid,
       * blingcheck and recip are not sent.
       */
      public static void addGiftBlast(String blast, String level, String userId) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
   
    	addToAllRequests("addGiftBlast - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("blast", blast);
          params.put("level", level);
          params.put("lounge_id", "0");
          params.put("core_interest", "0");
     
          params.put("usegift", userId);
          params.put("accessToken", getAccessToken());
          
          
              Reader ablast = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(ablast, Responses.AuthCommon.class);

              if (response.error == 1) {
                  throw new ErrorException(response);
              }
              setUser(response.user);
              setMessage(response.message);
              Log.i("Server", "addGiftBlast setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }

      /**
       * Uses the same add_blast.php endpoint, but getblasts=1 tells it to return the level and
       * background lists instead of posting.
       */
      public static void getBlastLevels() 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getBlastLevels - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("getblasts", "1");
          params.put("accessToken", getAccessToken());
              Reader blasts = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  throw new ErrorException(response);
              }
      
              setUser(response.user);
              setBlastLevelItems(response.blastlevels);
              setBlastBgItems(response.blastbg);
              
              setGiftBlastsCount(response.giftblastscount);
              
              Log.i("Server", "addBlast setAccessToken");

              setAccessToken(response.accessToken);

              return;
      }
      
      /**
       * Uses add_blast.php with giftblasts=1 to list the gift blasts that are available.
       */
      public static void getGiftBlasts() 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getGiftBlasts - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("giftblasts", "1");
          params.put("accessToken", getAccessToken());
              Reader blasts = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  throw new ErrorException(response);
              }
              setUser(response.user);
              setGiftBlastItems(response.giftblasts);
              
              Log.i("Server", "addBlast setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }
      
      /**
       * Fetches blasts starting at offset idx, sent as decimal text, for blastid. Cost, pitch,
       * daily bonus and time come back in the same reply.
       */
      public static void getBlasts(int idx, String blastid) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getBlasts - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("accessToken", getAccessToken());
          params.put("blastid", blastid);
          params.put("idx", idx + "");
              Reader blasts = Server.requestPath("/mobile/blasts.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              // blasts is logged before it is stored, so a reply without blasts throws before any
              // setter runs.
              Log.d("Blasts", response.blasts.toString());
              setUser(response.user);
              setBlastItems(response.blasts);
              setBlastCost(response.blast_cost);
              setBlastPitch(response.blast_pitch);
              setBlastDailyBonus(response.blast_dailybonus);
              setBlastTime(response.blast_time);
              Log.i("Server", "getBlasts setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }

      /**
       * Loads comments for a blast item. The type=blast parameter makes the shared comments
       * endpoint return blastcomments.
       */
      public static void getBlastComments(String itemid) throws ErrorException, JsonSyntaxException, JsonIOException,
                                                                Exception {
    	addToAllRequests("getBlastComments - " + getAccessToken());
    	
          HashMap<String, String> params =  new HashMap<String, String>();
          params.put("type", "blast");
          params.put("accessToken", getAccessToken());
          params.put("i", itemid);
            Reader response = Server.requestPath("/mobile/a_profile_comments.php", params);
            Responses.AuthCommon news = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
            if (news.error == 1) {
                Log.i("Exception", "Throwing Exception");
                throw new ErrorException(news);
            }
            setUser(news.user);
            setCommentItems(news.blastcomments);
            Log.i("Server", "getBlastComments setAccessToken");
            setAccessToken(news.accessToken);
            return;
    }
      
      /**
       * An empty id1 falls back to the current user's id. Error code 4 is also treated as a
       * failure here, which only this method does.
       */
      public static void addComment(String id1, String id2, String commentBody, String type) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("addComment - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("action", "get_items");
          params.put("accessToken", getAccessToken());
          params.put("id1", id1.equals("") ? getUser().id : id1);
          params.put("id2", id2);
          params.put("comment_body", commentBody);
          params.put("cmd", "add");
          params.put("type", type);
              Reader news = Server.requestPath("/mobile/a_add_comment.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(news, Responses.AuthCommon.class);
              if (response.error == 1 || response.error == 4) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              Log.d("Comments", response.comments.toString());
              setUser(response.user);


              // The new comments from the reply go first, then the comments already stored. For
              // example, reply [c3] with stored [c2, c1] gives [c3, c2, c1]. A null reply or
              // stored array throws a NullPointerException.
              ArrayList <CommentItem>values = new ArrayList<CommentItem>(Arrays.asList(response.comments));


              values.addAll(Arrays.asList(getCommentItems()));

              // The merged list replaces the stored list in one step, so nothing is stored unless
              // the merge finished.
              setCommentItems(values.toArray(new CommentItem[values.size()]));
              Log.i("Server", "addComment setAccessToken");
              setAccessToken(response.accessToken);
              return;

      }
      
      /**
       * Replaces the stored comments with one page for photo id2 of user u. An empty id1 means the
       * current user.
       */
      public static void getPhotoComments(String id1, String id2, int idx) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getPhotoComments - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("action", "get_items");
          params.put("accessToken", getAccessToken());
          params.put("u", id1.equals("") ? getUser().id : id1);
          params.put("i", id2);
         params.put("idx", idx+"");

              Reader news = Server.requestPath("/mobile/a_photo_comments.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(news, Responses.AuthCommon.class);
              if (response.error == 1) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              Log.d("Comments", response.comments.toString());
              setUser(response.user);

              setCommentItems(response.comments);

              Log.i("Server", "getPhotoComments setAccessToken");
              setAccessToken(response.accessToken);
              return;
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
			Server.setPhoneNumber(obj.phone_number);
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
			Server.setVIPBuzz(res.vip_buzz);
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
