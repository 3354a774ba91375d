/*
 * Gson target for the api/tv/{cat_id} reply: a category id, a title, the current TV stream held in
 * Tv, and a list of TvHistory entries.
 */
package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TVResponse {

    /**
     * Tv does not extend Audio, so it accepts only url_streaming and url_cover, not the alternate
     * keys that Audio allows.
     */
    public class Tv {
        @Expose
        @SerializedName("url_streaming")
        private String urlStreaming;
        @Expose
        @SerializedName("url_cover")
        private String urlCover;

        public String getUrlCover() {
            return urlCover;
        }

        public String getUrlStreaming() {
            return urlStreaming;
        }

        public void setUrlCover(String urlCover) {
            this.urlCover = urlCover;
        }

        public void setUrlStreaming(String urlStreaming) {
            this.urlStreaming = urlStreaming;
        }
    }

    /**
     * An Integer, matching the request parameter, unlike the String id in RadioResponse.
     */
    @Expose
    @SerializedName("cat_id")
    private Integer catId;
    @Expose
    @SerializedName("title")
    private String title;

    public Integer getCatId() {
        return catId;
    }

    public List<TvHistory> getHistory() {
        return history;
    }

    public String getTitle() {
        return title;
    }

    public Tv getTv() {
        return tv;
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    public void setHistory(List<TvHistory> history) {
        this.history = history;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTv(Tv tv) {
        this.tv = tv;
    }

    @Expose
    @SerializedName("tv")
    private Tv tv;
    /**
     * Stays null rather than empty when the history key is absent.
     */
    @Expose
    @SerializedName("history")
    private List<TvHistory> history = null;
}
