/*
 * Declares the backend endpoints as Retrofit Call objects that the caller either executes or
 * enqueues. Each relative path is resolved against the base URL set in ApiManager, and every call
 * goes through the signing interceptor.
 */
package com.dalsanex.rougefm.ws;

import com.dalsanex.rougefm.ws.response.InitResponse;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;
import com.dalsanex.rougefm.ws.response.RadioResponse;
import com.dalsanex.rougefm.ws.response.ReplaysResponse;
import com.dalsanex.rougefm.ws.response.TVResponse;
import com.dalsanex.rougefm.ws.response.WebResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface RougeFMInterface {

    @GET("api/categories")
    Call<WebResponse> getWebRadiosAndTvs();

    /**
     * Retrofit rejects a null value for a path parameter, so cat_id must be non-null here and in
     * getTV.
     */
    @GET("api/radio/{cat_id}")
    Call<RadioResponse> getRadio(@Path("cat_id") Integer cat_id);

    @GET("api/tv/{cat_id}")
    Call<TVResponse> getTV(@Path("cat_id") Integer cat_id);

    @GET("api/init")
    Call<InitResponse> init();

    @GET("api/podcasts")
    Call<PodcastsResponse> getPodcasts();

    @GET("api/replays")
    Call<ReplaysResponse> getReplays();

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String name, @Header("If-Modified-Since") String sdate);



}
