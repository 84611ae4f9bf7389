/*
 * Holds a title and message_text as Strings, both empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class Message {
    public String title = "";
    public String message_text = "";
}
