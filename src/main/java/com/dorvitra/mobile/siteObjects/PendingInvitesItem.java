/*
 * Holds an id and email as Strings, both empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class PendingInvitesItem {
    public String id = "";
    public String email = "";
}
