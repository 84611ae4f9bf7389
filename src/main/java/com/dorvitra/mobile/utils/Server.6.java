package com.dorvitra.mobile.utils;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.AboutMeSetting;
import com.dorvitra.mobile.siteObjects.AlbumCustomListItem;
import com.dorvitra.mobile.siteObjects.AlbumListItem;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.EmailPrefSetting;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.Questions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Holds process-wide static state and the HTTP helpers. Nothing here is synchronized, so all of it
 * is shared across threads unguarded.
 */
public class Server {

    private static String accessToken = "";
    private static String appVersion = "";
    private static String maxLevel;
    private static Questions[] mQuestions;
    private static Questions[] mPNQuestions;
    private static Questions[] mEmailPrefs;
    private static EmailPrefSetting[] mEmailPrefSettings;
    private static AboutMeSetting[] mAboutMeSettings;
    private static Banner[] mBanners;
    private static AlbumListItem[] mAlbumList;
    public static AlbumCustomListItem[] albumCustomListItems;
    private static ArrayList<String> allRequests = new ArrayList<String>();
    /**
     * This pattern is used both to write and to read the stored cookie expiry, so both sides must
     * keep the same format. Changing it would make previously saved dates fail to parse. It uses
     * the default locale, so day and month names follow the device language.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss z");
    private static HashMap<String, Object> dataCache = new HashMap<String, Object>();
    private static HashSet<String> holidayGamePlayed = new HashSet<String>();
    private static HashSet<String> photosViewed = new HashSet<String>();
    private static HashSet<String> profilesViewed = new HashSet<String>();
    private static HashSet<String> blastsViewed = new HashSet<String>();
    private static HashSet<String> personalBonus = new HashSet<String>();
    private static Bitmap userPhoto;
    private static Message message;
    private static String mBaseDomain = "";
    private static boolean mPhotoMoved;
    private static boolean mAlbumDeleted;
    private static boolean mAlbumNameChanged;
    private static boolean mAlbumPermissionSet;
    private static boolean mPhotoCaptionSet;
    public static boolean isLikeasaurusEnabled;
    private static String mTargetAlbumId = "";
    private static String mPhoneNumber = "";
    private static String mPhotoDeleted = "";
    private static String messagesFolder = "";
    private static String notificationMessage = "";
    private static String notificationInapp = "";
    private static String notificationURL = "";
    private static boolean vipPlus;
    private static boolean abilityStoneActive;
    public static void setLikeasaurusReking(String value) {
        isLikeasaurusEnabled = false;
        // Only the exact text "1" enables the flag; anything else clears it. A null value throws.
        if(value.equals("1"))
            isLikeasaurusEnabled = true;
    }
    public static void setMessagesFolder(String setMessagesFolder) {
        messagesFolder = setMessagesFolder;
    }
    public static String getMessagesFolder() {
        return messagesFolder;
    }
    public static void setNotificationMessage(String setNotificationMessage) {
        notificationMessage = setNotificationMessage;
    }
    public static String getNotificationMessage() {
        return notificationMessage;
    }
    public static void setNotificationURL(String setNotificationURL) {
        notificationURL = setNotificationURL;
    }
    public static String getNotificationURL() {
        return notificationURL;
    }
    public static void setNotificationInapp(String setNotificationTitle) {
        notificationInapp = setNotificationTitle;
    }
    public static String getNotificationInapp() {
        return notificationInapp;
    }
    
    public static String getPhotoDeleted() {
        return mPhotoDeleted;
    }
    
    public static void setPhotoDeleted(String photoDeleted) {
        mPhotoDeleted = photoDeleted;
    }
    
    public static boolean isPhotoMoved() {
        return mPhotoMoved;
    }
    
    public static void setPhotoMoved(boolean moved) {
        mPhotoMoved = moved;
    }
    
    public static boolean isAbilityStoneActive() {
        return abilityStoneActive;
    }
    
    public static void setAbilityStoneActive(boolean active) {
        abilityStoneActive = active;
    }
    
    public static boolean isVIPPlus() {
        return vipPlus;
    }
    
    public static void setVIPPlus(boolean vipPlus) {
        Server.vipPlus = vipPlus;
    }
    
    public static String getPhoneNumber() {
        return mPhoneNumber;
    }
    
    public static void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
    
    public static String getTargetAlbum() {
        return mTargetAlbumId;
    }
    
    public static void setTargetAlbum(String targetAlbumId) {
        mTargetAlbumId = targetAlbumId;
    }
    
    public static boolean isAlbumDeleted() {
        return mAlbumDeleted;
    }
    
    public static void setAlbumDeleted(boolean deleted) {
        mAlbumDeleted = deleted;
    }
    
    public static boolean isAlbumNameChanged() {
        return mAlbumNameChanged;
    }
    
    public static void setAlbumNameChanged(boolean changed) {
        mAlbumNameChanged = changed;
    }
    
    public static boolean isAlbumPermissionSet() {
        return mAlbumPermissionSet;
    }
    
    public static void setAlbumPermission(boolean set) {
        mAlbumPermissionSet = set;
    }
    
    public static AlbumCustomListItem[] getAlbumCustomList() {
        return albumCustomListItems;
    }
    
    public static void setAlbumCustomList(AlbumCustomListItem[] itemList) {
        albumCustomListItems = itemList;
    }
    
    public static boolean isPhotoCaptionSet() {
        return mPhotoCaptionSet;
    }
    
    public static void setPhotoCaptionConfirmation(boolean set) {
        mPhotoCaptionSet = set;
    }

    public static Questions[] getQuestions() {
        return mQuestions;
    }

    public static void setQuestions(Questions[] questions) {
        mQuestions = questions;
    }

    public static Questions[] getPNQuestions() {
        return mPNQuestions;
    }

    public static void setPNQuestions(Questions[] questions) {
        mPNQuestions = questions;
    }

    public static Questions[] getEmailPrefs() {
        return mEmailPrefs;
    }

    public static void setEmailPrefs(Questions[] emailPrefs) {
        mEmailPrefs = emailPrefs;
    }

    public static EmailPrefSetting[] getEmailPrefSettings() {
        return mEmailPrefSettings;
    }

    public static void setEmailPrefSettings(EmailPrefSetting[] emailPrefSettings) {
        mEmailPrefSettings = emailPrefSettings;
    }

    public static AboutMeSetting[] getAboutMeSettings() {
        return mAboutMeSettings;
    }

    public static void setAboutMeSettings(AboutMeSetting[] aboutMeSettings) {
        mAboutMeSettings = aboutMeSettings;
    }

    public static Banner[] getBanners() {
        return mBanners;
    }

    public static void setBanners(Banner[] banners) {
        mBanners = banners;
    }
    
    public static AlbumListItem[] getAlbumList() {
        return mAlbumList;
    }
    
    public static void setAlbumList(AlbumListItem[] albumList) {
        mAlbumList = albumList;
    }

    public static ArrayList<String> getAllRequests() {
        return allRequests;
    }

    public static void addToAllRequests(String s) {
        // Keeps only the latest six entries: once six are held, the oldest is dropped before the
        // new one is appended, so the list never grows past six.
        if (allRequests.size() > 5) {
            allRequests.remove(0);
        }
        allRequests.add(s);
    }

    /**
     * The cache is the live static map. Entries stay until overwritten and are never evicted here.
     */
    public static HashMap<String, Object> getDataCache() {
        return dataCache;
    }

