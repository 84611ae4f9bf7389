/*
 * Titles an array of QuestionItem, as Questions does; questions stays null until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class Settings {
    public String title = "";
    public QuestionItem[] questions;

    public QuestionItem[] getQuestionItem() {
        return this.questions;
    }
}
