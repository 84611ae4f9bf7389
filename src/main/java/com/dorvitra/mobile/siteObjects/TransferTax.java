/*
 * Holds three amounts, one per currency name, each as a string.
 */
package com.dorvitra.mobile.siteObjects;

public class TransferTax {
	public String credits = "";
	public String fubucks = "";
	public String tokens = "";
}
