/*
 * Gson target for the api/init reply, carrying app-wide settings: refresh rates, contact email and
 * phone number, an ad unit id, live radio and TV category ids, a map config URL and an optional
 * interstitial. Each field maps to the snake_case key in its annotation, and an absent key leaves
 * the field null. The interstitial goes through ApiManager's custom adapter, so it is null when
 * the backend sends an array instead of an object.
 */
package com.dalsanex.rougefm.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class InitResponse {

    /**
     * Both refresh rates are Integers rather than ints, so a missing key stays null instead of
     * becoming 0; callers must check for null before unboxing.
     */
    @Expose
    @SerializedName("radio_refresh_rate")
    private Integer radioRefreshRate;
    @Expose
    @SerializedName("tv_refresh_rate")
    private Integer tvRefreshRate;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("ad_unit_id")
    private String adUnitId;
    @Expose
    @SerializedName("whatsapp_number")
    private String whatsappNumber;
    /**
     * Read by MyResultObjectAdapter in ApiManager: an object fills an Interstitial, while an array
     * yields null.
     */
    @Expose
    @SerializedName("interstitial")
    private Interstitial interstitial;
    /**
     * Same Integer type as the cat_id parameter of getRadio and getTV in RougeFMInterface.
     */
    @Expose
    @SerializedName("live_radio_cat")
    private Integer liveRadioCat;
    @Expose
    @SerializedName("live_tv_cat")
    private Integer liveTvCat;
    @Expose
    @SerializedName("map_config_url")
    private String mapConfigUrl;

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getEmail() {
        return email;
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    public Integer getLiveRadioCat() {
        return liveRadioCat;
    }

    public Integer getLiveTvCat() {
        return liveTvCat;
    }

    public String getMapConfigUrl() {
        return mapConfigUrl;
    }

    public Integer getRadioRefreshRate() {
        return radioRefreshRate;
    }

    public Integer getTvRefreshRate() {
        return tvRefreshRate;
    }

    public String getWhatsappNumber() {
        return whatsappNumber;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInterstitial(Interstitial interstitial) {
        this.interstitial = interstitial;
    }

    public void setLiveRadioCat(Integer liveRadioCat) {
        this.liveRadioCat = liveRadioCat;
    }

    public void setLiveTvCat(Integer liveTvCat) {
        this.liveTvCat = liveTvCat;
    }

    public void setMapConfigUrl(String mapConfigUrl) {
        this.mapConfigUrl = mapConfigUrl;
    }

    public void setRadioRefreshRate(Integer radioRefreshRate) {
        this.radioRefreshRate = radioRefreshRate;
    }

    public void setTvRefreshRate(Integer tvRefreshRate) {
        this.tvRefreshRate = tvRefreshRate;
    }

    public void setWhatsappNumber(String whatsappNumber) {
        this.whatsappNumber = whatsappNumber;
    }

    /**
     * A static nested class, so it can be created without an enclosing InitResponse. It is the
     * only type the adapter factory in ApiManager intercepts, and that factory checks for this
     * exact class; renaming or moving it means updating that check.
     */
    public static class Interstitial implements Serializable {
        @Expose
        @SerializedName("url_redirect")
        private String urlRedirect;
        @Expose
        @SerializedName("url_image")
        private String urlImage;
        /**
         * Kept as an Integer here, whereas podcast duration is kept as a String.
         */
        @Expose
        @SerializedName("duration")
        private Integer duration;
        /**
         * startDate and endDate are read with the yyyy-MM-dd' 'HH:mm:ss pattern set in ApiManager.
         */
        @Expose
        @SerializedName("start_date")
        private Date startDate;
        @Expose
        @SerializedName("end_date")
        private Date endDate;

        /**
         * Leaves startDate and endDate unset. Because the class has no no-argument constructor,
         * Gson allocates instances without running this constructor.
         */
        public Interstitial(String urlRedirect, String urlImage, Integer duration, String color) {
            this.urlRedirect = urlRedirect;
            this.urlImage = urlImage;
            this.duration = duration;
            this.color = color;
        }

        @Expose
        @SerializedName("color")
        private String color;

        public String getColor() {
            return color;
        }

        public Integer getDuration() {
            return duration;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public String getUrlImage() {
            return urlImage;
        }

        public String getUrlRedirect() {
            return urlRedirect;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }

        public void setUrlRedirect(String urlRedirect) {
            this.urlRedirect = urlRedirect;
        }
    }

}
