/*
 * Five String fields, all empty by default; counts such as photo_likes stay text.
 */
package com.dorvitra.mobile.siteObjects;

public class LikeStats {
    public String photo_likes = "";
    public String points = "";
    public String msg = "";
    public String blast_likes = "";
    public String bling_likes = "";
}
