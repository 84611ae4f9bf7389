/*
 * Groups a blind box's id, title and counts with its items array, which stays null until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class BlindBoxItems
{
	public BlindBoxItems () {}

    public String id = "";
    public String title = "";
    public String achievements = "";
    public String unlocked_count = "";

    public BlindBoxItem[] items;
}
