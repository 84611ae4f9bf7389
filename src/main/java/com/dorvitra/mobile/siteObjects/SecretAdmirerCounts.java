/*
 * Three counts kept as Strings, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class SecretAdmirerCounts {
    public String myadmirers = "";
    public String admirers = "";
    public String matches = "";
}
