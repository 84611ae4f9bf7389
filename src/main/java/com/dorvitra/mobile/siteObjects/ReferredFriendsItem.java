/*
 * Four Strings, all empty including lclass_color, and reinvite, a boolean starting false.
 */
package com.dorvitra.mobile.siteObjects;

public class ReferredFriendsItem {
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "";
    public String photo_url = "";
    public boolean reinvite = false;
}
