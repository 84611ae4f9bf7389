/*
 * Public-field record of nine Strings defaulting to empty and one boolean, boost, defaulting to
 * false; pct1 and pct2 hold text, not numbers.
 */
package com.dorvitra.mobile.siteObjects;

public class GameData {
    public String bg = "";
    public String text = "";
    public String btn1 = "";
    public String btn2 = "";
    public String game = "";
    public boolean boost = false;
    public String boost_time = "";
    public String boost_time_short = "";
    public String pct1 = "";
    public String pct2 = "";
}
