/*
 * Public-field record of ten Strings, all empty by default; counts such as comments, ratings and
 * views stay text.
 */
package com.dorvitra.mobile.siteObjects;

public class PostingsItem {
    public String id = "";
    public String blog_id = "";
    public String user_id = "";
    public String post_date = "";
    public String title = "";
    public String comments = "";
    public String ratings = "";
    public String views = "";
    public String adult = "";
    public String post = "";
}
