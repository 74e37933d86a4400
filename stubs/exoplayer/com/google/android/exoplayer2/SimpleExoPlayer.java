/* Stand-in for ExoPlayer (not served by the registry here): only the members Vmpv calls. It keeps
 * the state it is given and renders nothing. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private MediaSource mediaSource;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    /**
     * resetState is ignored here; ExoPlayer would also reset the timeline and tracks.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            throw new IllegalStateException("player released");
        }
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        this.mediaSource = mediaSource;
    }

    /**
     * Never advances with playback here, unlike ExoPlayer.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void release() {
        released = true;
        mediaSource = null;
    }
}
