/*
 * Public-field record of thirteen Strings, all empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class ReferralDash {
    public String title = "";
    public String text = "";
    public String points_earned = "";
    public String fubucks_earned = "";
    public String game_room_tokens = "";
    public String promoters_leaderboard = "";
    public String invite_url = "";
    /**
     * The three counts below each sit beside a matching _total field; both are text, so comparing
     * them needs numeric parsing first.
     */
    public String invites_accepted = "";
    public String invites_accepted_total = "";
    public String achv_completed = "";
    public String achv_completed_total = "";
    public String achv_points = "";
    public String achv_points_total = "";
}
