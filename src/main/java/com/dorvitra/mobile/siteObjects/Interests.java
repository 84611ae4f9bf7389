/*
 * Two String fields, aboutme and interests, each empty until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class Interests {
    public String aboutme = "";
    public String interests = "";
}
