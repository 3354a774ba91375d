package com.dalsanex.rougefm.ws.response;

import c.c.d.y.a_2;
import c.c.d.y.c_2;

import java.io.Serializable;

/**
 * Each field accepts either JSON key, so both key styles fill the same two fields.
 */
public class Audio implements Serializable {

    @a_2
    @c_2(value = "url_podcast", alternate = {"url_streaming"})
    private String audioUrl;
    @a_2
    @c_2(value = "url_image", alternate = {"url_cover"})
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
