/*
 * Gson model of an init response: a status code and label plus a nested HnId object that carries
 * the device's identifiers, push token, OS and screen details and app key. Gson fills the fields
 * by reflection from the JSON keys in the SerializedName annotations, so Java field names can
 * change freely but the annotation strings must match the payload. The getters and setters only
 * read and write those fields.
 */
package com.dalsanex.hello.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InitResponse {
    /**
     * The JSON key hn_id here holds the whole HnId object, while the same key inside HnId holds
     * only the identifier string, so the two levels must not be confused when mapping a payload.
     */
    @Expose
    @SerializedName("hn_id")
    private HnId hnId;

    /**
     * Boxed Integer rather than int, so a response without status_code leaves it null instead of
     * 0; callers must check for null before unboxing.
     */
    @Expose
    @SerializedName("status_code")
    private Integer statusCode;

    @Expose
    @SerializedName("status_label")
    private String statusLabel;

    public HnId getHnId() {
        return hnId;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setHnId(HnId hnId) {
        this.hnId = hnId;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    /**
     * Declared as a non-static inner class, so code outside InitResponse can only create one
     * through an existing InitResponse instance (outer.new HnId()); every field is a String except
     * the beta flag.
     */
    public class HnId {
        @Expose
        @SerializedName("hn_id")
        private String hnId;
        @Expose
        @SerializedName("hn_code")
        private String hnCode;

        @Expose
        @SerializedName("token")
        private String token;

        @Expose
        @SerializedName("os")
        private String os;

        @Expose
        @SerializedName("os_version")
        private String osVersion;

        @Expose
        @SerializedName("os_language")
        private String osLanguage;

        @Expose
        @SerializedName("device_model")
        private String deviceModel;

        @Expose
        @SerializedName("device_manufacturer")
        private String deviceManufacturer;
        @Expose
        @SerializedName("device_resolution")
        private String deviceResolution;
        @Expose
        @SerializedName("device_dpi")
        private String deviceDpi;
        /**
         * The JSON key is upper-case IDFA while the field is idfa and its accessors are getIDFA
         * and setIDFA; only the annotation decides the mapping.
         */
        @Expose
        @SerializedName("IDFA")
        private String idfa;

        /**
         * Integer rather than boolean, so a JSON number deserializes directly and a missing key
         * leaves null.
         */
        @Expose
        @SerializedName("beta_testeur")
        private Integer betaTesteur;

        @Expose
        @SerializedName("app_api_key")
        private String appApiKey;

        @Expose
        @SerializedName("application")
        private String application;

        public String getAppApiKey() {
            return appApiKey;
        }

        public String getApplication() {
            return application;
        }

        public Integer getBetaTesteur() {
            return betaTesteur;
        }

        public String getDeviceDpi() {
            return deviceDpi;
        }

        public String getDeviceManufacturer() {
            return deviceManufacturer;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getDeviceResolution() {
            return deviceResolution;
        }

        public String getHnCode() {
            return hnCode;
        }

        public String getHnId() {
            return hnId;
        }

        public String getIDFA() {
            return idfa;
        }

        public String getOs() {
            return os;
        }

        public String getOsLanguage() {
            return osLanguage;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getToken() {
            return token;
        }

        public void setAppApiKey(String appApiKey) {
            this.appApiKey = appApiKey;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setBetaTesteur(Integer betaTesteur) {
            this.betaTesteur = betaTesteur;
        }

        public void setDeviceDpi(String deviceDpi) {
            this.deviceDpi = deviceDpi;
        }

        public void setDeviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setDeviceResolution(String deviceResolution) {
            this.deviceResolution = deviceResolution;
        }

        public void setHnCode(String hnCode) {
            this.hnCode = hnCode;
        }

        public void setHnId(String hnId) {
            this.hnId = hnId;
        }

        public void setIDFA(String IDFA) {
            this.idfa = IDFA;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsLanguage(String osLanguage) {
            this.osLanguage = osLanguage;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
