/*
 * Holds one family bonus offer as strings that start empty, with can_purchase defaulting to true
 * until set otherwise.
 */
package com.dorvitra.mobile.siteObjects;

public class FamilyBonusItem {
    public FamilyBonusItem () {}

    public String name = "";
    public String id = "";
    public String desc = "";
    public String time = "";
    public String cost = "";
    public String coins = "";
    public boolean can_purchase = true;
    public String next_purchase_time = "";
}
