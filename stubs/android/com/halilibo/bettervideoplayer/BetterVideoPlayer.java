// Stand-in for BetterVideoPlayer's player view (com.github.halilozercan:BetterVideoPlayer): a
// FrameLayout holding an android.widget.VideoView (child 0) and an androidx Toolbar on top (child 1).
// setSource plays the URI once the VideoView is prepared; the callback follows the VideoView's
// events. There are no on-screen controls, so onToggleControls is never called.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

public class BetterVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final Toolbar toolbar;
    private BetterVideoCallback callback;
    /** Cleared by pause(): the prepared video then waits instead of starting. */
    private boolean playWhenPrepared;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        toolbar = new Toolbar(context);
        toolbar.setTitleTextColor(Color.WHITE);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            if (callback != null) {
                                callback.onBuffering(percent);
                            }
                        }
                    });
                }
                if (callback != null) {
                    callback.onPrepared(BetterVideoPlayer.this);
                }
                if (playWhenPrepared) {
                    videoView.start();
                    if (callback != null) {
                        callback.onStarted(BetterVideoPlayer.this);
                    }
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onCompletion(BetterVideoPlayer.this);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.onError(BetterVideoPlayer.this,
                            new Exception("Video error: what=" + what + ", extra=" + extra));
                }
                // Handled: the VideoView shows no dialog of its own.
                return true;
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    /** Loads the URI; it starts playing when prepared. */
    public void setSource(Uri source) {
        playWhenPrepared = true;
        if (callback != null) {
            callback.onPreparing(this);
        }
        videoView.setVideoURI(source);
    }

    /** Pauses playback (onPaused when it was playing); a video still preparing will not start. */
    public void pause() {
        playWhenPrepared = false;
        boolean wasPlaying = videoView.isPlaying();
        videoView.pause();
        if (wasPlaying && callback != null) {
            callback.onPaused(this);
        }
    }
}
