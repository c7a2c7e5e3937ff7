/*
 * Declares the HTTP endpoints as a Retrofit interface; FestApiClient turns it into a live client
 * with the Rx call adapter and the scalars and Gson converters. Methods with a path template
 * resolve against the base URL, while the @Url methods take the full address from the caller.
 * Calls returning Response<T> give the caller the status code and headers along with the body
 * instead of failing on an error status.
 */
package com.bridania.master.api;

import com.bridania.master.livechat.model.LiveChatUrlResponse;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FestApiClientService {
    /**
     * Both path parts are filled per call, so "Fest.svc" and "stage" give POST Fest.svc/stage; the
     * String body is sent as is by the scalars converter, and the header map carries whatever
     * headers the caller puts in it.
     */
    @POST("{service}/{model}")
    Single<String> getFestItem(@Path("service") String serviceName, @Path("model") String modelName, @HeaderMap Map<String, String> headers, @Body String requestBody);

    /**
     * A null token or loc is left out of the query string.
     */
    @GET("{service}/{packages}/{appId}")
    Single<Response<String>> downloadPackage(@Path("service") String serviceName, @Path("packages") String packagesOrPackagesV2, @Path("appId") int appId, @Query("token") String token, @Query("loc") String loc);

    @GET("Parking.svc/parking/{app_id}")
    Single<Response<String>> getParkingStatus(@Path("app_id") int appId);

    /**
     * The only call here that returns an Observable; both fixed headers set plain text for the
     * request and the expected reply.
     */
    @POST("{service}")
    @Headers({"Accept: text/plain", "Content-Type: text/plain"})
    Observable<Response<String>> postEventSyncList(@Path("service") String serviceName, @Body String syncRequest);

    /**
     * The udid string is sent as the raw body under an octet-stream content type.
     */
    @POST("fest.svc/GetDeviceArn")
    @Headers("Content-Type: application/octet-stream")
    Single<Response<String>> getDeviceArn(@Body String udid);

    @POST
    Single<Response<String>> shortenUrl(@Url String sfdUrl);

    @POST
    Single<Response<String>> postImageData(@Url String url, @Body String base64Image, @HeaderMap Map<String, String> headers);

    /**
     * Takes a RequestBody rather than a String, so the caller sets the media type and the bytes of
     * the upload.
     */
    @PUT
    Single<Response<String>> putImageData(@Url String url, @Body RequestBody requestBody, @HeaderMap Map<String, String> headers);

    @GET
    Single<Response<String>> getAppSettings(@Url String url, @Header("Authorization") String authorization);

    @POST
    Single<Response<String>> postSearchQuery(@Url String url, @Header("Authorization") String authorization, @Body String query);

    @POST
    Single<Response<String>> postForm(@Url String url, @Body String requestBody, @HeaderMap Map<String, String> headers);

    @POST
    Single<Response<LiveChatUrlResponse>> postGetUrl(@Url String url, @Body String requestBody, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Single<Response<RefreshResponse>> getSpotifyRefreshToken(@Url String url, @Field("refresh_token") String refreshToken);

    /**
     * Sends the value form-encoded in the body as code=<value>.
     */
    @FormUrlEncoded
    @POST
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Single<Response<SwapResponse>> swapSpotifyCode(@Url String url, @Field("code") String code);

    @GET
    Single<Response<SpotifyUser>> getSpotifyUser(@Url String url, @Header("Authorization") String authHeader);

    /**
     * The token goes in a custom citizen-token header rather than in Authorization.
     */
    @GET
    Single<Response<String>> getLiveChatPushSettings(@Url String url, @Header("citizen-token") String token);

    @GET
    Single<Response<String>> getTrendingSearches(@Url String url);

    @POST
    Single<Response<String>> updateLiveChatPushSettings(@Url String url, @Header("citizen-token") String token, @Body String requestBody);
}
