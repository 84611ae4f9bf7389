/*
 * Public-field record of eight Strings, empty by default, and canplay, a boolean that starts
 * false.
 */
package com.dorvitra.mobile.siteObjects;

public class LotteryItem {
    public String id = "";
    public String lottery_id = "";
    public String name = "";
    public String desc = "";
    public String cost = "";
    public String prize_desc = "";
    public String duration = "";
    public String info = "";
    public boolean canplay = false;
}
