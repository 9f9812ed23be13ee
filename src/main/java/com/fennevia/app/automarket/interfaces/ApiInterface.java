/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. Callers get an
 * implementation from ApiClient.createService with a username and password, as
 * MyFirebaseInstanceService does, and run each returned Call with enqueue. Form-encoded methods
 * send named fields, addUser and updateUser serialize a whole User as the body, the two GET
 * methods fill URL path segments, and addAnnonce sends a multipart request. Every write method
 * answers with a RequestResponse, whose status callers compare with Globals.REQUEST_OK.
 */
package com.fennevia.app.automarket.interfaces;

import com.fennevia.app.automarket.models.Annonce;
import com.fennevia.app.automarket.models.RequestResponse;
import com.fennevia.app.automarket.models.User;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("connexion")
    Call<User> connexion(
            @Field("email") String email,
            @Field("password") String password
    );

    @POST("add/user")
    Call<RequestResponse> addUser(@Body User user);

    @POST("update/user")
    Call<RequestResponse> updateUser(@Body User user);

    @FormUrlEncoded
    @POST("search/annonce")
    Call<List<Annonce>> searchAnnonce(
            @Field("categorie") int categorie,
            @Field("type") int type,
            @Field("text") String searchText
    );

    @FormUrlEncoded
    @POST("update/password")
    Call<RequestResponse> updatePassword(
            @Field("id") int id,
            @Field("new_pass") String new_pass,
            @Field("old_pass") String old_pass
    );

    @FormUrlEncoded
    @POST("add/token")
    Call<RequestResponse> addToken(
            @Field("old_token") String oldToken,
            @Field("token") String token,
            @Field("user_id") int user_id
    );

    @FormUrlEncoded
    @POST("forget/password")
    Call<RequestResponse> forgetPass(@Field("email") String email);

    /**
     * Paging is carried entirely in the path: getAnnonces(3, 1, 20, 10) requests
     * annonces/3/1/20/10.
     */
    @GET("annonces/{categorie}/{type}/{offset}/{limit}")
    Call<List<Annonce>> getAnnonces
            (@Path("categorie") int categorie,
             @Path("type") int type,
             @Path("offset") int offset,
             @Path("limit") int limit
            );

    /**
     * Retrofit URL-encodes the date string before inserting it, so a value containing slashes
     * still stays a single path segment.
     */
    @GET("annonces/{categorie}/{type}/{date}")
    Call<List<Annonce>> getLastAnnonces
            (@Path("categorie") int categorie,
             @Path("type") int type,
             @Path("date") String date
            );

    /**
     * Each map entry becomes a named text part, and each MultipartBody.Part in the list is added
     * as its own part.
     */
    @Multipart
    @POST("add/annonce")
    Call<RequestResponse> addAnnonce(
            @PartMap Map<String, RequestBody> annonce,
            @Part List<MultipartBody.Part> files);

}
