/*
 * Holds per-tier achievement counts as strings, each starting empty.
 */
package com.dorvitra.mobile.siteObjects;

public class AchievementCounts {
    public AchievementCounts () {}

    public String plat = "";
    public String gold = "";
    public String silver = "";
    public String bronze = "";
}
