/*
 * Wraps the app's default SharedPreferences as a process-wide singleton, with typed getters and
 * setters for flags, a session counter, a stored long and JSON strings kept under fixed keys.
 * Every setter writes through apply(), so the next read sees the new value at once while the disk
 * write happens in the background. Getters fall back to false, 0 or the empty string when a key
 * was never set, and SessionData treats the empty string as nothing saved.
 */
package jalbelia.lovevideostatus.hindicomedy.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    /**
     * Shared instance, built by the first getInstance call and reused from then on whatever
     * Context later callers pass.
     */
    private static Preferences preferences;
    private SharedPreferences sharedPreferences;

    /**
     * Protected, so outside code goes through getInstance while subclasses can still construct
     * their own.
     */
    protected Preferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the Context from the first call is used to look up the default preferences.
     */
    public static Preferences getInstance(Context context) {
        if (preferences == null) {
            preferences = new Preferences(context);
        }
        return preferences;
    }

    public void setAppOpenFromNotification(boolean appOpenFromNotification) {
        sharedPreferences.edit().putBoolean("app_open_from_notification", appOpenFromNotification).apply();
    }

    public boolean isAppOpenFromNotification() {
        return sharedPreferences.getBoolean("app_open_from_notification", false);
    }

    public void setAppRated(boolean appRated) {
        sharedPreferences.edit().putBoolean("app_rated", appRated).apply();
    }

    public boolean isAppRated() {
        return sharedPreferences.getBoolean("app_rated", false);
    }

    public void setPrivacyPolicyAccepted(boolean privacyPolicyAccepted) {
        sharedPreferences.edit().putBoolean("privacy_policy_accepted", privacyPolicyAccepted).apply();
    }

    public boolean isPrivacyPolicyAccepted() {
        return sharedPreferences.getBoolean("privacy_policy_accepted", false);
    }

    public void setConfiguration(String configuration) {
        sharedPreferences.edit().putString("session_configuration", configuration).apply();
    }

    public String getConfiguration() {
        return sharedPreferences.getString("session_configuration", "");
    }

    public void setImages(String session_images) {
        sharedPreferences.edit().putString("session_images", session_images).apply();
    }

    public String getImages() {
        return sharedPreferences.getString("session_images", "");
    }

    /**
     * Videos and trending videos use separate keys, so each list is saved and replaced on its own.
     */
    public void setVideos(String videos) {
        sharedPreferences.edit().putString("session_videos", videos).apply();
    }

    public String getVideos() {
        return sharedPreferences.getString("session_videos", "");
    }

    public void setTrendingVideos(String videos) {
        sharedPreferences.edit().putString("session_trending_videos", videos).apply();
    }

    public String getTrendingVideos() {
        return sharedPreferences.getString("session_trending_videos", "");
    }

    public int getSessionCount() {
        return sharedPreferences.getInt("session_count", 0);
    }

    /**
     * Read, add one, write back. For example, a stored 4 becomes 5, and a missing key counts as 0,
     * so the first call stores 1.
     */
    public void incrementSessionCount() {
        int sessionCount = sharedPreferences.getInt("session_count", 0);
        sessionCount++;
        sharedPreferences.edit().putInt("session_count", sessionCount).apply();
    }

    public String getFavourites() {
        return sharedPreferences.getString("favourites_videos", "");
    }

    /**
     * The value is a whole JSON list built by SessionData, so each call replaces the previous list
     * entirely rather than adding to it.
     */
    public void setFavourites(String favourites_videos) {
        sharedPreferences.edit().putString("favourites_videos", favourites_videos).apply();
    }

    public String getHistory() {
        return sharedPreferences.getString("history_videos", "");
    }

    public void setHistory(String history_videos) {
        sharedPreferences.edit().putString("history_videos", history_videos).apply();
    }

    /**
     * Returns 0 when no value was ever stored.
     */
    public long getDailyLastDate() {
        return sharedPreferences.getLong("daily_last_date", 0);
    }

    public void setDailyLastDate(long daily_last_date) {
        sharedPreferences.edit().putLong("daily_last_date", daily_last_date).apply();
    }

    public int getDailyVideoPosition() {
        return sharedPreferences.getInt("daily_video_position", 0);
    }

    public void setDailyVideoPosition(int daily_video_position) {
        sharedPreferences.edit().putInt("daily_video_position", daily_video_position).apply();
    }

    public String getDailyVideo() {
        return sharedPreferences.getString("daily_video", "");
    }

    public void setDailyVideo(String daily_video) {
        sharedPreferences.edit().putString("daily_video", daily_video).apply();
    }
}
