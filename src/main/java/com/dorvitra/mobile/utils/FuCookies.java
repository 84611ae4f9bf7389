/*
 * Keeps an HTTP client cookie store and the WebView cookie manager in step for one domain. Cookies
 * come in from the WebView as a header-style string or from an HTTP client store as a list. Each
 * accepted cookie goes through update(Cookie), which adds it to the shared static store and writes
 * it back to the WebView. For the fushite cookie, that method also passes the value to Server as
 * the access token. setup() prunes expired and session cookies in the WebView and then imports
 * what remains.
 */
package com.dorvitra.mobile.utils;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class FuCookies {

    public static final String kCookieDomainName = Server.kCookieDomainName;
    /**
     * Pattern for the expires attribute: weekday name, day-month-year, 24-hour time and zone;
     * Locale.US keeps the names in English whatever the device locale.
     */
    public static final String kDateFormat = "EEE, dd-MMM-yyyy HH:mm:ss z";
    public static final boolean kDebug = true;

    private static SimpleDateFormat mDateFormat = new SimpleDateFormat(kDateFormat, Locale.US);

    /**
     * The shared store that getStore() hands out; clear() swaps in a new object, so a reference
     * taken earlier keeps the old contents.
     */
    private static CookieStore mCookieStore = new BasicCookieStore();

    public static void setup() {
        try {
            if (CookieManager.getInstance() != null) {
                CookieManager.getInstance().removeExpiredCookie();
                CookieManager.getInstance().removeSessionCookie();
                update(CookieManager.getInstance().getCookie(kCookieDomainName));
            }
        } catch (IllegalStateException exception) {
            Log.i("FuCookies", "Cookie setup exception" + exception.getMessage());
        } catch (Exception exception) {
            Log.i("FuCookies", "Cookie setup exception" + exception.getMessage());
        }
    }

    public static void clear() {
        try {
            // Removes every WebView cookie, not just this domain's, then syncs.
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception exception) {
            Log.i("FuCookies", "Cookie clear exception" + exception.getMessage());

        }
        mCookieStore = new BasicCookieStore();
    }

    private static void update(String string) {
        if (kDebug) Log.i("FuCookies", "Fu Cookies received");
        // Null or empty input returns early and also skips the sync at the end.
        if (string == null || string.equals("")) {
            if (kDebug) Log.i("FuCookies", "Fu Cookies Empty " + string);
            return;
        }

        String[] cookies = string.split(";");
        for (String cookie : cookies) {
            // Splits on the first '=' only, so a value may contain '='; a pair with no '='
            // throws and is only logged.
            String[] pair = cookie.trim().split("=", 2);
            try {
                BasicClientCookie clientCookie = new BasicClientCookie(pair[0].trim(), pair[1].trim());
                clientCookie.setDomain(kCookieDomainName);
                // Only the fushite cookie is kept; for "fushite=abc; lang=en", one cookie with
                // value abc is stored and lang is dropped.
                if (pair[0].trim().equals("fushite")) {
                    update(clientCookie);
                }
            } catch (Exception exception) {
                Log.i("FuCookies", "Cookie update from webview exception" + exception.getMessage());
            }
        }
        try {
            CookieSyncManager.getInstance().sync();
        } catch (Exception exception) {
            Log.i("FuCookies", "Cookie web update exception" + exception.getMessage());
        }

    }

    private static void update(List<Cookie> cookies) {
        // A null or empty list returns before clear(), so the existing cookies survive.
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        // Clearing first makes the incoming list replace the earlier cookies rather than merge
        // with them.
        clear();
        // Iterates over a copy, so the caller's list is not walked directly while updating.
        for (Cookie cookie : new CopyOnWriteArrayList<Cookie>(cookies)) {
            update(cookie);
        }
        try {
            CookieSyncManager.getInstance().sync();
        } catch (Exception exception) {
            Log.i("FuCookies", "Cookie http update exception" + exception.getMessage());
        }
    }

    private static void update(Cookie cookie) {
        try {
            mCookieStore.addCookie(cookie);
            // Rebuilds a Set-Cookie style string from name, value and domain; path and other
            // attributes are not carried over.
            String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
            if (cookie.getExpiryDate() != null) {
                // Expiry is added only when set; without it the WebView treats the cookie as a
                // session cookie.
                cookieString = cookieString + "; expires=" + mDateFormat.format(cookie.getExpiryDate());
            }

            if (cookie.getName().trim().equals("fushite")) {
                Server.setAccessToken(cookie.getValue());
            }
            CookieManager.getInstance().setCookie(kCookieDomainName, cookieString);
        } catch (Exception exception) {
            Log.i("FuCookies", "Cookie update exception" + exception.getMessage());
        }
    }

    public static void updateFromWebView() {
        // Reads the domain's cookies from the WebView; unlike setup(), it removes nothing first.
        update(CookieManager.getInstance().getCookie(kCookieDomainName));
    }

    public static void updateFromHttpClient(CookieStore httpCookieStore) {
        update(httpCookieStore.getCookies());
    }

    public static CookieStore getStore() {
        return mCookieStore;
    }
}
