package com.zalvetec.sgonline.api.files;

import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Admin;
import com.zalvetec.sgonline.api.response.AppInfo;
import com.zalvetec.sgonline.api.response.AppText;
import com.zalvetec.sgonline.api.response.BankHistory;
import com.zalvetec.sgonline.api.response.Banner;
import com.zalvetec.sgonline.api.response.BidHistory;
import com.zalvetec.sgonline.api.response.ChartRow;
import com.zalvetec.sgonline.api.response.ChatConfig;
import com.zalvetec.sgonline.api.response.ChatHistory;
import com.zalvetec.sgonline.api.response.ChatReply;
import com.zalvetec.sgonline.api.response.ChatUpload;
import com.zalvetec.sgonline.api.response.CheckinStatus;
import com.zalvetec.sgonline.api.response.DepositTerms;
import com.zalvetec.sgonline.api.response.Festival;
import com.zalvetec.sgonline.api.response.Games;
import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.api.response.IFSC;
import com.zalvetec.sgonline.api.response.IdeaSent;
import com.zalvetec.sgonline.api.response.KgGames;
import com.zalvetec.sgonline.api.response.KsChartRow;
import com.zalvetec.sgonline.api.response.KsStatus;
import com.zalvetec.sgonline.api.response.LinkPreview;
import com.zalvetec.sgonline.api.response.MyPermissions;
import com.zalvetec.sgonline.api.response.Notice;
import com.zalvetec.sgonline.api.response.Passbook;
import com.zalvetec.sgonline.api.response.PlayGames;
import com.zalvetec.sgonline.api.response.PlayKgGames;
import com.zalvetec.sgonline.api.response.Profile;
import com.zalvetec.sgonline.api.response.ReferralInfo;
import com.zalvetec.sgonline.api.response.Register;
import com.zalvetec.sgonline.api.response.Services;
import com.zalvetec.sgonline.api.response.TimesNowKg;
import com.zalvetec.sgonline.api.response.Transactions;
import com.zalvetec.sgonline.api.response.UserLogin;
import com.zalvetec.sgonline.api.response.Winners;
import com.zalvetec.sgonline.api.response.WithLimit;
import com.zalvetec.sgonline.api.response.Withdraw;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface MyApi {
    /**
     * Takes no parameters, so the request is a bare GET of the path with no query string.
     */
    @GET("AppInfo/latest")
    Call<AppInfo> appInfo();

    /**
     * Sends only the language. The next method hits the same path and adds the user's identity as
     * query parameters, letting the server tailor the config per user.
     */
    @GET("TestingDemo/chatConfig")
    Call<ChatConfig> chatConfig(@Query("lang") String lang);

    /**
     * Query values are appended to the URL rather than sent in a body; a null argument is left out
     * of the query string entirely.
     */
    @GET("TestingDemo/chatConfig")
    Call<ChatConfig> chatConfigFor(@Query("lang") String lang,
                                   @Query("umob") String umob,
                                   @Query("usessid") String usessid);

    /**
     * FormUrlEncoded makes every Field go into an application/x-www-form-urlencoded POST body;
     * with no Field at all Retrofit rejects the method. The long upto is written as its decimal
     * text, so 42 goes out as upto=42.
     */
    @FormUrlEncoded
    @POST("TestingDemo/chatAck")
    Call<ChatReply> chatAck(@Field("umob") String umob,
                            @Field("usessid") String usessid,
                            @Field("upto") long upto,
                            @Field("kind") String kind);

    @FormUrlEncoded
    @POST("TestingDemo/chatEscalate")
    Call<ChatReply> chatEscalate(@Field("umob") String umob,
                                 @Field("usessid") String usessid,
                                 @Field("note") String note);

    @FormUrlEncoded
    @POST("TestingDemo/chatHistory")
    Call<ChatHistory> chatHistory(@Field("umob") String umob,
                                  @Field("usessid") String usessid);

    @FormUrlEncoded
    @POST("TestingDemo/chatMenu")
    Call<ChatReply> chatMenu(@Field("umob") String umob,
                             @Field("usessid") String usessid,
                             @Field("id") String id,
                             @Field("lang") String lang);

    /**
     * thread_id and rating are numeric on the Java side but reach the server as plain decimal
     * text, like every other form field.
     */
    @FormUrlEncoded
    @POST("TestingDemo/chatRate")
    Call<ChatReply> chatRate(@Field("umob") String umob,
                             @Field("usessid") String usessid,
                             @Field("thread_id") long threadId,
                             @Field("rating") int rating);

    /**
     * reply_to is a primitive long, so a caller has no null to pass and must send some number even
     * when the message replies to nothing.
     */
    @FormUrlEncoded
    @POST("TestingDemo/chatSend")
    Call<ChatReply> chatSend(@Field("umob") String umob,
                             @Field("usessid") String usessid,
                             @Field("message") String message,
                             @Field("lang") String lang,
                             @Field("reply_to") long replyTo);

    @GET("TestingDemo/getAdmin")
    Call<Admin> getAdmin();

    @FormUrlEncoded
    @POST("TestingDemo/getAppText")
    Call<AppText> getAppText(@Field("k") String k);

    @GET("TestingDemo/getBanner")
    Call<Banner> getBanner();

    /**
     * A List return type means the response body must convert to a list of BidHistory rather than
     * a single object.
     */
    @FormUrlEncoded
    @POST("TestingDemo/getBidHistory")
    Call<List<BidHistory>> getBidHis(@Field("umob") String mob, @Field("usessid") String usessid);

    @GET("TestingDemo/getFestival")
    Call<Festival> getFestival();

    @GET("TestingDemo/GetGmnm")
    Call<List<Games>> getGamesNames();

    @GET("TestingDemo/getGamesStar")
    Call<List<Games>> getGamesStar();

    /**
     * The wire names str1 to str6 are positional; only the Java parameter names say what goes in
     * each slot, so reordering these parameters changes what the server receives without any
     * compile error. The Java method name plays no part in the request; only valBank and the field
     * names reach the server.
     */
    @FormUrlEncoded
    @POST("TestingDemo/valBank")
    Call<IFSC> getIFSC(@Field("str1") String mob,
                       @Field("str2") String holderName,
                       @Field("str3") String accNo,
                       @Field("str4") String ifsc,
                       @Field("str5") String upi,
                       @Field("str6") String otp);

    @FormUrlEncoded
    @POST("TestingDemo/myReferral")
    Call<ReferralInfo> myReferral(@Field("str1") String mob, @Field("str2") String usessid);

    @GET("TestingDemo/getNotice")
    Call<List<Notice>> getNotices();

    /**
     * Posts to getProfile even though the method is named sendProfile; callers must look for the
     * path here, not the method name.
     */
    @FormUrlEncoded
    @POST("TestingDemo/getProfile")
    Call<Profile> sendProfile(@Field("umob") String mob, @Field("usessid") String usessid);

    @FormUrlEncoded
    @POST("TestingDemo/playAB")
    Call<PlayGames> sendGames(@Field("umob") String mob,
                              @Field("usessid") String usessid,
                              @Field("uamt") String uamt,
                              @Field("strid") String strid,
                              @Field("strselect") String strselect,
                              @Field("strtype") String strtype);

    /**
     * str5 carries the session id and str6 the amount, so this ordering differs from getIFSC above
     * even though both start with the same four account fields.
     */
    @FormUrlEncoded
    @POST("TestingDemo/sendwReq")
    Call<Withdraw> sendReq(@Field("str1") String mob,
                           @Field("str2") String holderName,
                           @Field("str3") String accNo,
                           @Field("str4") String ifsc,
                           @Field("str5") String usessid,
                           @Field("str6") String amount,
                           @Field("str7") String upi);

    /**
     * addCash, addMoney and addApiMoney take the same six fields and the same AddMoney response
     * and differ only in path, so the path chosen by the caller decides which server handler runs.
     */
    @FormUrlEncoded
    @POST("TestingDemo/addCash")
    Call<AddMoney> addCash(@Field("umob") String umob,
                           @Field("usessid") String usessid,
                           @Field("txnid") String txnid,
                           @Field("amount") String amount,
                           @Field("ttype") String ttype,
                           @Field("flag") String flag);

    @FormUrlEncoded
    @POST("TestingDemo/addMoney")
    Call<AddMoney> addMoney(@Field("umob") String umob,
                            @Field("usessid") String usessid,
                            @Field("txnid") String txnid,
                            @Field("amount") String amount,
                            @Field("ttype") String ttype,
                            @Field("flag") String flag);
    @FormUrlEncoded
    @POST("TestingDemo/addApiMoney")
    Call<AddMoney> addApiMoney(@Field("umob") String umob,
                            @Field("usessid") String usessid,
                            @Field("txnid") String txnid,
                            @Field("amount") String amount,
                            @Field("ttype") String ttype,
                            @Field("flag") String flag);

    /**
     * Same six fields as the other deposit calls plus gw, sent as one more form field.
     */
    @FormUrlEncoded
    @POST("TestingDemo/addUpiIntentMoney")
    Call<AddMoney> addUpiIntentMoney(@Field("umob") String umob,
                                     @Field("usessid") String usessid,
                                     @Field("txnid") String txnid,
                                     @Field("amount") String amount,
                                     @Field("ttype") String ttype,
                                     @Field("flag") String flag,
                                     @Field("gw") String gw);

    /**
     * Unlike the other deposit calls this one identifies the request only by oid and flag, with no
     * user or session fields.
     */
    @FormUrlEncoded
    @POST("TestingDemo/readResponse")
    Call<AddMoney> addUPIMoney(@Field("oid") String oid,
                            @Field("flag") String flag);


    @FormUrlEncoded
    @POST("TestingDemo/depositTerms")
    Call<DepositTerms> depositTerms(@Field("umob") String umob,
                                    @Field("usessid") String usessid,
                                    @Field("amount") String amount);

    @FormUrlEncoded
    @POST("TestingDemo/getTransactions")
    Call<List<Transactions>> getTransHis(@Field("umob") String mob, @Field("usessid") String usessid);

    /**
     * Several unrelated endpoints reuse AddMoney as their response type, so a change to that class
     * affects OTP, key, password and user-check calls too.
     */
    @FormUrlEncoded
    @POST("TestingDemo/sendBankOtp")
    Call<AddMoney> sendBankOtp(@Field("mob") String mob);

    @FormUrlEncoded
    @POST("TestingDemo/timeCheck")
    Call<Services> getUserData(@Field("dateandtime") String dateandtime);

    /**
     * Posts to playkgGames although the method is named gamesDelete; the single str1 field carries
     * the whole games payload as one string.
     */
    @FormUrlEncoded
    @POST("TestingDemo/playkgGames")
    Call<PlayKgGames> gamesDelete(@Field("str1") String games);

    @FormUrlEncoded
    @POST("TestingDemo/getkgChart")
    Call<List<ChartRow>> getKgChart(@Field("str1") String marketId, @Field("str2") String mob);

    @FormUrlEncoded
    @POST("TestingDemo/getksChart")
    Call<List<KsChartRow>> getKsChart(@Field("str1") String marketId, @Field("str2") String mob);

    /**
     * The ab chart reuses KsChartRow, so both getKsChart and getAbChart break together if that
     * class's fields change.
     */
    @FormUrlEncoded
    @POST("TestingDemo/getabChart")
    Call<List<KsChartRow>> getAbChart(@Field("str1") String marketId, @Field("str2") String mob);

    @GET("TestingDemo/gameRate")
    Call<Withdraw> getRate();

    @GET("TestingDemo/getKsStaus")
    Call<KsStatus> getKsStaus();

    @GET("TestingDemo/testgetkgGamesUser")
    Call<List<KgGames>> getKgGames();

    @GET("TestingDemo/getkgRates")
    Call<List<KgGames>> getkgRates();

    @FormUrlEncoded
    @POST("TestingDemo/userBal")
    Call<UserLogin> getWallet(@Field("str1") String mob);

    /**
     * Same str1 as getWallet plus the session id in str2, posted to a different path.
     */
    @FormUrlEncoded
    @POST("TestingDemo/userBalUsd")
    Call<UserLogin> getWallets(@Field("str1") String mob,
                              @Field("str2") String usessid);

    @GET("TestingDemo/getShare")
    Call<Withdraw> getShare();

    @GET("TestingDemo/getUPI")
    Call<GetUPI> getUpi(@Query("umob") String umob,
                        @Query("usessid") String usessid);

    /**
     * Same path Bases.probe requests to judge whether a base is alive; probe sends no query and
     * only checks for a "status" field, while this call adds div and dev.
     */
    @GET("TestingDemo/checkVer")
    Call<GetUPI> getVer(@Query("div") String div,
                        @Query("dev") String dev);

    @FormUrlEncoded
    @POST("TestingDemo/doIWon")
    Call<List<Winners>> getWinns(@Field("umob") String mob,
                                 @Field("usessid") String usessid);

    @GET("TestingDemo/withLimit")
    Call<WithLimit> withLimit();

    @GET("TestingDemo/checkStandBy")
    Call<Withdraw> checkStandBy();

    /**
     * Login sends six fields; any null argument is dropped from the form body by Retrofit rather
     * than sent empty.
     */
    @FormUrlEncoded
    @POST("TestingDemo/deviceUserLogin")
    Call<UserLogin> usrLogin(@Field("umob") String umob,
                             @Field("upass") String upass,
                             @Field("utkn") String utkn,
                             @Field("usessid") String usessid,
                             @Field("dev_id") String devId,
                             @Field("verC") String verC);

    @FormUrlEncoded
    @POST("TestingDemo/getBankHistory")
    Call<List<BankHistory>> getBankHis(@Field("umob") String umob, @Field("usessid") String usessid);

    @FormUrlEncoded
    @POST("TestingDemo/changePassword")
    Call<AddMoney> changePassword(@Field("umob") String umob,
                                  @Field("upass") String upass,
                                  @Field("ukey") String ukey,
                                  @Field("divid") String divid);

    @FormUrlEncoded
    @POST("TestingDemo/linkPreview")
    Call<LinkPreview> linkPreview(@Field("umob") String umob,
                                  @Field("usessid") String usessid,
                                  @Field("url") String url);

    /**
     * Multipart sends each RequestBody as a named form-data part; the file part carries its own
     * name and filename inside MultipartBody.Part, which is why its Part annotation has no name.
     * replyTo here is a RequestBody, so the caller converts the number to a body itself.
     */
    @Multipart
    @POST("TestingDemo/chatUpload")
    Call<ChatUpload> chatUpload(@Part("umob") RequestBody umob,
                                @Part("usessid") RequestBody usessid,
                                @Part("kind") RequestBody kind,
                                @Part("message") RequestBody message,
                                @Part("meta") RequestBody meta,
                                @Part("reply_to") RequestBody replyTo,
                                @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("TestingDemo/submitIdea")
    Call<IdeaSent> submitIdea(@Field("umob") String umob,
                              @Field("usessid") String usessid,
                              @Field("subject") String subject,
                              @Field("body") String body);

    @FormUrlEncoded
    @POST("TestingDemo/getMyPermissions")
    Call<MyPermissions> getMyPermissions(@Field("umob") String umob, @Field("usessid") String usessid);

    /**
     * page and limit are Strings, so the caller formats them, for example "1" and "20", and the
     * server receives exactly that text.
     */
    @FormUrlEncoded
    @POST("TestingDemo/userPassbook")
    Call<Passbook> userPassbook(@Field("str1") String umob,
                                @Field("str2") String usessid,
                                @Field("from") String from,
                                @Field("to") String to,
                                @Field("kind") String kind,
                                @Field("page") String page,
                                @Field("limit") String limit);

    @FormUrlEncoded
    @POST("TestingDemo/timesNowKg")
    Call<TimesNowKg> timesNowKg(@Field("str1") String marketId);

    /**
     * registerED and registerOED take the same first four fields; registerOED adds otp and posts
     * to a different path.
     */
    @FormUrlEncoded
    @POST("TestingDemo/registerDiv")
    Call<Register> registerED(@Field("dev_id") String dev_id,
                              @Field("usessid") String usessid,
                              @Field("utkn") String utkn,
                              @Field("umob") String umob);

    /**
     * Nine fields in fixed order; otp and ref_code come last, so callers passing positional
     * arguments must keep that order.
     */
    @FormUrlEncoded
    @POST("TestingDemo/registerNewUser")
    Call<Register> registerNewUser(@Field("uname") String uname,
                                   @Field("umob") String umob,
                                   @Field("upass") String upass,
                                   @Field("dev_id") String dev_id,
                                   @Field("umail") String umail,
                                   @Field("utkn") String utkn,
                                   @Field("usessid") String usessid,
                                   @Field("otp") String otp,
                                   @Field("ref_code") String ref_code);

    @FormUrlEncoded
    @POST("TestingDemo/registerODiv")
    Call<Register> registerOED(@Field("dev_id") String dev_id,
                               @Field("usessid") String usessid,
                               @Field("utkn") String utkn,
                               @Field("umob") String umob,
                               @Field("otp") String otp);
    /**
     * Same fields as registerNewUser without otp, posted to a different path.
     */
    @FormUrlEncoded
    @POST("TestingDemo/registerUser")
    Call<Register> registerUser(@Field("uname") String uname,
                                   @Field("umob") String umob,
                                   @Field("upass") String upass,
                                   @Field("dev_id") String dev_id,
                                   @Field("umail") String umail,
                                   @Field("utkn") String utkn,
                                   @Field("usessid") String usessid,
                                   @Field("ref_code") String ref_code);

    @FormUrlEncoded
    @POST("TestingDemo/createKey")
    Call<AddMoney> createKey(@Field("mob") String mob);

    /**
     * Same mob field as createKey plus blk, sent to dcreateKey.
     */
    @FormUrlEncoded
    @POST("TestingDemo/dcreateKey")
    Call<AddMoney> dcreateKey(@Field("mob") String mob, @Field("blk") String blk);

    @FormUrlEncoded
    @POST("TestingDemo/checkUser")
    Call<AddMoney> checkUser(@Field("str1") String mob);

    /**
     * history is sent as text in the form body; CheckinStatus is shared with checkinClaim, so both
     * calls parse the same response shape.
     */
    @FormUrlEncoded
    @POST("TestingDemo/checkinStatus")
    Call<CheckinStatus> checkinStatus(@Field("umob") String umob,
                                      @Field("usessid") String usessid,
                                      @Field("history") String history);

    @FormUrlEncoded
    @POST("TestingDemo/checkinClaim")
    Call<CheckinStatus> checkinClaim(@Field("umob") String umob,
                                     @Field("usessid") String usessid);

    @FormUrlEncoded
    @POST("TestingDemo/checkMoneyTime")
    Call<AddMoney> checkMoneyTime(@Field("ttype") String ttype);

    /**
     * Sends only the mobile number; the reply converts into AddMoney like the other OTP and key
     * calls.
     */
    @FormUrlEncoded
    @POST("TestingDemo/tempOTP")
    Call<AddMoney> tempOTP(@Field("mob") String mob);
}
