/*
 * Gson target for the api/podcasts reply: a list of programs, each with a title, a cover URL and
 * its own list of episodes. Podcast extends Audio, so each episode also receives a stream URL and
 * a cover from the inherited fields, alongside its date, duration and title.
 */
package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PodcastsResponse implements Serializable {

    /**
     * Stays null, not empty, when the JSON has no programs key, so callers iterating it must check
     * for null first.
     */
    @Expose
    @SerializedName("programs")
    private List<Program> programs = null;

    public List<Program> getPrograms(){
        return programs;
    }

    public void setPrograms(List<Program> programs){
        this.programs = programs;
    }

    public class Program implements Serializable{

        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("url_cover")
        private String urlCover;

        @Expose
        @SerializedName("podcasts")
        private List<Podcast> podcasts = null;

        public List<Podcast> getPodcasts(){
            return podcasts;
        }

        public String getTitle(){
            return title;
        }

        public String getUrlCover(){
            return urlCover;
        }

        public void setPodcasts(List<Podcast> podcasts){
            this.podcasts = podcasts;
        }

        public void setTitle(String title){
            this.title = title;
        }

        public void setUrlCover(String urlCover){
            this.urlCover = urlCover;
        }
    }

    /**
     * Episodes inherit audioUrl and urlCover from Audio, so url_podcast or url_streaming and
     * url_image or url_cover fill them.
     */
    public class Podcast extends Audio{

        public Date getDates(){
            return dates;
        }

        public String getDuration(){
            return duration;
        }

        public String getTitle(){
            return title;
        }

        public void setDates(Date dates){
            this.dates = dates;
        }

        public void setDuration(String duration){
            this.duration = duration;
        }

        public void setTitle(String title){
            this.title = title;
        }

        /**
         * dates is read with the date format set in ApiManager; duration is kept as text exactly
         * as sent.
         */
        @Expose
        @SerializedName("dates")
        private Date dates;
        @Expose
        @SerializedName("duration")
        private String duration;
        @Expose
        @SerializedName("title")
        private String title;
    }
}
