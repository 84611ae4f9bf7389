package com.dorvitra.mobile.utils;
import android.content.SharedPreferences;
import com.dorvitra.mobile.siteObjects.AboutMe;
import com.dorvitra.mobile.siteObjects.AchievementCounts;
import com.dorvitra.mobile.siteObjects.AlbumItem;
import com.dorvitra.mobile.siteObjects.AppCaptcha;
import com.dorvitra.mobile.siteObjects.BlastItem;
import com.dorvitra.mobile.siteObjects.Collectible;
import com.dorvitra.mobile.siteObjects.Discount;
import com.dorvitra.mobile.siteObjects.HappyHourItem;
import com.dorvitra.mobile.siteObjects.OwnMe;
import com.dorvitra.mobile.siteObjects.Recipient;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.SpinBottle;
import com.dorvitra.mobile.siteObjects.StimulusItem;
import com.dorvitra.mobile.siteObjects.TOS;
import com.dorvitra.mobile.siteObjects.TransferTax;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.siteObjects.UserProfile;
import java.util.HashMap;

/**
 * Process-wide holder of the latest values the app has stored; every member is static, so one
 * value is shared by all screens until something overwrites it. Nothing here is synchronized, so
 * writes from several threads can interleave. Unset String fields start as "" (newUserId starts as
 * null), object and array fields start as null, and booleans start as false.
 */
public class Server {
	
	private static String memberSince = "";
	/**
	 * Public String and boolean fields can be written directly, which skips any rule a setter
	 * applies; for example, isCherryBombingEnabled can be set without the "1" check in
	 * setCherryBombing.
	 */
	public static String bootyDisplayTime = "";
	public static String gameDisplayTime = "";
	private static String gameRoomTokens = "";
	private static String blingPower = "";
	private static String mInterests = "";
	
	private static String isFriend = "";
	private static String isFan = "";
	private static String isCrush = "";
	private static String isOwned = "";
	private static boolean isOwnedLockdown;
	private static String isLiked = "";
	private static String isRated = "";
	private static String fan = "";
	
	/**
	 * These three values are stored independently, so a reader may see an id from one update
	 * paired with a color or image from another.
	 */
	private static String shitfacerId = "";
	private static String shitfacedColor = "";
	private static String shitfacerImg = "";

	private static String vipIcon = "";
	private static String vipPlusBg = "";
	private static String photoCommentRead = "";
	private static String photoCommentDeleted = "";
	private static String mSecretAdmirerGuessMsg = "";
	private static String mSecretAdmirerBuyGuessMsg = "";
	private static String mSecretAdmirersRemaining = "";
	private static String mSecretAdmirerGuessesRemaining = "";
	private static String mSecretAdmirerMatchResult = "";
	
	private static boolean spinTheWheel;
	private static boolean canPlay;
	private static boolean isOnline;
	private static boolean isReinvite;
	private static SpinBottle spinBottle;
	private static OwnMe ownMe;
	private static boolean memberBoosted;	
	private static boolean isBlocked;
	private static boolean smslogin;
	private static boolean secretAdmirerAdded;
	private static boolean secretAdmirerRemoved;
	private static boolean secretAdmirerPayFine;
	private static boolean secretAdmirerFinePaid;
	private static boolean isVday;
	private static boolean canBless;
	private static boolean memberSuperLiked;
	private static boolean canSuperLike;
	private static boolean accountCreated;
	private static boolean emailPwdSet;
	private static boolean isTopFriend;
	private static boolean isFamily;
	private static boolean showCaptcha;
	public static boolean isInviteSent;
	private static boolean isRewarded;
	public static boolean isUserReinvited;
	public static boolean isStimulusAwarded;
	public static boolean isTOSAccepted;	
	public static boolean isGiftOpened;
	public static boolean isGamePlayed;
	public static boolean isLikeasaurusEnabled;
	public static boolean isCherryBombingEnabled;
	private static boolean phoneNumberVerify;

	/**
	 * The array reference is stored and returned as is, so every caller shares the same array, and
	 * an element change made by one caller is seen by all.
	 */
	private static String[] activePowerUps;
	private static String blessingType = "";
	private static String blessingCount = "";
	private static String hhCost = "";
	private static String img_url = "";
	private static String polishcount = "";
	private static String favoritecount = "";
	/**
	 * Unlike the other String fields this one has no "" default, so getNewUserId returns null
	 * until setNewUserId is called.
	 */
	private static String newUserId;
	public static String gamePct1 = "";
	public static String gamePct2 = "";
	public static String giftUrl = "";
	public static String giftUrl1 = "";
	public static String gameImgUrl = "";

	private static boolean hasSalute;
	private static boolean activate;
	private static boolean polish;
	private static boolean addfavorite;
	private static boolean removefavorite;
	private static boolean addDrinkfavorite;
	private static boolean removeDrinkfavorite;
	private static boolean deleteDrink;

	private static BlastItem homeBlast;
	private static HappyHourItem homeHH;
	private static StimulusItem stimulus;
	private static Recipient recipient;
	private static RecipientItem selectedRecipient;
	private static Collectible collectible;
	private static Discount discount;
	private static AlbumItem newAlbum;
	private static UserProfile userProfile;
	private static AboutMe aboutMe;
	private static AchievementCounts achievementCounts;
	private static TransferTax transferTax;
	private static HashMap<String, String> linkColors;
	/**
	 * Shared by reference in the same way as activePowerUps.
	 */
	private static String[] polishedBling;
	private static AppCaptcha appCaptcha;
	private static TOS tos;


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

}
