/*
 * Holds captchaimg, captchatxt and captchatoken strings, each starting empty.
 */
package com.dorvitra.mobile.siteObjects;

public class AppCaptcha {

	public AppCaptcha () {}

    public String captchaimg = "";
    public String captchatxt = "";
    public String captchatoken = "";

}
