package com.dorvitra.mobile.utils;

import android.graphics.Bitmap;
import com.dorvitra.mobile.siteObjects.AbilitiesLogItem;
import com.dorvitra.mobile.siteObjects.AchievementUserSummary;
import com.dorvitra.mobile.siteObjects.AchievementsItem;
import com.dorvitra.mobile.siteObjects.AlbumInfo;
import com.dorvitra.mobile.siteObjects.AlbumOwner;
import com.dorvitra.mobile.siteObjects.BlastItem;
import com.dorvitra.mobile.siteObjects.BlindBoxItems;
import com.dorvitra.mobile.siteObjects.BlingCounts;
import com.dorvitra.mobile.siteObjects.BonusList;
import com.dorvitra.mobile.siteObjects.BootyGifts;
import com.dorvitra.mobile.siteObjects.CommentItem;
import com.dorvitra.mobile.siteObjects.DailyBonusList;
import com.dorvitra.mobile.siteObjects.DetailMessageItem;
import com.dorvitra.mobile.siteObjects.EasterEggItem;
import com.dorvitra.mobile.siteObjects.GiftCounts;
import com.dorvitra.mobile.siteObjects.LikeStats;
import com.dorvitra.mobile.siteObjects.LotteryItem;
import com.dorvitra.mobile.siteObjects.MessageItem;
import com.dorvitra.mobile.siteObjects.MyDrinksItem;
import com.dorvitra.mobile.siteObjects.OnlineNowMoreOptionsItem;
import com.dorvitra.mobile.siteObjects.OwnedFeedItem;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.dorvitra.mobile.siteObjects.PendingInvitesItem;
import com.dorvitra.mobile.siteObjects.PersonalBonusItem;
import com.dorvitra.mobile.siteObjects.PhotoCommentItem;
import com.dorvitra.mobile.siteObjects.PhotoItem;
import com.dorvitra.mobile.siteObjects.Questions;
import com.dorvitra.mobile.siteObjects.ReferralDash;
import com.dorvitra.mobile.siteObjects.ReferredFriendsItem;
import com.dorvitra.mobile.siteObjects.RoundItem;
import com.dorvitra.mobile.siteObjects.RoundRecipientItem;
import com.dorvitra.mobile.siteObjects.SearchFilter;
import com.dorvitra.mobile.siteObjects.SearchItem;
import com.dorvitra.mobile.siteObjects.SecretAdmirerCounts;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.siteObjects.UserDataCounts;
import com.dorvitra.mobile.siteObjects.WeeklyBonusItem;
import com.dorvitra.mobile.siteObjects.WinnerItem;

/**
 * Holds static storage fields for app-wide state and the getter and setter
 * accessors that read and write them.
 */
public class Server {

	/**
	 * Public and mutable. setUser() is the only method here that writes it, but any class can
	 * overwrite it. It starts as an empty string, not null, so code that reads it before login
	 * sees "".
	 */
	public static String userId = "";
	/**
	 * Fields given an initial "" return an empty string until set. Fields with no initializer
	 * return null (or false for booleans). Callers reading before the matching setter runs must
	 * handle whichever default applies.
	 */
	private static String noticeMsg = "";
	private static String likes = "";	
	private static String crush = "";
	private static String blastLikingPoints = "";
	private static String mBlastCost;
	private static String mBlastPitch;
	private static String mBlastDailyBonus;
	private static String mPhotoDailyBonus;
	private static String mMyBlingDailyBonus;
	private static String mBlastTime;
	private static String mPwdChange = "";
	private static String mPwdRecovered = "";
	private static String mSearchCount = "";
	private static String mDonation;
	private static String buyRoundsText;
	private static boolean buyRounds;
	private static String challengePoints;
	private static String challengeAchievement;
	private static String challengeBlingImage;
	private static String challengeBlingName;
	private static String vipchallengePoints;
	private static String vipchallengeAchievement;
	private static String vipchallengeBlingImage;
	private static String vipchallengeBlingName;
	private static String photoRating = "";	
	private static String photoLikingCount = "";
	private static String photoRatingCount = "";
	private static String photoRatingPoints = "";
	private static String photoLikingPoints = "";
	private static String blingLikingPoints = "";
	private static LikeStats mLikeStats;
	private static AchievementUserSummary mAchievementUserSummary;
	private static AchievementsItem[] mAchievementItems;
	private static String weekStart;
	private static String weekEnd;
	private static String weeklyBonusMsg;
	private static String personalBonusMsg;
	private static String personalBonusTitle;
	private static String personalBonusConf;
	private static String replyMessageBody = "";
	private static String replyrcid = "";	
	private static String detailedMessageBody = "";
	private static String rates = "";
	private static boolean mEmailChange;
	private static User user;	
	private static SearchFilter mSearchFilter;
	private static UserDataCounts counts;
	private static SecretAdmirerCounts secretAdmirerCounts;
	private static BlingCounts blingcount;
	private static RoundItem[] mRoundItems;
	private static RoundRecipientItem[] mRoundRecipientItems;
	/**
	 * These three are public as well as having accessors, so they can change without going through
	 * the setters.
	 */
	public static ReferralDash referralDash;
	public static ReferredFriendsItem[] referredFriends;
	public static PendingInvitesItem[] pendingInvites;
	private static MessageItem[] mMessageItems;
	private static EasterEggItem mEasterEgg;
	private static String ownedStats;
	private static String ownedRules;
	private static OwnedMembersItem mOwner;
	private static OwnedMembersItem[] mOwnedMembers;
	private static MyDrinksItem[] gifts;
	private static Bitmap userPhoto;
	private static String[] bonusPoints;
	private static String bootyMessage = "";
	private static boolean canReplayBooty;
	private static boolean isBootyOpen;
	private static boolean isBootyClose;
	private static BonusList[] bonusList;
	private static DailyBonusList[] dailyBonusList;
	private static BootyGifts[] bootyGifts;
	private static Questions[] profileSettings;	
	private static GiftCounts[] giftCounts;
	private static BlindBoxItems[] blindBoxes;
	private static AlbumOwner mAlbumOwner;
	private static AlbumInfo mAlbumInfo;
	private static PhotoItem mPhotoInfo;
	private static CommentItem[] mCommentItems;
	private static DetailMessageItem mDetailMessage;
	private static AbilitiesLogItem[] mAbilitiesLogItems;
	private static LotteryItem[] mLotteries;
	private static WinnerItem[] mLotteryWinners;

	private static OwnedFeedItem[] mOwnedFeed;
	private static BlastItem[] mBlastItems;
	private static SearchItem[] mSearchResultItems;
	private static PhotoCommentItem[] mPhotoCommentItems;
	private static OnlineNowMoreOptionsItem[] mOnlineNowMoreOptions;
	private static WeeklyBonusItem[] weeklyBonusItems;
	private static PersonalBonusItem[] personalBonusItems;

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
}
