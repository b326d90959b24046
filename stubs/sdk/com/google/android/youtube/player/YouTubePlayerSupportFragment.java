// Stand-in for the YouTube Android Player API's support fragment, which cannot run here (it needs
// the YouTube app's renderer): a fragment whose view is a plain dark surface where the video would
// be drawn, and whose initialize() hands the listener a StandInPlayer.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View surface = new View(inflater.getContext());
        surface.setBackgroundColor(Color.BLACK);
        return surface;
    }

    /**
     * The developerKey is ignored and success comes synchronously; the real fragment initializes
     * through the YouTube service and may call onInitializationFailure.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new StandInPlayer(), false);
    }
}
