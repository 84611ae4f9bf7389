/*
 * Three Strings default empty; active and buy are booleans starting false.
 */
package com.dorvitra.mobile.siteObjects;

public class PersonalBonusItem {
    public String key = "";
    public String cost = "";
    public String bonus = "";
    public boolean active = false;
    public boolean buy = false;

}
