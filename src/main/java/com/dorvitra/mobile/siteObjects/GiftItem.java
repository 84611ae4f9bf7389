/*
 * Public-field record of ten Strings, all empty by default; numeric-looking fields such as points
 * and fubucks stay text.
 */
package com.dorvitra.mobile.siteObjects;

public class GiftItem {
    public String name = "";
    public String points = "";
    public String fubucks = "";
    public String i = "";
    public String cat = "";
    public String img = "";
    public String vic = "";
    public String buzz = "";
    public String creator = "";
    public String creator_link = "";
}
