/*
 * Carries ad settings whose defaults apply until overwritten: every boolean starts true, the four
 * frequency and interval ints start at 10, and first_photo_ad and first_profile_ad start at 1.
 */
package com.dorvitra.mobile.siteObjects;

public class RewardInterstitial {
    public boolean ad_enabled = true;
    public boolean ad_reward_enabled = true;
    public int ad_frequency = 10;
    /**
     * The two message Strings start empty.
     */
    public String ad_msg = "";
    public String video_ad_msg = "";

    public boolean profile_ad_enabled = true;
    public boolean profile_ad_reward_enabled = true;
    public int profile_ad_frequency = 10;
    public int ad_interval = 10;
    public int profile_ad_interval = 10;

    public boolean video_enabled = true;
    public boolean banner_enabled = true;

    public boolean first_photo_ad_enabled = true;
    public boolean first_profile_ad_enabled = true;

    public int first_photo_ad = 1;
    public int first_profile_ad = 1;
}
