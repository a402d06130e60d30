// Stand-in for the YouTube Android Player API (not served here): no video is played; the player only records the requested video id.
package com.google.android.youtube.player;

/** Controls a player. */
public interface YouTubePlayer {

    /** Loads the video with the given YouTube id. */
    void loadVideo(String videoId);

    /** Enters or leaves fullscreen. */
    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** Something that can initialize a player, such as {@link YouTubePlayerSupportFragmentX}. */
    interface Provider {
    }

    /** Told whether the player could be set up. */
    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** Told when fullscreen is entered or left. */
    interface OnFullscreenListener {

        void onFullscreen(boolean fullscreen);
    }
}
