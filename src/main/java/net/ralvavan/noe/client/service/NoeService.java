/*
 * Retrofit interface for the backend. Every endpoint is get.php, and the fixed q query value picks
 * the operation. Each method returns a Call that the caller must execute or enqueue. Paging uses
 * the page and count ints, which are always sent. The boxed user, playable and other object
 * parameters are left out of the URL when null.
 */
package net.ralvavan.noe.client.service;

import com.google.gson.JsonElement;

import java.util.List;

import net.ralvavan.noe.model.entity.schedule.Day;
import net.ralvavan.noe.model.entity.stream.StreamItem;
import net.ralvavan.noe.model.entity.subscription.SubscriptionUpload;
import net.ralvavan.noe.model.entity.video.VideoItem;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NoeService {

    /**
     * Search is the only call returning a raw JsonElement, so the caller must decode the result
     * itself.
     */
    @GET("get.php?q=search")
    Call<JsonElement> getSearch(@Query("page") int page,
                         @Query("count") int count,
                         @Query("by") String by,
                         @Query("user") Long user,
                         @Query("playable") Boolean playable);

    /**
     * The playable filter is optional: passing null omits it entirely, while false sends it
     * explicitly.
     */
    @GET("get.php?q=archivenewest")
    Call<List<VideoItem>> getNewest(@Query("page") int page,
                             @Query("count") int count,
                             @Query("user") Long user,
                             @Query("playable") Boolean playable);

    @GET("get.php?q=news")
    Call<List<VideoItem>> getNews(@Query("page") int page,
                           @Query("count") int count,
                           @Query("user") Long user);

    @GET("get.php?q=shows")
    Call<List<VideoItem>> getShowsByGroupId(@Query("byGroupId") String byGroupId,
                                     @Query("page") int page,
                                     @Query("count") int count,
                                     @Query("user") Long user);

    @GET("get.php?q=archivemostwatched")
    Call<List<VideoItem>> getMostWatched(@Query("user") Long user);

    @GET("get.php?q=archiveactual")
    Call<List<VideoItem>> getActual(@Query("user") Long user);

    /**
     * The query key is lower-case byshowid, unlike byGroupId, and must match the server's spelling
     * exactly.
     */
    @GET("get.php?q=nextshows")
    Call<List<VideoItem>> getShowsById(@Query("byshowid") String showId, @Query("user") Long user);


    /**
     * Unlike the list endpoints, this takes no user parameter.
     */
    @GET("get.php?q=serialdetail")
    Call<VideoItem> getSerialDetail(@Query("serialId") String serialId);

    //Video archive
    @GET("get.php?q=archivegroups")
    Call<List<VideoItem>> getShows(@Query("page") int page, @Query("count") int count,
                          @Query("user") Long user);


    //livestream
    @GET("get.php?q=livestreamprogram")
    Call<StreamItem> getStream(@Query("user") Long user);

    //schedule
    @GET("get.php?q=tvprogram")
    Call<List<Day>> getSchedule(@Query("user") Long user, @Query("date") String date);

    /**
     * The upload is serialized as the request body by the configured converter. Call<Void>
     * discards any response body, so only the status shows success.
     */
    @POST("get.php?q=subscribed")
    Call<Void> uploadSubscriptions(@Body SubscriptionUpload upload);

}
