package com.dalsanex.rougefm.ws.response;

import c.c.d.y.a_2;
import c.c.d.y.c_2;

import java.util.Date;

/**
 * One entry in TVResponse.history. Every field is nullable, and a missing key leaves null.
 */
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

    @a_2
    @c_2("title")
    private String title;
    @a_2
    @c_2("emission")
    private String emission;
    @a_2
    @c_2("description")
    private String description;
    /**
     * start_time must follow the full date-and-time pattern configured in ApiManager; a time-only
     * value does not match it.
     */
    @a_2
    @c_2("start_time")
    private Date startTime;
    @a_2
    @c_2("url_cover")
    private String urlCover;
    @a_2
    @c_2("url")
    private String url;
}
