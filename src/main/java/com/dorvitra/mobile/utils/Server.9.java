package com.dorvitra.mobile.utils;

import android.util.Log;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.PokesListItem;
import com.dorvitra.mobile.siteObjects.StimulusItem;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;
import java.util.HashMap;

public class Server
{
    /**
     * Everything below is static, so all request methods share one session. Each setter overwrites
     * what the previous response left, and screens read these fields after the call returns.
     */
    private static User user;
    private static Message message;
    /**
     * Read by uploadPhoto when it builds its parameters, so set both flags before calling it.
     */
    public static boolean isNSFWPhoto, isPrimaryPhoto;
    public static PokesListItem[] pokeslist;
    /**
     * Starts empty until a response supplies a token. Every request sends the current value and
     * then replaces it with the one the server returns.
     */
    private static String accessToken = "";
    private static StimulusItem stimulus;

    public static class Requests {

        /**
         * Thrown when a response carries error == 1. It keeps the whole decoded response so the
         * caller can still read the server's fields, such as its message.
         */
        public static class ErrorException extends Exception {
            private static final long serialVersionUID = 1L;
            public ErrorException(Responses.Common response) {
                this.response = response;
            }
            public Responses.Common response;
        }

        /**
         * Fetches the VIP status, packages and benefits from the server
         */
        public static void getVIP(String type) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            // The token is read here, before the request, so this entry records the token the
            // request is sent with, not the one it gets back.
            addToAllRequests("getVIP - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("recip", type);

            // The local named String is a Reader holding the response body for Gson to parse.
            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPath("/mobile/vip.php", params);
            // If the body decodes to nothing, response is null and the error check below throws a
            // NullPointerException rather than an ErrorException.
            response = gson.fromJson(String, Responses.AuthCommon.class);

            // Only the exact value 1 counts as a failure. Any other value goes on to copy fields
            // as if the call had succeeded.
            if (response.error == 1)
            {
                // Throwing here skips every setter below, including setAccessToken, so a failed
                // call leaves the stored token and state as they were.
                throw new ErrorException(response);
            }

            setVIPStatus(response.vipstatus);
            setVIPExpireDate(response.vipexpire);
            setVIPPackageItems(response.vippackages);
            setVIPBenefits(response.vipbenefits);
            setVipPlusCost(response.vippluscost);
            setVipPlusUrl(response.vipplusurl);
            setVipStdBenefits(response.vipstdbenefits);
            setVipPlusBenefits(response.vipplusbenefits);

            // The token is replaced last, and only after a successful response. Every method in
            // this class follows that order, so the next request sends the token from this reply.
            setAccessToken(response.accessToken);
        }

