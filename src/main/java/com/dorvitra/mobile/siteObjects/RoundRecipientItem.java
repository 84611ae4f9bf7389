/*
 * Four Strings default empty; enabled is text, while isSelected is a boolean starting false.
 */
package com.dorvitra.mobile.siteObjects;

public class RoundRecipientItem {
    public String enabled = "";
    public String id = "";
    public String name = "";
    public String fubucks = "";
    public boolean isSelected = false;
}
