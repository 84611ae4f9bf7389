/*
 * Titles an array of QuestionItem; questions and its getter give null until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class Questions {
    public String title = "";
    public QuestionItem[] questions;

    public QuestionItem[] getQuestionItem() {
            return this.questions;
    }
}
