/*
 * Gson target for the api/radio/{cat_id} reply: an id and title, the current radio stream, and a
 * history list read from the history key.
 */
package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RadioResponse {

    /**
     * Adds nothing to Audio, so the radio object fills it from url_streaming or url_podcast and
     * from url_cover or url_image.
     */
    public class Radio extends Audio {
    }

    /**
     * Kept as a String here, although the request path takes an Integer cat_id.
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("radio")
    private Radio radio;
    @Expose
    @SerializedName("history")
    private List<RadioHistory> radioHistory;

    public String getId() {
        return id;
    }

    public Radio getRadio() {
        return radio;
    }

    public List<RadioHistory> getRadioHistory() {
        return radioHistory;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }

    public void setRadioHistory(List<RadioHistory> radioHistory) {
        this.radioHistory = radioHistory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
