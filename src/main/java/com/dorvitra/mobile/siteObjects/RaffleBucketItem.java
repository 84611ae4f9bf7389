/*
 * A title and value pair of Strings; HappyHourItem holds an array of these.
 */
package com.dorvitra.mobile.siteObjects;

public class RaffleBucketItem {
    public String title = "";
    public String value = "";
}
