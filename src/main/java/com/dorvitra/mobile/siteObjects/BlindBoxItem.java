/*
 * Holds one blind box entry; unlocked starts false and the strings start empty.
 */
package com.dorvitra.mobile.siteObjects;

public class BlindBoxItem
{
	public BlindBoxItem () {}

    public String id = "";
    public String name = "";
    public String img = "";
    public boolean unlocked = false;
}
