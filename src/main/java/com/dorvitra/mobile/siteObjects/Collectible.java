/*
 * Holds a collectible's title, text, bg, btn_text and redeem_code, all empty strings at first.
 */
package com.dorvitra.mobile.siteObjects;

public class Collectible {
    public Collectible () {}

    public String title = "";
    public String text = "";
    public String bg = "";
    public String btn_text = "";
    public String redeem_code = "";
}
