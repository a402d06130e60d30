// Stand-in for the YouTube Android Player API (not served here): no video is played; the player only records the requested video id.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A fragment holding a player. Its view is a TextView that names the loaded video; once the view
 * exists, the listener passed to {@link #initialize} is told of success exactly once.
 */
public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private YouTubePlayer.OnInitializedListener initializedListener;
    private boolean initializationReported;
    private TextView textView;
    private String loadedVideoId;

    public YouTubePlayerSupportFragmentX() {
    }

    /** Stores the listener and reports success once the view exists. The key is not used. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        initializedListener = listener;
        if (getView() != null) {
            reportInitialization();
        }
    }

    /** The id last passed to {@link YouTubePlayer#loadVideo}, or null if none. */
    public String getLoadedVideoId() {
        return loadedVideoId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        showVideoId();
        return textView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportInitialization();
    }

    @Override
    public void onDestroyView() {
        textView = null;
        super.onDestroyView();
    }

    private void reportInitialization() {
        if (initializedListener != null && !initializationReported) {
            initializationReported = true;
            initializedListener.onInitializationSuccess(this, player, false);
        }
    }

    private void showVideoId() {
        if (textView != null) {
            textView.setText(loadedVideoId == null ? "" : "YouTube video: " + loadedVideoId);
        }
    }

    /** The player handed to the listener: it records the video id and the fullscreen state. */
    private class Player implements YouTubePlayer {

        private boolean fullscreen;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(String videoId) {
            loadedVideoId = videoId;
            showVideoId();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) {
                return;
            }
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
