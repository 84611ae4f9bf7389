/*
 * Holds one shop item's details as empty-default strings, plus a past flag that is false until
 * set, because a primitive boolean with no initializer defaults to false.
 */
package com.dorvitra.mobile.siteObjects;

public class BlingItem
{
	public BlingItem () {}

    public String item_id = "";
    public String name = "";
    public String img = "";
    public String desc = "";
    public String credits = "";
    public String html_expire_str = "";
    public String expire_str = "";
    public String new_bling = "";
    public String buzz = "";
    public String achievements = "";
    public boolean past;
    public String group = "";
    public String bling_frame = "";
    public String invite_title = "";
    public String invite_desc = "";
    public String dest = "";
    /**
     * Private with no accessor in this class, so only code inside BlingItem can read or set it.
     */
    private int section;
}
