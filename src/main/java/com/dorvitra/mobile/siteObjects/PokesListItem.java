/*
 * Holds an id and type as Strings, both empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class PokesListItem {
    public String id = "";
    public String type = "";

}
