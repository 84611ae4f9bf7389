/*
 * Holds one pack's name with its unlocks and cost strings, all initially empty.
 */
package com.dorvitra.mobile.siteObjects;

public class CalendarUnlockItem {
    public CalendarUnlockItem () {}

    public String pack = "";
    public String unlocks = "";
    public String cost = "";
}
