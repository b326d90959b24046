// Stand-in for the YouTube player itself, which cannot render here: it records what it is asked
// (the cued video, the fullscreen state, the listeners) and tells the fullscreen listener when the
// fullscreen state changes. Nothing plays, so no playback event is ever sent.
package com.google.android.youtube.player;

class StandInPlayer implements YouTubePlayer {

    String videoId;
    boolean fullscreen;
    OnFullscreenListener fullscreenListener;
    PlaybackEventListener playbackEventListener;

    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen)
            return;
        this.fullscreen = fullscreen;
        if (fullscreenListener != null)
            fullscreenListener.onFullscreen(fullscreen);
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }
}
