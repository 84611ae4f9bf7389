package com.dorvitra.mobile.utils;
import android.util.Log;
import com.dorvitra.mobile.siteObjects.CommentItem;
import com.dorvitra.mobile.siteObjects.Message;
import com.dorvitra.mobile.siteObjects.User;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Static facade for the mobile endpoints. Every request shares one flow: log the call, build a
 * form map, send it, parse the reply into Responses.AuthCommon, throw if error is 1, copy the
 * fields into the static setters, then store the returned access token. The token has to be stored
 * last, because the next request reads it from getAccessToken().
 */
public class Server {
/**
 * These methods keep no state of their own. Every result goes to the static setters, so callers
 * read the outcome back through the matching getters once the call returns.
 */
public static class Requests {

      /**
       * Loads the profile of user u and spreads the flags into many static fields. Any field the
       * reply leaves out is passed to its setter as null or zero, and a missing isblocked throws a
       * NullPointerException.
       */
      public static void getUserProfile(String u) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	// The access token is added to this log line. It is the token from before the call, not
    	// the one the server sends back.
    	addToAllRequests("getUserProfile - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "profile");
        params.put("uid", u);
        params.put("accessToken", getAccessToken());
        
            // requestPostPath is used here and requestPath in other methods. Which one an endpoint
            // needs is set per endpoint, so check the endpoint before swapping them.
            String a_message = Server.requestPostPath("/mobile/user.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            // Only error code 1 counts as a failure here. Any other nonzero code falls through and
            // is treated as success.
            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            	
            
            Log.i("UserProfile", "UserProfile Response" + " " + response.isliked + " " + response.isfan + " " + response.isfriend);
            
            
            
            setIsFriend(response.isfriend);
            setIsFan(response.isfan);
            
            
            // isblocked arrives as a string and only the exact value "1" means blocked. Values
            // such as "true" or " 1" set it to false.
            if(response.isblocked.equals("1")) {
                setIsBlocked(true);
            } else {
                setIsBlocked(false);
            }
            
            
            setCanPlayHolidayGame(response.canplay);
            
            setIsLiked(response.isliked);
            setIsRated(response.israted);
            setIsCrush(response.iscrush);
            
            setIsOwned(response.isowned);
            setIsOwnedLockdown(response.islockeddown);
            
            setIsOnline(response.isonline);
            setHasSalute(response.hassalute);
            
            setHHCost(response.hhcost);
            setBlingPower(response.blingpower);

            setReinvite(response.inviteback);
            setTopFriend(response.istopfriend);
            
            
            
            setFamily(response.isfamily);
            setUserProfile(response.userprofile);
            setAboutMe(response.aboutme);
            setOwnMe(response.ownme);
            
            
            setActivePowerups(response.powerups);
            
            
            setUser(response.user);
            
            setShitfacerImg(response.shitfacedbyimg);
            setShitfacerId(response.shitfacedby);
            setShitfacedColor(response.shitfacedcolor);
            
            
            setAbilityStoneActive(response.abilitystoneactive);

            
            //Get VIP Icon
            setVipIcon(response.vipicon);
            
            
            setVipBackground(response.vipplusbg);
            
            
            setLBRankings(response.lbranks);
            setUserBling(response.userbling);
            
            setResetLikesRates(response.ratelikereset);
            
            setCanBless(response.canbless);
            setBlessingCount(response.blessingcount);
            setBlessingType(response.blesstype);
            
            setAchievementCounts(response.achievementcounts);
            
            setMemberSince(response.membersince);
            
            setTransferTax(response.transfertax);
            setGameRoomTokens(response.gameroomtokens);
        
            
            setInterests(response.interests);
            
            setMemberBoosted(response.boosted);
            
            setCanSuperLike(response.superlike);
            
            Log.i("Server", "getUserProfile setAccessToken");

            // The token is replaced after every setter has run. If any setter before it throws,
            // the old token stays stored.
            setAccessToken(response.accessToken);
            
       
    }
      
      /**
       * Asks the server to invite user u back. The result is stored through setUserReinvited and
       * the message through setMessage.
       */
      public static void reinviteUser(String u) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("reinviteUser - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", getAccessToken());
        params.put("u", u);
        
            String a_message = Server.requestPostPath("/mobile/lb_invite_back.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            
            setUser(response.user);
            setMessage(response.message);
            
            setUserReinvited(response.reinvited);
            
            Log.i("Server", "reinviteUser setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Resends a referral invite for ref_id. The send_invite=1 flag tells this endpoint to act
       * instead of just reading.
       */
      public static void sendReminder(String ref_id) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("sendReminder - " + getAccessToken());
  	
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("accessToken", getAccessToken());
      params.put("ref_id", ref_id);
      params.put("send_invite", "1");
      
          String a_message = Server.requestPostPath("/mobile/a_ref_dash.php", params);
          
          Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

          if (response.error == 1) {
          	throw new ErrorException(response);
          }
          
          setUser(response.user);
          setMessage(response.message);
           
          
          Log.i("Server", "sendReminder setAccessToken");

          setAccessToken(response.accessToken);
          
          return;
    }
      
      /**
       * Sends a like (vote=1) for user u. When the server asks for a captcha, the likes, points
       * and easter egg values are not updated.
       */
      public static void likeUser(String u) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("likeUser - " + getAccessToken());
  	
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("accessToken", getAccessToken());
      params.put("uid", u);
      params.put("vote", "1");
      
      Responses.AuthCommon response;
          String a_message = Server.requestPostPath("/mobile/a_vote.php", params);
          
          response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
 		
          if (response.error == 1) {


          	throw new ErrorException(response);
          }
          
          setUser(response.user);
          
          //Captcha Set
          setShowCaptcha(response.showcaptcha);
          
          // When a captcha is needed, the reply has no likes or points fields. Reading points
          // there would throw a NullPointerException, so those setters stay in the else branch.
          if(response.showcaptcha == true) {
        	  setAppCaptcha(response.captcha);
          } else {
        	  //Set Likes Defaults
              
              setLikes(response.likes);
              // points is turned into a String for its setter, so a reply without points throws a
              // NullPointerException before the easter egg and the token are stored.
              setPhotoRatingPoints(response.points.toString());
              setEasterEgg(response.easteregg); 
          }
 
          
          
          Log.i("Server", "likeUser setAccessToken");

          setAccessToken(response.accessToken);
          
          return;
    }

      /**
       * Forwards message mid from folder to toUid with extra text msg. The server's reply text
       * goes to the notice field, not to message.
       */
      public static void forwardMessage(String folder, String id1, String toUid, String msg) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("forwardMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "forward");
        params.put("folder", folder);
        params.put("mid", id1);
        params.put("touid", toUid);
        params.put("message", msg);
        params.put("accessToken", getAccessToken());
        
            String a_message = Server.requestPostPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

            if (response.error == 1) {
           		throw new ErrorException(response);
            }
            
            setUser(response.user);
            setNoticeMessage(response.notice);
            
            Log.i("Server", "forwardMessage setAccessToken");

            setAccessToken(response.accessToken);
        
    }

      /**
       * Starts a new private message. Both this method and replyMessage post to a_privmsg.php with
       * send=1, and only the folder field tells them apart.
       */
      public static void sendMessage(String u, String subject, String message) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("sendMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u", u);
		params.put("send", "1");
		params.put("subject", subject);
		params.put("body_n", message);
        params.put("accessToken", getAccessToken());
        
            String a_message = Server.requestPostPath("/mobile/a_privmsg.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);

            if(response.error == 1) {
           		throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            
            Log.i("Server", "sendMessage setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Sends a reply. The body is written to the log in plain text before the request goes out.
       */
      public static void replyMessage(String u, String subject, String message, String folder) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("replyMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u", u);
		params.put("send", "1");
		params.put("folder", folder);
		params.put("subject", subject);
		params.put("body_n",  message);
        params.put("accessToken", getAccessToken());
        
        Log.i("replyMessage", "replyMessage - " + message);
        
        
            String a_message = Server.requestPostPath("/mobile/a_privmsg.php", params);
            
            
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            setUser(response.user);
            setMessage(response.message);
            
            Log.i("Server", "getReplyMessage setAccessToken");

            setAccessToken(response.accessToken);

    }
      
      /**
       * Sends a rating for owner. number is passed on unchanged as the rating, and any range check
       * is left to the server.
       */
      public static void rateUser(String owner, String number) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("rateUser - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", getAccessToken());
        params.put("owner", owner);
        params.put("rating", number);
        
            String a_message = Server.requestPostPath("/mobile/a_rate_user.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
 		
            if (response.error == 1) {
           		throw new ErrorException(response);
            }
            
            setUser(response.user);
            setMessage(response.message);
            
            setShowCaptcha(response.showcaptcha);
            
            // This follows the same captcha rule as likeUser: rates and easter egg are updated
            // only when no captcha is shown.
            if(response.showcaptcha == true) {
          	  	setAppCaptcha(response.captcha);
            } else {
            	setRates(response.rates);
            	setEasterEgg(response.easteregg); 
            }
            
            

            
            Log.i("Server", "rateUser setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Fetches one page of a message folder. page is sent as decimal text, so page 2 is sent as
       * "2".
       */
      public static void getMessages(String folder, int page) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getMessages - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_folder");
        params.put("folder", folder);
        params.put("page", page + "");
        params.put("accessToken", getAccessToken());
        
        Log.i("getMessages", "type - " + folder);

            String a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
           
            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            
            // msgs is logged before it is stored. A reply without msgs throws a
            // NullPointerException here, so the list and the token are not updated.
            Log.d("Messages", response.msgs.toString());
            
            
            setUser(response.user);
            setMessageItems(response.msgs);
            
            Log.i("Server", "getMessages setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Fetches one full message by mid from folder and stores it through setDetailMessageItem.
       */
      public static void getDetailedMessage(String folder, String mid) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getDetailedMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_message");
        params.put("folder", folder);
        params.put("mid", mid);
        params.put("accessToken", getAccessToken());
        
        Log.i("getDetailedMessage", "type - " + folder);


            String a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            
            setUser(response.user);
            setDetailMessageItem(response.msg);
            
            Log.i("Server", "getDetailedMessage setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * Loads the quoted body and rcid needed to write a reply to message replyto.
       */
      public static void getReplyMessage(String folder, String replyto) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getReplyMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "reply");
        params.put("folder", folder);
        params.put("reply_to", replyto);
        params.put("accessToken", getAccessToken());
        
        Log.i("getReplyMessage", "type - " + folder);

        
            String a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
                    
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            setUser(response.user);
            setReplyMessageBody(response.reply_msg_body);
            setReplyRCID(response.rcid);
            
            Log.i("Server", "getReplyMessage setAccessToken");

            setAccessToken(response.accessToken);

            return;
    }

      /**
       * Marks every message in folder as read. The server's confirmation text goes to the notice
       * field.
       */
      public static void markAllReadMessage(String folder) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("markAllRead - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "mark_all_read");
        params.put("folder", folder);
        params.put("accessToken", getAccessToken());
        
        Log.i("markAllRead", "type - " + folder);


            String a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }
            
            setUser(response.user);
            setNoticeMessage(response.notice);
            
            Log.i("Server", "markAllRead setAccessToken");

            setAccessToken(response.accessToken);
            
            return;
    }

      /**
       * mids is passed on as given. Its format, a single id or a list, is whatever the endpoint
       * accepts.
       */
      public static void deleteMessage(String folder, String mids) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("deleteMessage - " + getAccessToken());
    	
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "delete");
        params.put("folder", folder);
        params.put("mids", mids);
        params.put("accessToken", getAccessToken());
        
        Log.i("deleteMessage", "type - " + folder);


            String a_message = Server.requestPath("/mobile/a_messages.php", params);
            
            Responses.AuthCommon response = FuFactory.createGson().fromJson(a_message, Responses.AuthCommon.class);
            
            
            if (response.error == 1) {
            	throw new ErrorException(response);
            }

            setUser(response.user);
            setNoticeMessage(response.notice);
            
            Log.i("Server", "deleteMessage setAccessToken");

            setAccessToken(response.accessToken);
    }

      

      /**
       * Loads the banners together with the album list, because both come back in the same reply.
       */
      public static void getBanners() throws ErrorException, JsonSyntaxException, JsonIOException,
                                                 Exception {
    	addToAllRequests("getBanners - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("accessToken", getAccessToken());
              String blasts = Server.requestPath("/mobile/banners.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              // banners is logged before it is stored. A reply without banners throws a
              // NullPointerException here.
              Log.d("Banners", response.banners.toString());
              setUser(response.user);
              setBanners(response.banners);
              setAlbumList(response.albumslist);
              Log.i("Server", "getBanners setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }

      /**
       * Posts a blast. The tn argument is used as a parameter name with the value "1", so the
       * caller decides which flag gets set.
       */
      public static void addBlast(String blast, String tn, String level, String blingcheck, String user) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("addBlast - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("blast", blast);
          params.put("level", level);
          params.put("lounge_id", "0");
          params.put("core_interest", "0");
          params.put("unpaid", "1");
          params.put("blingcheck", blingcheck);
          params.put(tn, "1");
          params.put("accessToken", getAccessToken());
          
          //For Gift Blasts
          if(!user.equals(Server.getUser().id)) {
	          params.put("recip", user);
	          params.put("giftmessage", blast);
          }
          
              String ablast = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(ablast, Responses.AuthCommon.class);

              if (response.error == 1) {
                  throw new ErrorException(response);
              }
              setUser(response.user);
              setMessage(response.message);
              Log.i("Server", "addBlast setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }
      
      /**
       * Posts a blast that uses a gift. userId is sent under the usegift key, and unpaid,
       * blingcheck and recip are not sent.
       */
      public static void addGiftBlast(String blast, String level, String userId) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
   
    	addToAllRequests("addGiftBlast - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("blast", blast);
          params.put("level", level);
          params.put("lounge_id", "0");
          params.put("core_interest", "0");
     
          params.put("usegift", userId);
          params.put("accessToken", getAccessToken());
          
          
              String ablast = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(ablast, Responses.AuthCommon.class);

              if (response.error == 1) {
                  throw new ErrorException(response);
              }
              setUser(response.user);
              setMessage(response.message);
              Log.i("Server", "addGiftBlast setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }

      /**
       * Uses the same add_blast.php endpoint, but getblasts=1 tells it to return the level and
       * background lists instead of posting.
       */
      public static void getBlastLevels() 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getBlastLevels - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("getblasts", "1");
          params.put("accessToken", getAccessToken());
              String blasts = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  throw new ErrorException(response);
              }
      
              setUser(response.user);
              setBlastLevelItems(response.blastlevels);
              setBlastBgItems(response.blastbg);
              
              setGiftBlastsCount(response.giftblastscount);
              
              Log.i("Server", "addBlast setAccessToken");

              setAccessToken(response.accessToken);

              return;
      }
      
      /**
       * Uses add_blast.php with giftblasts=1 to list the gift blasts that are available.
       */
      public static void getGiftBlasts() 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getGiftBlasts - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("giftblasts", "1");
          params.put("accessToken", getAccessToken());
              String blasts = Server.requestPath("/mobile/add_blast.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  throw new ErrorException(response);
              }
              setUser(response.user);
              setGiftBlastItems(response.giftblasts);
              
              Log.i("Server", "addBlast setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }
      
      /**
       * Fetches blasts starting at offset idx, sent as decimal text, for blastid. Cost, pitch,
       * daily bonus and time come back in the same reply.
       */
      public static void getBlasts(int idx, String blastid) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getBlasts - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("accessToken", getAccessToken());
          params.put("blastid", blastid);
          params.put("idx", idx + "");
              String blasts = Server.requestPath("/mobile/blasts.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(blasts, Responses.AuthCommon.class);
              if (response.error == 1) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              // blasts is logged before it is stored, so a reply without blasts throws before any
              // setter runs.
              Log.d("Blasts", response.blasts.toString());
              setUser(response.user);
              setBlastItems(response.blasts);
              setBlastCost(response.blast_cost);
              setBlastPitch(response.blast_pitch);
              setBlastDailyBonus(response.blast_dailybonus);
              setBlastTime(response.blast_time);
              Log.i("Server", "getBlasts setAccessToken");

              setAccessToken(response.accessToken);
              return;
      }

      /**
       * Loads comments for a blast item. The type=blast parameter makes the shared comments
       * endpoint return blastcomments.
       */
      public static void getBlastComments(String itemid) throws ErrorException, JsonSyntaxException, JsonIOException,
                                                                Exception {
    	addToAllRequests("getBlastComments - " + getAccessToken());
    	
          HashMap<String, String> params =  new HashMap<String, String>();
          params.put("type", "blast");
          params.put("accessToken", getAccessToken());
          params.put("i", itemid);
            String response = Server.requestPath("/mobile/a_profile_comments.php", params);
            Responses.AuthCommon news = FuFactory.createGson().fromJson(response, Responses.AuthCommon.class);
            if (news.error == 1) {
                Log.i("Exception", "Throwing Exception");
                throw new ErrorException(news);
            }
            setUser(news.user);
            setCommentItems(news.blastcomments);
            Log.i("Server", "getBlastComments setAccessToken");
            setAccessToken(news.accessToken);
            return;
    }
      
      /**
       * An empty id1 falls back to the current user's id. Error code 4 is also treated as a
       * failure here, which only this method does.
       */
      public static void addComment(String id1, String id2, String commentBody, String type) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("addComment - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("action", "get_items");
          params.put("accessToken", getAccessToken());
          params.put("id1", id1.equals("") ? getUser().id : id1);
          params.put("id2", id2);
          params.put("comment_body", commentBody);
          params.put("cmd", "add");
          params.put("type", type);
              String news = Server.requestPath("/mobile/a_add_comment.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(news, Responses.AuthCommon.class);
              if (response.error == 1 || response.error == 4) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              Log.d("Comments", response.comments.toString());
              setUser(response.user);


              // The new comments from the reply go first, then the comments already stored. For
              // example, reply [c3] with stored [c2, c1] gives [c3, c2, c1]. A null reply or
              // stored array throws a NullPointerException.
              ArrayList <CommentItem>values = new ArrayList<CommentItem>(Arrays.asList(response.comments));


              values.addAll(Arrays.asList(getCommentItems()));

              // The merged list replaces the stored list in one step, so nothing is stored unless
              // the merge finished.
              setCommentItems(values.toArray(new CommentItem[values.size()]));
              Log.i("Server", "addComment setAccessToken");
              setAccessToken(response.accessToken);
              return;

      }
      
      /**
       * Replaces the stored comments with one page for photo id2 of user u. An empty id1 means the
       * current user.
       */
      public static void getPhotoComments(String id1, String id2, int idx) 
    		  throws ErrorException, JsonSyntaxException, JsonIOException, Exception {
    	addToAllRequests("getPhotoComments - " + getAccessToken());
    	
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("action", "get_items");
          params.put("accessToken", getAccessToken());
          params.put("u", id1.equals("") ? getUser().id : id1);
          params.put("i", id2);
         params.put("idx", idx+"");

              String news = Server.requestPath("/mobile/a_photo_comments.php", params);
              Responses.AuthCommon response = FuFactory.createGson().fromJson(news, Responses.AuthCommon.class);
              if (response.error == 1) {
                  Log.i("Exception", "Throwing Exception");
                  throw new ErrorException(response);
              }
              Log.d("Comments", response.comments.toString());
              setUser(response.user);

              setCommentItems(response.comments);

              Log.i("Server", "getPhotoComments setAccessToken");
              setAccessToken(response.accessToken);
              return;
      }

    /**
     * Thrown when the server reports an error. It carries the parsed reply so callers can read its
     * message fields.
     */
    public static class ErrorException extends Exception {
        
		private static final long serialVersionUID = 1L;
		public Responses.Common response;

        public ErrorException(Responses.Common response) {
            this.response = response;
        }
    }

}
    /**
     * These static fields hold the shared session state. Every request reads and overwrites them,
     * and none of them are synchronized.
     */
    private static String rates = "";
	private static String likes = "";
	
	
	
	
    private static User user;
 
    /**
     * This starts empty until a reply stores a token. Each request sends the current value and
     * then replaces it with the one from the reply.
     */
    private static String accessToken = "";
    
    private static Message message;

}
