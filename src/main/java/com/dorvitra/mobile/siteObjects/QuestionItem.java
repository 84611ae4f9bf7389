/*
 * Six Strings default to empty; alert is the only boolean and starts false.
 */
package com.dorvitra.mobile.siteObjects;

public class QuestionItem {
    public String question = "";
    public String field = "";
    public String choice = "";
    public String value = "";
    public String desc = "";
    public String title = "";
    public boolean alert = false;
}
