package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of api/replays: the replays, each a show with its videos. replays defaults to null when
 * the key is absent.
 */
public class ReplaysResponse {

    @Expose
    @SerializedName("replays")
    private List<Replay> replays = null;

    public List<Replay> getReplays() {
        return replays;
    }

    /**
     * Common type of the rows of the replays list. type is the row's view type, set by the
     * adapter; it is transient, so Gson neither reads nor writes it.
     */
    public static class Item {
        private transient int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One show. order is nullable; the adapter fills it when it is missing.
     */
    public static class Replay extends Item {
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("order")
        private Integer order;
        @Expose
        @SerializedName("videos")
        private List<Video> videos = new ArrayList<>();

        public Integer getOrder() {
            return order;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Never null: a missing or null videos key gives an empty list.
         */
        public List<Video> getVideos() {
            if (videos == null) {
                videos = new ArrayList<>();
            }
            return videos;
        }

        public void setOrder(Integer order) {
            this.order = order;
        }
    }

    public static class Video extends Item {
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("url_cover")
        private String urlCover;
        @Expose
        @SerializedName("url_video")
        private String urlVideo;

        public String getTitle() {
            return title;
        }

        public String getUrlCover() {
            return urlCover;
        }

        public String getUrlVideo() {
            return urlVideo;
        }
    }
}
