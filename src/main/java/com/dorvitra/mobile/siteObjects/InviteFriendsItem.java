/*
 * Name and email Strings default empty; selected starts true, not false.
 */
package com.dorvitra.mobile.siteObjects;

public class InviteFriendsItem {
    public String name = "";
    public String email = "";
    public boolean selected = true;
}
