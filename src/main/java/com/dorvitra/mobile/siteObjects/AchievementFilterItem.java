/*
 * Pairs a filter type string with a title string, both starting empty.
 */
package com.dorvitra.mobile.siteObjects;

public class AchievementFilterItem {
    public AchievementFilterItem () {}

    public String type = "";
    public String title = "";
}
