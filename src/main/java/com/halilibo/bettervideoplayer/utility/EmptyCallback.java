/*
 * Implements the BetterVideoCallback methods as no-ops. It can serve where a callback is required
 * but no events need handling, or be subclassed to override only the events of interest.
 */
package com.halilibo.bettervideoplayer.utility;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;

/**
 * Every body is empty, so player events passed here are dropped. onBuffering receives only a
 * percent, not the player.
 */
public class EmptyCallback implements com.halilibo.bettervideoplayer.BetterVideoCallback {

    @Override
    public void onPreparing(BetterVideoPlayer player) {
    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {
    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
    }

    @Override
    public void onStarted(BetterVideoPlayer player) {
    }

    @Override
    public void onPaused(BetterVideoPlayer player) {
    }
}
