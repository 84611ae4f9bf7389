/*
 * Holds rank and leaderboard as Strings, both empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class LeaderboardRankItem {
    public String rank = "";
    public String leaderboard = "";
}
