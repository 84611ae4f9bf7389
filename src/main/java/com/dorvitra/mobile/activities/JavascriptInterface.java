/*
 * Declares an empty annotation type, retained only in class files.
 */
package com.dorvitra.mobile.activities;

public @interface JavascriptInterface {
}
