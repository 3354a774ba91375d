/*
 * One Gson-mapped entry of a TV history list: title, emission and description text, a start time,
 * a cover URL and a link, each filled from the key named in its annotation.
 */
package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TvHistory {

    public String getDescription() {
        return description;
    }

    public String getEmission() {
        return emission;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlCover() {
        return urlCover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmission(String emission) {
        this.emission = emission;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlCover(String urlCover) {
        this.urlCover = urlCover;
    }

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("emission")
    private String emission;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Read as a Date with the yyyy-MM-dd' 'HH:mm:ss pattern when parsed by the Gson instance built
     * in ApiManager.
     */
    @Expose
    @SerializedName("start_time")
    private Date startTime;
    @Expose
    @SerializedName("url_cover")
    private String urlCover;
    /**
     * url and url_cover are separate single keys with no alternates, unlike the URL fields in
     * Audio.
     */
    @Expose
    @SerializedName("url")
    private String url;
}
