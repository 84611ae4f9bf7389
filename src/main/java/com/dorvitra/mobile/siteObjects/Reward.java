/*
 * Holds an img and title as Strings, both empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class Reward {
    public String img = "";
    public String title = "";
}
