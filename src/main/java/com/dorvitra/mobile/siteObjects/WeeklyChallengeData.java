/*
 * Holds challenge progress: the required and earned amounts plus the start and end values.
 */
package com.dorvitra.mobile.siteObjects;

public class WeeklyChallengeData {
	public String required = "";
	public String earned = "";
	public String start = "";
	public String end = "";
}
