/*
 * Three Strings default empty; isSelected starts false.
 */
package com.dorvitra.mobile.siteObjects;

public class RoundItem {
    public String id = "";
    public String name = "";
    public String img = "";
    public boolean isSelected = false;
}
