/*
 * Names a set of LEBlingItem entries; items is null until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class LEAchievement {
    public String name = "";
    public String desc = "";
    public LEBlingItem[] items;
}
