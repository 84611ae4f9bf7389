/*
 * Pairs a name with a count, both Strings defaulting to empty.
 */
package com.dorvitra.mobile.siteObjects;

public class GiftCounts {
    public String name = "";
    public String count = "";
}
