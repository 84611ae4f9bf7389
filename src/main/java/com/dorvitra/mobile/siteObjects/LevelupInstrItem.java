/*
 * Holds img, text and open as Strings; open is text, not a boolean.
 */
package com.dorvitra.mobile.siteObjects;

public class LevelupInstrItem {
    public String img = "";
    public String text = "";
    public String open = "";
}
