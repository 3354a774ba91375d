/*
 * Holds one game from the games endpoint, filled by Gson from JSON whose snake_case keys map to
 * fields through @SerializedName. Most fields are read and written as stored through getters and
 * setters. The raw game_format and game_type strings have no setters and are turned into the
 * GameFormat and GameType enums on each read, with a fallback value for anything unmatched. The
 * inner Form and SmsContent classes hold nested JSON objects. MGS.play reads the format, phone
 * number, url, shortcode and SMS message to build its intents.
 */
package com.dalsanex.mgs.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MgsGame {

    /**
     * Numeric fields are boxed, so a missing or null JSON value stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("position")
    private Integer position;
    @Expose
    @SerializedName("banner_url")
    private String bannerUrl;
    @Expose
    @SerializedName("mgs_id")
    private Integer mgsId;
    @Expose
    @SerializedName("highwin_id")
    private Integer highwinId;
    /**
     * Kept as the raw string; getGameFormat maps it to the enum.
     */
    @Expose
    @SerializedName("game_format")
    private String gameFormat;
    /**
     * Kept as the raw string; getGameType maps it to the enum.
     */
    @Expose
    @SerializedName("game_type")
    private String gameType;
    @Expose
    @SerializedName("payment_method")
    private String paymentMethod;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    @Expose
    @SerializedName("shortcode")
    private String shortcode;
    /**
     * Nested sms_content object; MGS.play takes its message as the start of the SMS body.
     */
    @Expose
    @SerializedName("sms_content")
    private SmsContent smsContent;
    /**
     * Start and end dates stay plain strings, so no date parsing happens here.
     */
    @Expose
    @SerializedName("start_date")
    private String startDate;
    @Expose
    @SerializedName("end_date")
    private String endDate;
    /**
     * Null when the feed gives no price.
     */
    @Expose
    @SerializedName("price")
    private Double price;
    @Expose
    @SerializedName("cgu")
    private String cgu;
    @Expose
    @SerializedName("picto_game_type_url")
    private String pictoGameTypeUrl;
    @Expose
    @SerializedName("picto_payment_url")
    private String pictoPayment;
    @Expose
    @SerializedName("picto_asterisk_url")
    private String pictoAsteriskUrl;
    @Expose
    @SerializedName("pdf_game_rules")
    private String pdfGameRules;
    // for AUDIOTEL type
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    // for FORM type
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("form_id")
    private Integer formId;
    /**
     * Starts as an empty list, which stays when the JSON has no form key.
     */
    @Expose
    @SerializedName("form")
    private List<Form> form = new ArrayList<Form>();

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getCgu() {
        return cgu;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this game.
     */
    public List<Form> getForm() {
        return form;
    }

    public Integer getFormId() {
        return formId;
    }

    /**
     * Matches sms, form or audiotel in any case, so "SMS" gives SMS. Null or anything else, such
     * as "web", gives OTHER; the result is never null.
     */
    public GameFormat getGameFormat() {
        if(gameFormat != null) {
            if(gameFormat.equalsIgnoreCase("sms")) {
                return GameFormat.SMS;
            } else if(gameFormat.equalsIgnoreCase("form")) {
                return GameFormat.FORM;
            } else if(gameFormat.equalsIgnoreCase("audiotel")) {
                return GameFormat.AUDIOTEL;
            }
        }
        return GameFormat.OTHER;
    }

    /**
     * Matching is case-insensitive. A null or unrecognized value gives UNKNOWN.
     */
    public GameType getGameType() {

        // The string is re-matched on each call; for example, "Wheel" gives WHEEL.
        if(gameType != null) {
            if(gameType.equalsIgnoreCase("ig")) {
                return GameType.IG;
            } else if(gameType.equalsIgnoreCase("rg")) {
                return GameType.RG;
            } else if(gameType.equalsIgnoreCase("quiz")) {
                return GameType.QUIZ;
            } else if(gameType.equalsIgnoreCase("tas")) {
                return GameType.TAS;
            } else if(gameType.equalsIgnoreCase("vote")) {
                return GameType.VOTE;
            } else if(gameType.equalsIgnoreCase("wheel")) {
                return GameType.WHEEL;
            } else if(gameType.equalsIgnoreCase("scratch")) {
                return GameType.SCRATCH;
            } else if(gameType.equalsIgnoreCase("event")) {
                return GameType.EVENT;
            } else if(gameType.equalsIgnoreCase("free")) {
                return GameType.FREE;
            }
        }
        return GameType.UNKNOWN;
    }

    public Integer getHighwinId() {
        return highwinId;
    }

    public Integer getMgsId() {
        return mgsId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * MGS.showRules encodes this value into the viewer link.
     */
    public String getPdfGameRules() {
        return pdfGameRules;
    }

    /**
     * Dialled by MGS.play for AUDIOTEL games.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPictoAsteriskUrl() {
        return pictoAsteriskUrl;
    }

    public String getPictoGameTypeUrl() {
        return pictoGameTypeUrl;
    }

    public String getPictoPayment() {
        return pictoPayment;
    }

    public Integer getPosition() {
        return position;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Becomes the sms: recipient in MGS.play for SMS games.
     */
    public String getShortcode() {
        return shortcode;
    }

    public SmsContent getSmsContent() {
        return smsContent;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Opened by MGS.play for FORM games, with hncode appended when a code is available.
     */
    public String getUrl() {
        return url;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setCgu(String cgu) {
        this.cgu = cgu;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Keeps the given list by reference; passing null makes getForm return null.
     */
    public void setForm(List<Form> form) {
        this.form = form;
    }

    public void setFormId(Integer formId) {
        this.formId = formId;
    }

    public void setHighwinId(Integer highwinId) {
        this.highwinId = highwinId;
    }

    public void setMgsId(Integer mgsId) {
        this.mgsId = mgsId;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPdfGameRules(String pdfGameRules) {
        this.pdfGameRules = pdfGameRules;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPictoAsteriskUrl(String pictoAsteriskUrl) {
        this.pictoAsteriskUrl = pictoAsteriskUrl;
    }

    public void setPictoGameTypeUrl(String pictoGameTypeUrl) {
        this.pictoGameTypeUrl = pictoGameTypeUrl;
    }

    public void setPictoPayment(String pictoPayment) {
        this.pictoPayment = pictoPayment;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public void setSmsContent(SmsContent smsContent) {
        this.smsContent = smsContent;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * One entry of the form list: a field type and a title, read from the JSON key titre.
     */
    public class Form {

        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("titre")
        private String titre;

        public String getTitre() {
            return titre;
        }

        public String getType() {
            return type;
        }

        public void setTitre(String titre) {
            this.titre = titre;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

    /**
     * The message is the SMS body prefix used by MGS.play; the answers list starts empty.
     */
    public class SmsContent {

        @Expose
        @SerializedName("message")
        private String message;
        @Expose
        @SerializedName("answers")
        private List<String> answers = new ArrayList<String>();

        /**
         * Returns the stored list itself, not a copy.
         */
        public List<String> getAnswers() {
            return answers;
        }

        public String getMessage() {
            return message;
        }

        public void setAnswers(List<String> answers) {
            this.answers = answers;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * OTHER is the fallback of getGameFormat; MGS.play starts nothing for it.
     */
    public enum GameFormat {
        SMS,
        FORM,
        AUDIOTEL,
        OTHER
    }

    /**
     * UNKNOWN is the fallback of getGameType for null or unmatched strings.
     */
    public enum GameType {
        IG,
        RG,
        QUIZ,
        TAS,
        VOTE,
        WHEEL,
        SCRATCH,
        EVENT,
        FREE,
        UNKNOWN
    }
}
