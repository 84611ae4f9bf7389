/*
 * Holds one achievement record; every field, including the progress counts, rarity and completed
 * date, is a string that starts empty, so numeric use needs parsing.
 */
package com.dorvitra.mobile.siteObjects;

public class AchievementsItem
{
	public AchievementsItem () {}

    public String name = "";
    public String a_id = "";
    public String desc = "";
    public String pts = "";
    public String help = "";
    public String completed_date = "";
    public String req_id = "";
    public String progress_completed = "";
    public String progress_required = "";
    public String group_id = "";
    public String rarity = "";
    public String trophy = "";
}