        /**
         * Sends a VIP sign-up request to the server
         */
        public static void sendVIP(String send_to, String giftMessage, String level, boolean creditsSelected) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("sendVIP - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());

            // gift_user_id is only sent when creditsSelected is true. Otherwise send_to is not
            // sent at all.
            if (creditsSelected)
                params.put("gift_user_id", send_to);
            params.put("level", level);
            params.put("credits", "true");
            params.put("giftmessage", giftMessage);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPath("/mobile/a_handle_vip_signup.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            // This request also refreshes the current user and VIP fields, so screens showing VIP
            // status should read them after this returns.
            setMessage(response.message);
            setUser(response.user);
            setVIPStatus(response.vipstatus);
            setVIPExpireDate(response.vipexpire);

            setAccessToken(response.accessToken);
        }

        /**
         * Sends and receives info from server on member's pages
         */
        public static void getOnlineMembers(String type, int idx, String pt) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("getOnlineMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            // This needs a current user: if getUser() returns null, this line throws before any
            // request is made.
            params.put("u", Server.getUser().id);
            params.put("tab", type);
            params.put("idx", Integer.toString(idx));
            // The location value pt is only added for the "nearme" tab and is ignored for every
            // other tab. If type is null, the equals call throws a NullPointerException.
            if (type.equals("nearme"))
                params.put("pt", pt);
            params.put("accessToken", Server.getAccessToken());

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("getOnlineMembers","type - "+type);

            Gson gson = FuFactory.createGson();

            String = requestPath("/mobile/a_members.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            // Calling toString requires members to be present. A successful response without
            // members throws here, before any state or the token is updated.
            Log.d("Members", response.members.toString());

            // One call fills many unrelated pieces of shared state, such as bling, drinks,
            // powerups, happy hour and the wheel, so this response acts as a general refresh.
            setUser(response.user);

            setMemberItems(response.members);
            setBlingIcons(response.blingicons);
            setPokesList(response.pokeslist);

            setSendBlingItems(response.sendbling);
            setSendDrinksItems(response.senddrinks);

            setActivePowerups(response.powerups);

            setHomeHappyHour(response.home_hh);
            setHomeBlast(response.home_blast);

            setOnlineNowMoreOptions(response.more_options);

            setStimulus(response.stimulus);

            setSpinTheWheelDisplay(response.spin_the_wheel);

            setTOS(response.tos_accept);

            setIsVday(response.vday);

            Log.i("Server","getOnlineMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void ratePhoto(String imageOwner, String imageId, String rating) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("ratePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // An empty owner means the current user's own photo: the owner is replaced by the
            // current user's id. A null owner throws instead.
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("owner", imageOwner);
            params.put("i", imageId);
            params.put("rating", rating);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("ratePhoto", "ratePhoto "+imageOwner+" "+imageId+" "+rating);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_rate_photo.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            // The captcha flag is stored before branching so callers can check it and decide
            // whether to show the captcha or the new rating.
            setShowCaptcha(response.showcaptcha);

            // When a captcha is required, the rating fields are not read and the previous rating
            // values stay in place.
            if(response.showcaptcha)
            {
                setAppCaptcha(response.captcha);
            }
            else
            {
                // Without a captcha the server must send rating, rating_count and points. A
                // missing one makes toString throw after the user has already been updated, and
                // the token is not refreshed.
                setPhotoRating(response.rating.toString());
                setPhotoRatingCount(response.rating_count.toString());
                setPhotoRatingPoints(response.points.toString());
                setEasterEgg(response.easteregg);
            }

            Log.i("Server","ratePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likePhoto(String imageOwner, String imageId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);
            params.put("photo_id", imageId);
            // a_vote.php is shared by the photo, blast and bling likes. Only the vote value and
            // the id key (photo_id, blast_id, paygift_id) tell them apart, so keep each pair
            // together.
            params.put("vote", "8");

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likePhoto", "likePhoto "+imageOwner+" "+imageId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_vote.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            setShowCaptcha(response.showcaptcha);

            if(response.showcaptcha)
            {
                setAppCaptcha(response.captcha);
            }
            else
            {
                setLikesStats(response.likes_stats);
                // The points go to a photo-specific setter. The blast and bling likes store their
                // points separately, so the values do not overwrite each other.
                setPhotoLikingPoints(response.points.toString());
                setEasterEgg(response.easteregg);
            }

            Log.i("Server","likePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likeBlast(String imageOwner, String imageId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likeBlast - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);
            params.put("blast_id", imageId);
            // This uses the same endpoint as likePhoto, but with its own vote value and the
            // blast_id key.
            params.put("vote", "7");

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likeBlast", "likeBlast "+imageOwner+" "+imageId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_vote.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            setShowCaptcha(response.showcaptcha);

            // Unlike likePhoto, the easter egg is not updated on this path.
            if(response.showcaptcha)
            {
                setAppCaptcha(response.captcha);
            }
            else
            {
                setLikesStats(response.likes_stats);
                setBlastLikingPoints(response.points.toString());
            }

            Log.i("Server","likeBlast setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void superLike(String imageOwner) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("superLike - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // Here the owner is a user, not an image. An empty value again falls back to the
            // current user's id.
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("superLike", "superLike "+imageOwner);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_superlike.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setMessage(response.message);
            setUser(response.user);
            setMemberSuperLiked(response.superliked);

            Log.i("Server","superLike setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likeBling(String imageOwner, String imageId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likeBling - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (imageOwner.equals(""))
                imageOwner = Server.getUser().id;
            params.put("uid", imageOwner);
            params.put("paygift_id", imageId);
            // Unlike the photo and blast likes, this path has no captcha branch: likes_stats and
            // points are always read, and points must be present.
            params.put("vote", "10");

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likeBling", "likeBling "+imageOwner+" "+imageId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_vote.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            setLikesStats(response.likes_stats);
            setBlingLikingPoints(response.points.toString());

            Log.i("Server","likeBling setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void cherryBombAlbum(String albumOwner, String albumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("cherryBombAlbum - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // An empty album owner means one of the current user's own albums.
            if (albumOwner.equals(""))
                albumOwner = Server.getUser().id;
            params.put("owner", albumOwner);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("cherryBombAlbum", "cherryBombAlbum " + albumOwner + " " + albumId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_cherry_bomb.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setMessage(response.message);
            setUser(response.user);

            Log.i("Server","cherryBombAlbum setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void likeasaurusAlbum(String albumOwner, String albumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("likeasaurusAlbum - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            if (albumOwner.equals(""))
                albumOwner = Server.getUser().id;
            params.put("owner", albumOwner);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Log.i("likeasaurusAlbum", "likeasaurusAlbum " + albumOwner + " " + albumId);

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_likeasaurus.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setMessage(response.message);
            setUser(response.user);

            // The log tag text is shared with cherryBombAlbum, so log lines alone cannot tell
            // these two calls apart.
            Log.i("Server","cherryBombAlbum setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void uploadPhoto(String imgs, int imgCount, String caption) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("uploadPhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("ver", "1.0");
            params.put("lan", "en");

            Log.i("Server","PhotoUpload - FileCount "+imgCount);
            // FileCount tells the server how many numbered entries to expect. The loop below
            // writes exactly that many, numbered 1 to imgCount.
            params.put("FileCount", imgCount+"");
            // The keys are 1-based. For example, imgCount 2 writes Description_1, mpu_folder1,
            // mpu_nsfw1 and then Description_2, mpu_folder2, mpu_nsfw2. With imgCount 0 the count
            // is "0" and no numbered keys are written.
            for(int i = 1; i <= imgCount; i++)
            {
                // Every file gets the same caption, the same imgs value and the same NSFW flag,
                // because these values do not vary per index.
                params.put("Description_"+i, caption);
                params.put("mpu_folder"+i, imgs);
                params.put("mpu_nsfw"+ i, Server.isNSFWPhoto+"");
            }
            // pu_location is only sent when the flag is set. When it is false the key is left out
            // entirely rather than sent as "0".
            if(Server.isPrimaryPhoto)
                params.put("pu_location", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_handleupload.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);

            Log.i("Server","uploadPhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void deletePhoto(String albumId, String imgs) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("deletePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // The count of 1 matches the single key below, which is numbered from 0. Deleting more
            // photos would need delete_count to equal the number of n_delete_id keys.
            params.put("delete_count", "1");
            params.put("0_delete_id", imgs);
            params.put("albumid", albumId);
            // myimages.php handles deleting, moving, saluting and setting the primary photo. Flags
            // like confirm_delete, move_photo and confirmsalute, or the primary key, select the
            // action, so each request must send only its own.
            params.put("confirm_delete", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // The deleted flag is kept so callers can tell whether the photo was removed,
            // separately from the message text.
            setPhotoDeleted(response.deleted);
            Log.i("Server","deletePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void movePhoto(String oldAlbumId, String photoId, String newAlbumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("movePhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("photo_id", photoId);
            params.put("albumid", oldAlbumId);
            params.put("targetalbum_id", newAlbumId);
            params.put("move_photo", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            // This uses requestPath rather than requestPostPath, even though the other
            // myimages.php actions here use the post variant.
            String = requestPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setPhotoMoved(response.photomoved);
            Log.i("Server","movePhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void deleteAlbum(String albumId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("deleteAlbum - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("deletealbum", "1");
            params.put("albumid", albumId);
            params.put("confirm_delete", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setAlbumDeleted(response.albumdeleted);
            Log.i("Server","deleteAlbum setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void editAlbumName(String albumId, String albumName) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("editAlbumName - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("album_name", albumName);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // Renaming and permission changes both go to a_album_edit.php. The server tells them
            // apart by whether album_name or acl_type is sent.
            setAlbumNameChanged(response.albumnamechanged);
            Log.i("Server","editAlbumName setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void setAlbumPermissions(String albumId, String accessType) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("setAlbumPermissions - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("acl_type", accessType);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setAlbumPermission(response.albumpermissionset);
            Log.i("Server","setAlbumPermissions setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void getAlbumCustomMembers(String albumId, String idx) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("getAlbumCustomMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // The parameter named idx is sent under the key "type".
            params.put("type", idx);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_user_select.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setAlbumCustomList(response.albumcustomlist);
            Log.i("Server","getAlbumCustomMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void addAlbumCustomMembers(String albumId, String userIds) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("addAlbumCustomMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // Adding and removing custom members both use acl_type "50". Only the add or delete
            // key carrying userIds decides which change is made.
            params.put("acl_type", "50");
            params.put("albumid", albumId);
            // userIds is passed through as one string. Any list format is up to the caller.
            params.put("add", userIds);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // All three album permission calls report through the same albumpermissionset field,
            // so callers read the same value after any of them.
            setAlbumPermission(response.albumpermissionset);
            Log.i("Server","addAlbumCustomMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void deleteAlbumCustomMembers(String albumId, String userIds) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("deleteAlbumCustomMembers - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("acl_type", "50");
            params.put("albumid", albumId);
            params.put("delete", userIds);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/a_album_edit.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            setAlbumPermission(response.albumpermissionset);
            Log.i("Server","deleteAlbumCustomMembers setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void photoSalute(String albumId, String userId) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("photoSalute - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // Both photoSalute and primaryPhoto always send idx "0".
            params.put("idx", "0");
            params.put("salute", userId);
            params.put("albumid", albumId);
            params.put("confirmsalute", "1");

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);

            Log.i("Server","photoSalute setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void primaryPhoto(String albumId, String imagePath) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("primaryPhoto - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            params.put("idx", "0");
            // The primary photo is chosen by image path rather than by image id.
            params.put("primary", imagePath);
            params.put("albumid", albumId);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);

            Log.i("Server","primaryPhoto setAccessToken");
            setAccessToken(response.accessToken);
        }

        public static void setPhotoCaption(String albumId, String imageId, String caption) throws ErrorException, JsonSyntaxException, JsonIOException, Exception
        {
            addToAllRequests("setPhotoCaption - " + Server.getAccessToken());
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("accessToken", Server.getAccessToken());
            // The image id is sent under the key cksum. The albumId argument is not added to the
            // parameters.
            params.put("cksum", imageId);
            params.put("caption", caption);

            Reader String = null;
            Responses.AuthCommon response = null;

            Gson gson = FuFactory.createGson();

            String = requestPostPath("/mobile/myimages.php", params);
            response = gson.fromJson(String, Responses.AuthCommon.class);

            if (response.error == 1)
            {
                throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            // The confirmation is stored separately from the message, so callers can check whether
            // the caption was applied.
            setPhotoCaptionConfirmation(response.photocaptionset);
            Log.i("Server","setPhotoCaption setAccessToken");
            setAccessToken(response.accessToken);
        }

    }
}
