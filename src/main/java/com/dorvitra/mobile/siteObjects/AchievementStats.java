/*
 * Holds tier counts plus achievement totals and points, all stored as strings that start empty
 * rather than null.
 */
package com.dorvitra.mobile.siteObjects;

public class AchievementStats {

	public AchievementStats () {}

    public String plat = "";
    public String gold = "";
    public String silver = "";
    public String bronze = "";
    public String my_achievements = "";
    public String total_achievements = "";
    public String achievement_points = "";
}
