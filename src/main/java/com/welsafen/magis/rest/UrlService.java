/*
 * Declares the app's server calls for Retrofit, which implements this interface so that each
 * method returns a Call whose reply Gson turns into the named type. Paths have no leading slash,
 * so they resolve under RestClient's base URL, which Retrofit requires to end in a slash. GET
 * arguments go in the query string, while FormUrlEncoded POSTs send theirs as form fields. Most
 * calls carry a token; the context, verification, confirmation, login, forgot-password and device
 * calls take none. A Call runs only once and needs clone() to retry, and enqueued replies reach
 * the callback on the main thread.
 */
package com.welsafen.magis.rest;

import com.welsafen.magis.rest.api.model.BackupFilesResponse;
import com.welsafen.magis.rest.model.account.VoipPurchaseResponse;
import com.welsafen.magis.rest.model.content.CountryNumbersResponse;
import com.welsafen.magis.rest.model.content.HomeScreensResponse;
import com.welsafen.magis.rest.model.entity.WallpaperResponse;
import com.welsafen.magis.rest.model.payment.BalanceResponse;
import com.welsafen.magis.rest.model.response.ContextResponse;
import com.welsafen.magis.rest.model.response.CountryData;
import com.welsafen.magis.rest.model.response.DestinationUserResponse;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.rest.model.response.MissedCallsResponse;
import com.welsafen.magis.rest.model.response.MissedMessagesResponse;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.rest.model.response.SmsResponse;
import com.welsafen.magis.rest.model.response.SubscriptionResponse;
import com.welsafen.magis.rest.model.response.UserDetailsResponse;
import com.welsafen.magis.rest.model.update.MarkCallsResponse;
import com.welsafen.magis.rest.model.update.MarkMessagesResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The app's server calls, as {@link RestClient#getUrlService()} hands them out. Errors come back
 * as a JSON body with "message" (see {@link ApiErrorParser}).
 */
public interface UrlService {

    /**
     * Takes no token, so it can run before the user is verified; the verification, confirmation,
     * login and code calls below each take an appContextId argument.
     */
    @GET("api/context")
    Call<ContextResponse> getContextIdData(@Query("name") String contextName);

    /**
     * Verification by call and by SMS take the same four fields and both reply with a
     * RegistrationResponse; only the path picks the channel.
     */
    @FormUrlEncoded
    @POST("api/verify/call")
    Call<RegistrationResponse> verifyUserByCall(@Field("appContextId") String appContextId, @Field("phone") String phone,
                                                @Field("deviceId") String deviceId, @Field("deviceCountry") String deviceCountry);

    @FormUrlEncoded
    @POST("api/verify/sms")
    Call<RegistrationResponse> verifyUserBySms(@Field("appContextId") String appContextId, @Field("phone") String phone,
                                               @Field("deviceId") String deviceId, @Field("deviceCountry") String deviceCountry);

    /**
     * Retrofit leaves a null argument out of the form body rather than sending it empty, so a null
     * invitedBy or groupId is not sent at all.
     */
    @FormUrlEncoded
    @POST("api/verify/confirm")
    Call<RegistrationResponse> confirmVerification(@Field("appContextId") String appContextId, @Field("phone") String phone,
                                                   @Field("deviceCountry") String deviceCountry, @Field("country") String country,
                                                   @Field("code") String code, @Field("deviceId") String deviceId,
                                                   @Field("platform") String platform, @Field("invitedBy") String invitedBy,
                                                   @Field("groupId") String groupId);

    /** Sets the password (and e-mail) of the verified user the token names. */
    @FormUrlEncoded
    @POST("api/register")
    Call<RegistrationResponse> registerAfterConfirm(@Field("token") String token, @Field("platform") String platform,
                                                    @Field("deviceId") String deviceId, @Field("email") String email,
                                                    @Field("password") String password, @Field("pushToken") String pushToken,
                                                    @Field("invitationId") String invitationId);

    /** 200 logs in; 202 asks for a new verification code and gives a session token for it. */
    @FormUrlEncoded
    @POST("api/login")
    Call<LoginResponse> sendLogin(@Field("phone") String phone, @Field("password") String password,
                                  @Field("pushToken") String pushToken, @Field("deviceId") String deviceId,
                                  @Field("appContextId") String appContextId);

    /**
     * Takes the session token that a 202 login reply gives, not a logged-in user's token, and
     * sends it in the form field named token.
     */
    @FormUrlEncoded
    @POST("api/login/code")
    Call<SmsResponse> sendNewVerifyCode(@Field("token") String sessionToken, @Field("phone") String phone,
                                        @Field("email") String email, @Field("appContextId") String appContextId);

    @FormUrlEncoded
    @POST("api/password/forgot")
    Call<SmsResponse> sendForgotPassword(@Field("phone") String phone);

    /**
     * Identifies the device through form fields alone; userId is sent as a plain field rather than
     * a token, and a null one is left out.
     */
    @FormUrlEncoded
    @POST("api/device")
    Call<SmsResponse> sendDeviceInfo(@Field("platform") String platform, @Field("brand") String brand,
                                     @Field("model") String model, @Field("appVersion") String appVersion,
                                     @Field("deviceId") String deviceId, @Field("userId") String userId);

