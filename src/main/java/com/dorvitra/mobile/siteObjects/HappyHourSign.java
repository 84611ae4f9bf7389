/*
 * Holds an id, name and img as Strings, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class HappyHourSign {
    public String id = "";
    public String name = "";
    public String img = "";
}
