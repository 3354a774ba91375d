package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of api/categories: the web radios and the web TVs. Both lists default to null when their
 * key is absent.
 */
public class WebResponse {

    @Expose
    @SerializedName("radios")
    private List<Radio> radios = null;
    @Expose
    @SerializedName("tvs")
    private List<Tv> tvs = null;

    public List<Radio> getRadios() {
        return radios;
    }

    public List<Tv> getTvs() {
        return tvs;
    }

    /**
     * id is the radio category id, the cat_id of api/radio/{cat_id}.
     */
    public static class Radio {
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("url_cover")
        private String urlCover;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrlCover() {
            return urlCover;
        }
    }

    /**
     * id is the TV category id, the cat_id of api/tv/{cat_id}.
     */
    public static class Tv {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("url_image")
        private String urlImage;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrlImage() {
            return urlImage;
        }
    }
}
