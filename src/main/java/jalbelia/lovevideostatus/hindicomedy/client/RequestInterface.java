/*
 * Declares the backend calls as asynchronous Retrofit methods: each one returns void and delivers
 * its result or failure to the given Callback. The id argument is substituted into the {id} path
 * segment. The two GETs parse JSON into model types, and the three POSTs hit an item's view, like
 * and share paths and hand back the raw Response.
 */
package jalbelia.lovevideostatus.hindicomedy.client;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import jalbelia.lovevideostatus.hindicomedy.model.Configuration;
import jalbelia.lovevideostatus.hindicomedy.model.Video;

public interface RequestInterface {
    @GET("/apps/{id}")
    void getConfiguration(
            @Path("id") String id,
            Callback<Configuration> callback);

    /**
     * The sortby=views query is fixed in the path, so every call asks for the same ordering.
     */
    @GET("/categories/{id}?sortby=views")
    void getVideos(
            @Path("id") String id,
            Callback<List<Video>> callback);

    @POST("/items/{id}/view")
    void addVideoView(
            @Path("id") String id,
            Callback<Response> callback);

    @POST("/items/{id}/like")
    void addVideoLike(
            @Path("id") String id,
            Callback<Response> callback);

    @POST("/items/{id}/share")
    void addVideoShare(
            @Path("id") String id,
            Callback<Response> callback);
}
