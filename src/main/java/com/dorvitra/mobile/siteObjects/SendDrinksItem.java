/*
 * Four Strings, id, name, fubucks and img, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class SendDrinksItem {
    public String id = "";
    public String name = "";
    public String fubucks = "";
    public String img = "";
}