    public static void setDataCache(String key, Object data) {
        // Putting the same key again replaces the earlier data.
        dataCache.put(key, data);
    }
    
    public static long getPhotosViewedCount() {
        // These are sets, so viewing the same id again does not raise the count.
        return photosViewed.size();
    }
    
    public static void addToPhotosViewed(String userId) {
        photosViewed.add(userId);
    }
    
    public static long getBlastsViewedCount() {
        return blastsViewed.size();
    }
    
    public static void addToBlastsViewed(String blastId) {
        blastsViewed.add(blastId);
    }
    
    public static long getProfilesViewedCount() {
        return profilesViewed.size();
    }
    
    public static void addToProfilesViewed(String userId) {
        profilesViewed.add(userId);
    }
    
    /**
     * Returns the live set, so callers' changes affect this shared state directly.
     */
    public static HashSet getHolidayGamesPlayedUsers() {
        return holidayGamePlayed;
    }

    public static void addToHolidayGamesPlayed(String userId) {
        holidayGamePlayed.add(userId);
    }

    public static void addPersonalBonus(String bonus) {
        personalBonus.add(bonus);
    }

    public static void removePersonalBonus(String bonus) {
        personalBonus.remove(bonus);
    }

    public static void clearPersonalBonus() {
        personalBonus.clear();
    }

    /**
     * Returns the live set rather than a snapshot.
     */
    public static HashSet getPersonalBonusList() {
        return personalBonus;
    }
    
