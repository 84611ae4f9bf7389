package com.dorvitra.mobile.utils;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.billingclient.api.BillingClient;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.BlockedUserItem;
import com.dorvitra.mobile.siteObjects.BlogsItem;
import com.dorvitra.mobile.siteObjects.CalendarItem;
import com.dorvitra.mobile.siteObjects.CalendarUnlockItem;
import com.dorvitra.mobile.siteObjects.CouponItem;
import com.dorvitra.mobile.siteObjects.FamilyBonusItem;
import com.dorvitra.mobile.siteObjects.FeaturedHomeItem;
import com.dorvitra.mobile.siteObjects.HappyHourItem;
import com.dorvitra.mobile.siteObjects.HappyHourSign;
import com.dorvitra.mobile.siteObjects.InAppItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsItem;
import com.dorvitra.mobile.siteObjects.MumVotesItem;
import com.dorvitra.mobile.siteObjects.MumsItem;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.dorvitra.mobile.siteObjects.PostingsItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.siteObjects.RecentAchieversItem;
import com.dorvitra.mobile.siteObjects.ReinviteItem;
import com.dorvitra.mobile.siteObjects.SpotlightItem;
import com.dorvitra.mobile.siteObjects.UserProfile;
import com.dorvitra.mobile.siteObjects.VIPSettingsItem;
import com.dorvitra.mobile.siteObjects.VdayCardsItem;
import com.dorvitra.mobile.siteObjects.VdayGiftsItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.siteObjects.WeeklyBonusItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Process-wide holder for session and screen state. Every field is static, so values survive
 * across activities until overwritten or cleared. Getters hand back the stored reference itself,
 * so changes a caller makes to a returned array or map are seen by every other caller.
 */
public class Server {

	private static SharedPreferences mSettings;
	private static String mDeviceId;
	/**
	 * Starts as an empty string rather than null, so getRegd never returns null before setRegId
	 * runs.
	 */
	private static String mRegId = "";

	/**
	 * Public and also reachable through the getter and setter. The reference stays set until
	 * setMainActivity replaces it.
	 */
	public static MainActivity mainActivity;
	private static WebFeatureItem webFeatureItem;
	private static HashMap<String, FeaturedHomeItem[]> mFeaturedItems;
	/**
	 * Starts as an empty map, but setInAppList can replace it with any map, including null.
	 */
	private static HashMap<String,String> inAppList = new HashMap<String,String>();
	private static InAppItem[] mInAppItems;
	private static CouponItem[] mCouponItems;
	private static String mAppliedCoupon;
	private static int mBlingDefaultTab;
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

	private static ClipData mClipData;
	/**
	 * Holds the bitmaps in memory until setUserPhotos replaces the array.
	 */
	private static Bitmap[] mUserPhotos;
	/**
	 * App-link targets start as empty strings, so their getters return non-null until a setter
	 * passes null.
	 */
	private static String mAppLinkUserId = "";
	private static String mAppLinkAlbumId = "";
	private static String mAppLinkPhotoId = "";
	private static String mAppLinkMessageId = "";
	private static String mAppLinkLevel = "";
	public static CalendarItem[] calendarItems;
	public static CalendarUnlockItem[] calendarUnlockItems;
	private static WeeklyBonusItem[] weeklyBonusItems;
	private static String weeklyBonusMsg;
	private static String weekStart;
	private static String weekEnd;	
	
	private static HashMap<String, HappyHourItem[]> happyHourItems;
    private static String[] happyHourPitch;
    private static String[] happyHourTitles;
    private static HappyHourSign[] happyHourSign;
    /**
     * Happy-hour values are kept as raw strings and stay null until set. Callers must handle null
     * before parsing them.
     */
    private static String happyHourCost = null;
    private static String happyHourCreditsCost = null;
    private static String happyHourPurchaseType = null;
    private static String happyHourInstr = null;
    private static String happyHourMax = null;
    private static String happyHourPreviousStart = null;
    private static String happyHourNextStart = null;
    private static String happyHourMessageSet = null;
    private static String referrerUrl = null;
    private static String happyHourBooked = null;
    private static String happyHourRaffleSize = null;
    private static String happyHourRaffleSizeUser = null;
    private static HappyHourItem currentHappyHour = null;

	private static String recentScreen;
	
	private static HashMap<String, ProposalItem[]> proposals;
	
	private static SpotlightItem spotlight;
	
	/**
	 * Held as a string; null until setOnlineFriendsCount is called.
	 */
	private static String onlineFriendsCount = null; // Total # of friends online.

	private static VdayCardsItem[] vdayCards;
	private static VdayGiftsItem[] vdayGifts;

    private static String vdayTxt1 = null, vdayTxt2 = null;
    private static String vdayTxt3 = null, vdayTxt4 = null;

	private static UserProfile.Buzz mBuzz;
	private static OwnedMembersItem[] mCrushes;
	private static String mCrushMsg;
	private static BlockedUserItem[] mBlockedUserItems;
	private static AlertItem[] mLikeBackItems;
	private static AlertItem[] mRateBackItems;
	private static AlertItem[] mAlertItems;
	private static BlogsItem[] mBlogItems;
	private static MumsItem mMum;
	private static MumsItem[] mMumItems;
	private static MumVotesItem[] mMumVoteItems;
	private static String mMumBody;
	/**
	 * Defaults to false until setMumVote is called.
	 */
	private static boolean mMumCanVote;
	private static PostingsItem[] mBlogPostingItems;
	private static String mBlogPost;

	private static LeaderboardsItem[] mLeaderboardItems;
	private static VIPSettingsItem[] vipColors;
	private static VIPSettingsItem[] vipBuzz;
	private static VIPSettingsItem[] vipBadges;

	private static String vipIcon = "";
	private static boolean vipPlus;
	private static String vipPlusBenefits;
	private static String vipPlusBg = "";
	private static String vipPlusCost;
	private static String vipPlusUrl;
	private static String vipStdBenefits;
	
	private static ReinviteItem[] mReinviteItems;
	private static RecentAchieversItem[] mRecentAchieversItems;
	
	private static FamilyBonusItem[] mFamilyBonusItems;
	private static String mFamilyBonusInfo;
	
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
	
	private static String mRecipientId = "";
	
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
	
	private static int mPhotosToUpload;
	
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
}
