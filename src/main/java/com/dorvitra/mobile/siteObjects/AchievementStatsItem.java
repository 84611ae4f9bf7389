/*
 * Holds count, points and latest as strings, each initially empty.
 */
package com.dorvitra.mobile.siteObjects;

public class AchievementStatsItem {

	public AchievementStatsItem() {}

    public String count = "";
    public String points = "";
    public String latest = "";
}
