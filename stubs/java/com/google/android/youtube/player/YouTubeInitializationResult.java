// Stand-in for the YouTube Android Player API (not served here): no video is played; the player only records the requested video id.
package com.google.android.youtube.player;

/** Outcome of a player initialization. */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
