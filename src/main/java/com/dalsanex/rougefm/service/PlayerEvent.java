/*
 * Holds a snapshot of player state: whether audio is playing, whether it is still loading, and the
 * stream URL. The service builds a new instance on each state change and posts it as a sticky
 * event.
 */
package com.dalsanex.rougefm.service;

public class PlayerEvent {
    private boolean isPlaying;
    /**
     * Defaults to false, so the two-argument constructor always yields a not-loading event.
     */
    private boolean isLoading = false;
    private String urlStreaming;

    public PlayerEvent(boolean isPlaying, String urlStreaming) {
        this.isPlaying = isPlaying;
        this.urlStreaming = urlStreaming;
    }


    public String getUrlStreaming() {
        return urlStreaming;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setUrlStreaming(String urlStreaming) {
        this.urlStreaming = urlStreaming;
    }

    /**
     * Used by play to post a playing event that may still be loading while the stream prepares.
     */
    public PlayerEvent(boolean isPlaying, String urlStreaming, boolean loading) {
        this.isPlaying = isPlaying;
        this.urlStreaming = urlStreaming;
        isLoading = loading;
    }
}
