/*
 * Six Strings, all empty by default; cost is text, not a number.
 */
package com.dorvitra.mobile.siteObjects;

public class SpinBottle {
    public String img_url = "";
    public String headline = "";
    public String subj1 = "";
    public String subj2 = "";
    public String img = "";
    public String cost = "";
}
