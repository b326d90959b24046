/*
 * Hosts a YouTube player inside a child fragment and cues the video id passed in the "url"
 * argument. onCreate reads the id into a static field and takes the placeholder image from
 * FrontEngine; onCreateView then adds a fresh player fragment and starts initialization. On
 * success the placeholder is hidden, the player is kept and listeners are installed; on failure
 * the player fragment is removed and the placeholder is shown. The fullscreen listener and
 * exitFullscreen both keep FrontEngine.isFullScreen in step, force portrait and remove the player
 * fragment when fullscreen ends.
 */
package com.app.readyvax;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class VideoFragment extends  Fragment{
	
	/**
	 * Static, so it is shared by every instance; when a fragment has no "url" argument, the id
	 * from the last fragment that had one is kept.
	 */
	public static String videoId;
	public YouTubePlayer player;
	ImageView placeholder;
	YouTubePlayerSupportFragment playerFragment;
	PlaybackListener playbackListener;
	
	/**
	 * Acts only while FrontEngine.isFullScreen is set, which the fullscreen listener keeps equal
	 * to the fullscreen state. The player must already be initialized.
	 */
	public void exitFullscreen(){
		if(FrontEngine.isFullScreen && getActivity()!=null){
			// Portrait is forced before leaving fullscreen; the player fragment is then removed,
			// and only a later onCreateView adds a new one.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			player.setFullscreen(false);
			FrontEngine.isFullScreen=false;
			getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
			}
	  }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b=getArguments();
		if(b!=null){
			videoId=b.getString("url");
		}
		placeholder=FrontEngine.getInstance().videoPlaceholder;
		playerFragment=null;
		
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.you_tube_api, container,
				false);
		
		if(playerFragment!=null) System.out.println("Player no mull");
		// A new player fragment is made each time the view is created, replacing the reference to
		// any earlier one.
		playerFragment = YouTubePlayerSupportFragment.newInstance();
		getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, playerFragment).commit();
		playbackListener=new PlaybackListener();
		playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                Log.d("errorMessage:", errorReason.toString());
                // The fragment may already be detached when this callback arrives, and in that
                // case its child fragment manager is left alone.
                if (getActivity() == null) return;
                getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
                placeholder.setVisibility(View.VISIBLE);
            }
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
            	
            	placeholder.setVisibility(View.GONE);
            	player=youTubePlayer;
                player.setPlaybackEventListener(playbackListener);
                player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
					
					@Override
					public void onFullscreen(boolean fullscreen) {
						FrontEngine.isFullScreen=fullscreen;
						// Only leaving fullscreen is acted on; entering fullscreen just records
						// the flag.
						if(!fullscreen && getActivity()!=null){
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							player.setFullscreen(false);
							FrontEngine.isFullScreen=false;
							getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
						}
					}
				});
                
                // A restored player already has its video, so cueing is skipped; cueVideo loads
                // the video without starting playback.
                if (!wasRestored) {
                    player.cueVideo(videoId);
                }
            }

        });
		
		return v;
	}
	/**
	 * Logs the playing, paused and stopped events to standard output and ignores buffering and
	 * seeking.
	 */
	private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {
        	System.out.println("video url : " + videoId ); 
        }

        @Override
        public void onPaused() {
        	 System.out.println("Paused");
        }

        @Override
        public void onStopped() {
             System.out.println("Stopped");
        }

        @Override
        public void onBuffering(boolean isBuffering) {
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
        }
    }
}
