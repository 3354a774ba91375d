/*
 * Base type for playable items parsed by Gson, holding a stream or file URL and a cover image URL;
 * podcast and radio entries extend it.
 */
package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Audio implements Serializable {

    /**
     * Gson reads this field from url_podcast or url_streaming, whichever the JSON contains, and
     * writes it as url_podcast. The cover below works the same way with url_image and url_cover.
     */
    @Expose
    @SerializedName(value = "url_podcast", alternate = {"url_streaming"})
    private String audioUrl;
    @Expose
    @SerializedName(value = "url_image", alternate = {"url_cover"})
    private String urlCover;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getUrlCover() {
        return urlCover;
    }

    public void setUrlCover(String urlCover) {
        this.urlCover = urlCover;
    }
}
