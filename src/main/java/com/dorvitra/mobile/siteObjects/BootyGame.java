/*
 * Holds two popup flags that both start false, a message and display time, and a booty array that
 * stays null until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class BootyGame
{
	public BootyGame () {}

    public boolean showpopup = false;
    public boolean bootyopened = false;
    public String bootymsg = "";
    public String booty_display_time = "";
    public com.dorvitra.mobile.siteObjects.BootyGifts[] booty;
}
