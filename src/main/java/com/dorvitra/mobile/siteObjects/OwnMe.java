/*
 * Seven Strings, all empty by default, plus credits, a boolean starting false; lockdown here is a
 * String.
 */
package com.dorvitra.mobile.siteObjects;

public class OwnMe {
    public boolean credits = false;
    public String worth = "";
    public String soldcount = "";
    public String ownedcount = "";
    public String credits_cost = "";
    public String fubucks_cost = "";
    public String lockdown = "";
    public String lockdown_msg = "";
}