    /**
     * Re-reads the token from preferences on every call. If that fails, the last value read is
     * returned, starting from "".
     */
    public static String getAccessToken() {
        try {
            accessToken = getSettings().getString("access_token", "");
            // Turn double-encoded '+', '/' and '=' into their URL-safe form
            accessToken = accessToken.replaceAll("(?i)%252b", "-").replaceAll("(?i)%252f", "_").replaceAll("(?i)%253d", "");
        } catch(Exception e) {
            Log.i("accessTokenException", "getAccessToken - " + e.getMessage());
        }
        Log.i("Server", "getAccessToken");
        return accessToken;
    }

    public static void setAccessToken(String access_token) {
        try {
            SharedPreferences settings = getSettings();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("access_token", access_token);
            // commit() writes synchronously, so a following getAccessToken sees the new value.
            editor.commit();
        } catch(Exception e) {
            Log.i("accessTokenException", "setAccessToken - " + e.getMessage());
        }
        Log.i("Server", "setAccessToken");
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static Message getMessage() {
        return message;
    }

    public static void setMessage(Message newMessage) {
        message = newMessage;
    }

    public static String getMaxLevel() {
        return maxLevel;
    }

    public static void setMaxLevel(String mMaxLevel) {
        maxLevel = mMaxLevel;
    }

    public static String getBaseDomain() {
        return mBaseDomain;
    }

    public static void setBaseDomain(String baseDomain) {
        mBaseDomain = baseDomain;
    }

    public static Cookie getCookieStore() {
        // The name is fixed at "fushite". The placeholder value is overwritten from preferences
        // just below, so only the saved value is ever sent.
        BasicClientCookie cookieStore = new BasicClientCookie( "fushite", "name" );
        cookieStore.setDomain(getSettings().getString("fuCookieDomain", ""));
        // A missing saved version defaults to 0.
        cookieStore.setVersion(getSettings().getInt("fuCookieVersion", 0));
        cookieStore.setPath(getSettings().getString("fuCookiePath", ""));
        cookieStore.setValue(getSettings().getString("fuCookieValue", ""));
        try {
            // The expiry is stored as "" when the cookie had none. Parsing "" then throws, the
            // empty catch swallows it, and the cookie is returned with no expiry date. A stored
            // text "null" skips parsing entirely.
            if(!getSettings().getString("fuCookieExpiry", "").equals("null")) {
                cookieStore.setExpiryDate(mDateFormat.parse(getSettings().getString("fuCookieExpiry", "")));
            }
        } catch(Exception e) {}
        return cookieStore;
    }

    
    /**
     * Persists only the cookie named "fushite"; all other cookies in the store are ignored. Each
     * field is committed separately, so a failure partway leaves a mix of old and new values.
     * Appending "" stores a null field as the text "null".
     */
    public static void setCookieStore(CookieStore cookieStore) {
        int count = cookieStore.getCookies().size();
        Cookie cookie;
        for (int i = 0; i < count; i++) {
            cookie = cookieStore.getCookies().get(i);
            if(cookieStore.getCookies().get(i).getName().equals("fushite")) {
                getSettings().edit().putInt("fuCookieVersion", cookie.getVersion()).commit();
                getSettings().edit().putString("fuCookieName", cookie.getName() + "").commit();
                getSettings().edit().putString("fuCookieValue", cookie.getValue() + "").commit();
                getSettings().edit().putString("fuCookieDomain", cookie.getDomain() + "").commit();
                getSettings().edit().putString("fuCookiePath", cookie.getPath() + "").commit();
                if(cookie.getExpiryDate() == null) {
                    getSettings().edit().putString("fuCookieExpiry", "").commit();
                } else {
                    getSettings().edit().putString("fuCookieExpiry", mDateFormat.format(cookie.getExpiryDate())).commit();
                }
            }
        }
    }
    
    public static Reader request(String scheme, String subdomain, String path, HashMap<String, String> variables) throws Exception {
        String queryPair = "";
        for (Object key : variables.keySet()) {
          try {
            // Values are concatenated raw. The multi-argument URI constructor below quotes
            // characters that are illegal in a query, but a literal '&' or '=' inside a value
            // still splits the pair. A null value throws here, so that pair is skipped and the
            // partial query is recorded.
            queryPair += key.toString() + "=" + variables.get(key).toString() + "&";
          } catch (Exception e) {
              addToAllRequests("getRequestException - " + queryPair);
          }
         }
        // Drops the trailing '&'. For example, "a=1&b=2&" becomes "a=1&b=2". With no variables the
        // query stays "".
        if (queryPair.length() > 1) {
          queryPair = queryPair.substring(0, queryPair.length() - 1);
        }
        URI uri;
        try {
          uri = new URI(scheme, subdomain, path, queryPair, null);
        } catch (URISyntaxException e) {
          Log.d("error", e.toString());
          throw new Exception("URI Error", e);
        }
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // The saved cookie is attached only after one named "fushite" was stored. If reading
            // preferences throws, it is attached anyway, built from whatever defaults
            // getCookieStore falls back to.
            if(getSettings().getString("fuCookieName", "").equals("fushite")) {
                ((DefaultHttpClient)httpclient).getCookieStore().addCookie(getCookieStore());
            }
          } catch(Exception e) {
            ((DefaultHttpClient)httpclient).getCookieStore().addCookie(getCookieStore());
          }
        HttpGet httpget = new HttpGet(uri);
        httpget.setHeader("User-Agent", "fubarApp/" + Server.getAppVersion() + " (Android " + Build.VERSION.RELEASE + ")");
        Log.i("ServerRequest", "Server - " + uri.getPath());
        HttpResponse httpresponse;
        try {
          httpresponse = ((HttpClient) httpclient).execute(httpget);
          // Cookies are saved before the status check, so a non-200 response still updates the
          // stored session cookie.
          setCookieStore(((DefaultHttpClient)httpclient).getCookieStore());
          StatusLine status = httpresponse.getStatusLine();
          // Any status other than 200, including redirects the client did not follow, is reported
          // to the caller as an "IO Error".
          if (status.getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Invalid response from server: " + status.toString());
          }
          InputStream stream = httpresponse.getEntity().getContent();
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          // The whole body is read into memory, so the returned Reader no longer depends on the
          // HTTP connection. InputStreamReader decodes it with the platform default charset.
          byte[] readBuffer = new byte[512];
          int bytesRead;
          while ((bytesRead = stream.read(readBuffer)) != -1) {
            buffer.write(readBuffer, 0, bytesRead);
          }
          Log.d("ServerResponse", "Server - " + buffer.size() + " bytes");
          ByteArrayInputStream bufferstream = new ByteArrayInputStream(buffer.toByteArray());
          return new InputStreamReader(bufferstream);
        } catch (IOException e) {
          Log.d("error", e.toString());
          throw new Exception("IO Error", e);
        }
      }
    
