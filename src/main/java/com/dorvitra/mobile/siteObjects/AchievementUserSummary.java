/*
 * Holds a user's id, nickname and lclass_color strings, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class AchievementUserSummary {
    public AchievementUserSummary () {}

    public String id = "";
    public String nickname = "";
    public String lclass_color = "";
}
