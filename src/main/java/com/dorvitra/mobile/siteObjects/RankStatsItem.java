/*
 * Holds rank, img and today as Strings, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class RankStatsItem {
    public String rank = "";
    public String img = "";
    public String today = "";
}