    public static Reader requestPost(String scheme, String subdomain, String path, HashMap<String, String> variables) throws Exception {
        URI uri;
        try {
          // A non-null empty query makes the URI end in "?". Parameters travel in the body, not
          // the URL.
          uri = new URI(scheme, subdomain, path, "", null);
        } catch (URISyntaxException e) {
          Log.d("error", e.toString());
          throw new Exception("URI Error", e);
        }
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            if(getSettings().getString("fuCookieName", "").equals("fushite")) {
                ((DefaultHttpClient)httpclient).getCookieStore().addCookie(getCookieStore());
            }
          } catch(Exception e) {
            ((DefaultHttpClient)httpclient).getCookieStore().addCookie(getCookieStore());
          }
        HttpPost httppost = new HttpPost(uri);
        // Unlike the GET request, this User-Agent omits the Android release number.
        httppost.setHeader("User-Agent", "fubarApp/" + Server.getAppVersion() + " (Android)");
        Log.i("ServerRequest", "ServerPost - " + uri);
        // Upload paths are sent as multipart so image bytes can travel alongside the text fields.
        // All other paths are sent as a UTF-8 URL-encoded form.
        if(path.contains("a_handleupload")) { 
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (Object key : variables.keySet()) {
                reqEntity.addPart(key.toString(), new StringBody(variables.get(key).toString()));
            }
            
            // With a positive pending count, every bitmap in getUserPhotos() is sent as
            // Thumbnail1_1, Thumbnail1_2, and so on, numbered from 1.
            if(getPhotosToUploadCount() > 0) {
                for(int i = 0; i < getUserPhotos().length; i++) {
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap bitmap_orig = getUserPhotos()[i];
                        // JPEG at quality 80. Compressing a large bitmap can run out of memory,
                        // which is caught below.
                        bitmap_orig.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        Log.i("Server", "PhotoUpload -  " + bitmap_orig.getWidth() + " " + bitmap_orig.getHeight());
                        byte[] byte_arr = stream.toByteArray();
                        ByteArrayBody bab = new ByteArrayBody(byte_arr, "image.jpg");
                        reqEntity.addPart("Thumbnail1_" + (i + 1), bab);
                        Log.i("Server", "PhotoUpload bab - " + bab.getContentLength() + " ");
                    } catch(OutOfMemoryError e) {
                        Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                        // A photo that fails still gets an empty part under its name, so later
                        // photos keep their numbers.
                        reqEntity.addPart("Thumbnail1_" + (i + 1), new StringBody(""));
                    } catch(Exception e) {
                        Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                        reqEntity.addPart("Thumbnail1_" + (i + 1), new StringBody(""));
                    }
                }
                // Resets the pending count so the next upload falls back to the single-photo
                // branch.
                setPhotosToUploadCount(0);
            } else {
                try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // A null single photo throws here. That is caught below and sent as an empty
                // Thumbnail1_1.
                Bitmap bitmap_orig = getUserPhoto();
                Log.i("Server", "PhotoUpload -  " + bitmap_orig.getWidth() + " " + bitmap_orig.getHeight());
                bitmap_orig.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] byte_arr = stream.toByteArray();
                ByteArrayBody bab = new ByteArrayBody(byte_arr, "image.jpg");
                reqEntity.addPart("Thumbnail1_1", bab);
                Log.i("Server", "PhotoUpload bab - " + bab.getContentLength());
            } catch(OutOfMemoryError e) {
                Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                reqEntity.addPart("Thumbnail1_1", new StringBody(""));
            } catch(Exception e) {
                Log.i("PhotoUpload", "PhotoUpload - " + e.getMessage());
                reqEntity.addPart("Thumbnail1_1", new StringBody(""));
            }
            }
            httppost.setEntity(reqEntity);
        } else {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>(variables.size());
            for (Object key : variables.keySet()) {
                parameters.add(new BasicNameValuePair(key.toString(), variables.get(key).toString()));
            }
            // UTF-8 is set explicitly here; otherwise the entity would use its default charset for
            // non-ASCII values.
            HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
            httppost.setEntity(entity);
        }
        Log.i("Post", "Post - " + variables.keySet());
        HttpResponse httpresponse;
        try {
          httpresponse = ((HttpClient) httpclient).execute(httppost);
          // As with GET, cookies are persisted before the status is checked.
          setCookieStore(((DefaultHttpClient)httpclient).getCookieStore());
          StatusLine status = httpresponse.getStatusLine();
          if (status.getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Invalid response from server: " + status.toString());
          }
          InputStream stream = httpresponse.getEntity().getContent();
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          byte[] readBuffer = new byte[512];
          int bytesRead;
          while ((bytesRead = stream.read(readBuffer)) != -1) {
            buffer.write(readBuffer, 0, bytesRead);
          }
          Log.d("ServerResponse", buffer.size() + " bytes");
          ByteArrayInputStream bufferstream = new ByteArrayInputStream(buffer.toByteArray());
          return new InputStreamReader(bufferstream);
        } catch (IOException e) {
          Log.d("error", e.toString());
          throw new Exception("IO Error", e);
        }
    }

    public static Reader requestPath(String path, HashMap<String, String> variables) throws Exception {
        // All path requests go over HTTPS to the same host. Only request and requestPost accept
        // another host.
        return request("https", "dorvitra.com", path, variables);
    }
    
    public static Reader requestPostPath(String path, HashMap<String, String> variables) throws Exception {
        return requestPost("https", "dorvitra.com", path, variables);
    }

    public static Reader requestPath(String path) throws Exception {
        // Sends a GET with an empty query.
        return requestPath(path, new HashMap<String, String>());
    }
    
    /**
     * Uses a fresh client with no saved cookie and no custom User-Agent. It returns null when the
     * request fails or the bytes cannot be decoded as an image.
     */
    public static Bitmap fetchImage(String imageURI) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            HttpGet request = new HttpGet(imageURI);
            HttpResponse response = new DefaultHttpClient().execute(request);
            HttpEntity httpEntity = response.getEntity();
            in = new BufferedHttpEntity(httpEntity).getContent();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (MalformedURLException urlException) {
            Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + imageURI);
        } catch (IOException ioException) {
            Log.d("RemoteImageHandler", "fetchImage IO exception: " + ioException);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioException) {}
            }
        }
        return bitmap;
    }
}
