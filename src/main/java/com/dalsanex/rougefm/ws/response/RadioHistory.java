package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One entry in RadioResponse.history. The cover and audio URLs come from Audio; every field is
 * nullable, and a missing key leaves null.
 */
public class RadioHistory extends Audio {

    @Expose
    @SerializedName("artist")
    private String artist;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * datetime must follow the full date-and-time pattern configured in ApiManager.
     */
    @Expose
    @SerializedName("datetime")
    private Date datetime;

    public RadioHistory() {
    }

    public String getArtist() {
        return artist;
    }

    public Date getDatetime() {
        return datetime;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
