package com.dalsanex.rougefm.ws;

import com.dalsanex.rougefm.ws.response.InitResponse;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;
import com.dalsanex.rougefm.ws.response.RadioResponse;
import com.dalsanex.rougefm.ws.response.ReplaysResponse;
import com.dalsanex.rougefm.ws.response.TVResponse;
import com.dalsanex.rougefm.ws.response.WebResponse;

import g.j0;

import i.b_2;
import i.y.d_2;
import i.y.g_2;
import i.y.o;
import i.y.t;

public interface RougeFMInterface {

    @d_2("api/categories")
    b_2<WebResponse> getWebRadiosAndTvs();

    /**
     * The {cat_id} placeholder and the parameter's name string must match exactly.
     */
    @d_2("api/radio/{cat_id}")
    b_2<RadioResponse> getRadio(@o("cat_id") Integer cat_id);

    @d_2("api/tv/{cat_id}")
    b_2<TVResponse> getTV(@o("cat_id") Integer cat_id);

    @d_2("api/init")
    b_2<InitResponse> init();

    @d_2("api/podcasts")
    b_2<PodcastsResponse> getPodcasts();

    @d_2("api/replays")
    b_2<ReplaysResponse> getReplays();

    /**
     * No path is given in the annotation; the target comes from the name argument. The sdate
     * header lets the server answer 304 Not Modified when the file is unchanged.
     */
    @d_2
    b_2<j0> downloadFileWithDynamicUrlSync(@t String name, @g_2("If-Modified-Since") String sdate);



}