    /**
     * Both arguments go in the query string: token abc and userId 42 give
     * api/user?token=abc&userId=42 under the base URL.
     */
    @GET("api/user")
    Call<UserDetailsResponse> getUserDetails(@Query("token") String token, @Query("userId") String userId);

    /**
     * Reading the subscription is a GET, while cancelling it below is a form POST carrying only
     * the same token.
     */
    @GET("api/subscription")
    Call<SubscriptionResponse> checkSubscription(@Query("token") String token);

    @FormUrlEncoded
    @POST("api/subscription/cancel")
    Call<SmsResponse> cancelUserSubscription(@Field("token") String token);

    /**
     * A null ipCountryCode or fromWhere drops that parameter from the query string instead of
     * sending it empty.
     */
    @GET("api/countries")
    Call<CountryData> getCountries(@Query("token") String token, @Query("ipCountry") String ipCountryCode,
                                   @Query("from") String fromWhere);

    @GET("api/countries/regions")
    Call<CountryData> getCountryRegions(@Query("token") String token, @Query("countryCode") String countryCode,
                                        @Query("userCountry") String userCountryCode, @Query("ipCountry") String ipCountryCode);

    @GET("api/numbers")
    Call<CountryNumbersResponse> getAvailableNumbersByCountryCode(@Query("token") String token,
                                                                  @Query("countryCode") String countryCode);

    /**
     * regionId is an int, so unlike the string arguments it is always sent: token abc, countryCode
     * GB and regionId 7 give api/numbers/region?token=abc&countryCode=GB&regionId=7.
     */
    @GET("api/numbers/region")
    Call<CountryNumbersResponse> getRegionNumbers(@Query("token") String token, @Query("countryCode") String countryCode,
                                                  @Query("regionId") int regionId);

    /** A free trial line: price 0, in a country related to the IP country, one line a user. */
    @FormUrlEncoded
    @POST("api/numbers/purchase")
    Call<VoipPurchaseResponse> purchaseNumberForUser(@Field("token") String token, @Field("number") String number,
                                                     @Field("price") int price, @Field("prefix") String prefix,
                                                     @Field("plan") int plan, @Field("countryCode") String countryCode,
                                                     @Field("invitationId") String invitationId,
                                                     @Field("ipCountry") String ipCountryCode);

    @GET("api/balance")
    Call<BalanceResponse> checkUserBalance(@Query("token") String token);

    @GET("api/destination")
    Call<DestinationUserResponse> getDestinationUserInfo(@Query("token") String token, @Query("phone") String phone);

    /**
     * The missed messages and missed calls each come as a GET that lists them and a POST that
     * marks them seen; the POSTs send only the token and name no particular items.
     */
    @GET("api/messages/missed")
    Call<MissedMessagesResponse> getMissedMessages(@Query("token") String token);

    @FormUrlEncoded
    @POST("api/messages/missed/seen")
    Call<MarkMessagesResponse> setMarkedMissedMessages(@Field("token") String token);

    @GET("api/calls/missed")
    Call<MissedCallsResponse> getMissedCalls(@Query("token") String token);

    @FormUrlEncoded
    @POST("api/calls/missed/seen")
    Call<MarkCallsResponse> setMarkedMissedCalls(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/feedback")
    Call<SmsResponse> sendFeedback(@Field("token") String token, @Field("message") String message);

    @FormUrlEncoded
    @POST("api/logout")
    Call<SmsResponse> logoutUser(@Field("token") String token);

    /**
     * Returns a raw ResponseBody that Gson does not parse, so the caller must close it, or read it
     * with string(), which also closes it, to release the connection.
     */
    @FormUrlEncoded
    @POST("api/privacy")
    Call<ResponseBody> privacyChanged(@Field("token") String token, @Field("pin") String pin, @Field("mode") String mode);

    @FormUrlEncoded
    @POST("api/ping")
    Call<SmsResponse> sendActivityPing(@Field("token") String token);

    /**
     * Each BackupFile in the reply gives the original file name and an endpointUrl to download it
     * from; backupFile below uploads with PUT, sending its RequestBody with that body's own
     * content type and returning a ResponseBody to close.
     */
    @GET("api/backup")
    Call<BackupFilesResponse> restoreFiles(@Query("token") String token);

    /** Stores a backup file; a new one replaces the user's file of the same name. */
    @PUT("api/backup")
    Call<ResponseBody> backupFile(@Query("token") String token, @Query("fileName") String fileName, @Body RequestBody file);

    @GET("api/wallpapers")
    Call<WallpaperResponse> getWallpapersForGroup(@Query("token") String token);

    /**
     * platform is a query argument here, while the registration and device calls send it as a form
     * field.
     */
    @GET("api/homescreen")
    Call<HomeScreensResponse> getHomeScreenApps(@Query("token") String token, @Query("platform") String platform);

    /**
     * Sends only the token, and like several calls above it reads its reply as an SmsResponse.
     */
    @FormUrlEncoded
    @POST("api/sip/unregister")
    Call<SmsResponse> unregisterSipFromProvider(@Field("token") String token);
}
