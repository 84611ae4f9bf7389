/*
 * Holds img, name and desc Strings, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class LevelupRewardItem {
    public String img = "";
    public String name = "";
    public String desc = "";
}
