package com.dorvitra.mobile.utils;
import com.dorvitra.mobile.siteObjects.AchievementFilterItem;
import com.dorvitra.mobile.siteObjects.AchievementStats;
import com.dorvitra.mobile.siteObjects.AchievementStatsItem;
import com.dorvitra.mobile.siteObjects.ActiveBlingListItem;
import com.dorvitra.mobile.siteObjects.AlbumItem;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.BlastBgItem;
import com.dorvitra.mobile.siteObjects.BlastLevelItem;
import com.dorvitra.mobile.siteObjects.BlingIcons;
import com.dorvitra.mobile.siteObjects.BlingShopItems;
import com.dorvitra.mobile.siteObjects.BoostCostItem;
import com.dorvitra.mobile.siteObjects.BoostPrizeItem;
import com.dorvitra.mobile.siteObjects.ChangeLogItem;
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.siteObjects.FriendRequestItem;
import com.dorvitra.mobile.siteObjects.GiftBlastItem;
import com.dorvitra.mobile.siteObjects.GiftShopItems;
import com.dorvitra.mobile.siteObjects.InviteFriendsItem;
import com.dorvitra.mobile.siteObjects.LEAchievement;
import com.dorvitra.mobile.siteObjects.LeaderboardRankItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsListItem;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.siteObjects.LevelupItem;
import com.dorvitra.mobile.siteObjects.LevelupRewardItem;
import com.dorvitra.mobile.siteObjects.MemberItem;
import com.dorvitra.mobile.siteObjects.MyBlingItem;
import com.dorvitra.mobile.siteObjects.OnlineBuddiesItem;
import com.dorvitra.mobile.siteObjects.PhotoItem;
import com.dorvitra.mobile.siteObjects.PokeItem;
import com.dorvitra.mobile.siteObjects.PokesListItem;
import com.dorvitra.mobile.siteObjects.RankStatsItem;
import com.dorvitra.mobile.siteObjects.RecentLevelupItem;
import com.dorvitra.mobile.siteObjects.RecentPhotoItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.ResetLikesRatesItem;
import com.dorvitra.mobile.siteObjects.SecretAdmirerItem;
import com.dorvitra.mobile.siteObjects.SendBlingItem;
import com.dorvitra.mobile.siteObjects.SendDrinksItem;
import com.dorvitra.mobile.siteObjects.ShoutboxItem;
import com.dorvitra.mobile.siteObjects.StatsItem;
import com.dorvitra.mobile.siteObjects.VIPPackageItem;
import com.dorvitra.mobile.siteObjects.VIPSettingsItem;
import com.dorvitra.mobile.siteObjects.WeeklyChallengeItem;

/**
 * Holds static storage fields for many app data lists and settings,
 * with getters and setters for each.
 */
public class Server {

    /**
     * These blind box strings start as empty strings rather than null, so callers can read them
     * before any server data arrives without a null check. Their setters accept null, which
     * removes that guarantee.
     */
    public static String blindBoxItemId = "";
    public static String blindBoxItemImg = "";
    public static String blindBoxItemName = "";
    public static String blindBoxItemCredits = "";
    public static String blindBoxMessage = "";
    public static String payGiftId = "";

    /**
     * Public and also reached through isBlindBox() and setIsBlindBox(); both paths read and write
     * the same field.
     */
    public static boolean isBlindBox;

    /**
     * Public fields with getters and setters; writing them directly skips nothing here, since
     * those setters only assign.
     */
    public static ActiveBlingListItem[] activeBlinglist;
    public static BlingIcons[] blingIcons;
    /**
     * Milliseconds since the epoch, written only by setBlingIcons in this class; it stays 0 until
     * the first call.
     */
    public static long blingIconsStartTime;

    public static PokesListItem[] pokeslist;

    /**
     * Kept as a String, not a number, and starts at "0" so a display shows a count before the
     * server answers.
     */
    private static String giftBlastsCount = "0";

    /**
     * Like the other private fields without an initializer, this is null until its setter runs, so
     * getters may return null.
     */
    private static String mVIPStatus;

    private static String vipPlusUrl;
    private static String vipPlusCost;
    private static String vipStdBenefits;
    private static String vipPlusBenefits;
    private static String mVIPExpireDate;

    private static String mBoostText;
    private static String mBoostTime;

    /**
     * Public and also reached through isBoosted() and setIsBoosted(); both paths share this one
     * field.
     */
    public static boolean isBoosted;
    private static boolean isBlingShownOnPN;

    private static SendBlingItem[] mSendBlingItems;
    private static SendDrinksItem[] mSendDrinksItems;

    /**
     * Two-dimensional and stored as given; neither the outer nor the inner arrays are checked for
     * null or length.
     */
    private static StatsItem[][] statsItems;

    private static RankStatsItem rankStats;

    private static AchievementStatsItem achStats;

    private static VIPSettingsItem[] vipBackgrounds;

    private static AlbumItem[] mAlbumItems;

    private static SecretAdmirerItem[] mSecretAdmirerMatches;
    private static SecretAdmirerItem[] mSecretAdmirers;
    private static SecretAdmirerItem[] mSecretAdmirerPeople;
    private static SecretAdmirerItem[] mSecretAdmirerGuess;

    private static RecentPhotoItem[] mRecentPhotoItems;
    private static PhotoItem[] mPhotoItems;

    private static RecipientItem[] mRecipientItems;

    private static ShoutboxItem[] mShouts;
    private static OnlineBuddiesItem[] mOnlineUsers;

    private static BlastBgItem[] mBlastBgItems;

    private static GiftBlastItem[] mGiftBlastItems;

    private static BlastLevelItem[] mBlastLevelItems;

    private static PokeItem[] mPokeItems;
    private static FriendRequestItem[] mFriendRequestItems;
    private static MemberItem[] mMemberItems;
    private static FriendItem[] mFriendItems;

    private static MyBlingItem[] mBlingItems;
    private static String[] mGroupTitles;

    private static VIPPackageItem[] mVIPPackageItems;
    private static String[] mVIPBenefits;

    private static LevelupItem[] mLevelupItems;
    private static LevelupRewardItem[] mLevelupRewardItems;
    private static RecentLevelupItem[] mRecentLevelups;
    private static LevelupInstrItem[] mLevelupInstrItems;

    private static ChangeLogItem[] mChangeLogItems;
    private static AchievementStats mAchievementStats;
    private static AchievementFilterItem[] mAchievementFilterItems;

    private static AlertFilterItem[] mAlertFilterItems;

    private static InviteFriendsItem[] mInviteFriendsItems;

    private static BoostPrizeItem[] mBoostPrizeItems;
    private static BoostCostItem[] mBoostCostItems;

    private static GiftShopItems[] mGiftShopItems;
    private static BlingShopItems[] mBlingShopItems;

    private static WeeklyChallengeItem[] mChallenges;

    /**
     * A single item, unlike mVIPChallengeRewards below, which holds an array.
     */
    private static WeeklyChallengeItem mChallengeRewards;
    private static WeeklyChallengeItem[] mVIPChallengeRewards;

    private static ResetLikesRatesItem[] mResetLikesRates;

    private static LeaderboardRankItem[] mLBRankings;

    private static SendBlingItem[] mUserBling;

    private static String mLEAchievement;
    private static LEAchievement[] mLEAchievements;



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

    private static LeaderboardsListItem[] mLeaderboardListItems;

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
     * Set through setLeaderboardDefaultItem but read through getLeaderboardToOpen; both names
     * refer to this same field.
     */
    private static LeaderboardsListItem mLeaderboardDefaultItem;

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


}
