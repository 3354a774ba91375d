/*
 * Plain holder describing one playable item, built in code through the constructor rather than
 * parsed from JSON. Its AudioType marks the item as RADIO or PODCAST. Being Serializable, it
 * carries all its fields when serialized, and Java serializes the enum by name.
 */
package com.dalsanex.rougefm.ws.response;

import java.io.Serializable;

public class AudioWithInformations implements Serializable {

    private AudioType type;
    private Integer radioId;
    private String audioUrl;
    private String Cover;
    private String title;
    private String subtitle;

    /**
     * Arguments are stored as given, without checks; radioId is an Integer and may be null.
     */
    public AudioWithInformations(AudioType type, Integer radioId, String audioUrl, String cover, String title, String subtitle) {
        this.radioId = radioId;
        this.audioUrl = audioUrl;
        Cover = cover;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getCover() {
        return Cover;
    }

    public Integer getRadioId() {
        return radioId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public AudioType getType() {
        return type;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public void setRadioId(Integer radioId) {
        this.radioId = radioId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(AudioType type) {
        this.type = type;
    }

    /**
     * Java serialization stores these constants by name, so renaming one breaks reading previously
     * serialized instances.
     */
    public enum AudioType {RADIO,PODCAST}

}
