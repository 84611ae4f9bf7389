/*
 * Five Strings default to empty; status is an int left at zero until set.
 */
package com.dorvitra.mobile.siteObjects;

public class LevelupItem {
    public String label = "";
    public String desc = "";
    public String required = "";
    public String value = "";
    public String unit_label = "";
    public int status;
}
