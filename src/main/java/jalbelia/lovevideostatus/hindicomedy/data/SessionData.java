/*
 * Holds session data in static fields backed by JSON copies in Preferences, so the values survive
 * a restart. Each setter updates the in-memory field and serialises the value with Gson into its
 * preference key. Each getter returns the field when it is set, and otherwise reads and parses the
 * stored JSON. Missing or unreadable JSON becomes null, an empty list or a new Configuration,
 * depending on the getter. Favourites and history have no in-memory copy and are parsed again on
 * every call.
 */
package jalbelia.lovevideostatus.hindicomedy.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jalbelia.lovevideostatus.hindicomedy.model.Configuration;
import jalbelia.lovevideostatus.hindicomedy.model.Image;
import jalbelia.lovevideostatus.hindicomedy.model.Video;

public class SessionData {

    /**
     * Cached copies where null means not loaded yet. Once filled, a field is replaced only by its
     * setter, never by re-reading preferences.
     */
    private static Configuration configuration;
    private static ArrayList<Image> images;
    private static List<Video> videos;
    /**
     * currentImage and currentVideo are public and never persisted, so they only hold a selection
     * for the running process.
     */
    public static Image currentImage;
    public static Video currentVideo;
    private static List<Video> trendingVideos;
    public static Video dailyVideo;

    public static void setConfiguration(Context context, Configuration conf) {
        configuration = conf;
        saveConfiguration(context, conf);
    }

    /**
     * Never returns null. With no saved JSON, or JSON that fails to parse, a fresh Configuration
     * is cached, and the saved value is not read again until setConfiguration runs.
     */
    public static Configuration getConfiguration(Context context) {
        if (configuration == null) {
            Configuration conf = getSavedConfiguration(context);
            if (conf != null) {
                configuration = conf;
            } else {
                configuration = new Configuration();
            }
        }
        return configuration;
    }

    private static void saveConfiguration(Context context, Configuration conf) {
        Gson gson = new Gson();
        String configurationJson = gson.toJson(conf);
        Preferences.getInstance(context).setConfiguration(configurationJson);
    }

    private static Configuration getSavedConfiguration(Context context) {
        String str = Preferences.getInstance(context).getConfiguration();
        // The empty string is the Preferences default for a missing key, so it means nothing saved
        // and is not handed to Gson.
        if (str.equals("")) {
            return null;
        }
        Gson gson = new Gson();
        // A parse failure is swallowed and reported as null, which makes the caller fall back to
        // its default.
        try {
            return gson.fromJson(str, Configuration.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setImages(Context context, ArrayList<Image> wallpapers) {
        images = wallpapers;
        saveImages(context, wallpapers);
    }

    /**
     * Like getConfiguration, this always returns a list: an empty ArrayList is cached when nothing
     * usable is saved.
     */
    public static ArrayList<Image> getImages(Context context) {
        if (images == null) {
            ArrayList<Image> imgs = getSavedImages(context);
            if (imgs != null) {
                images = imgs;
            } else {
                images = new ArrayList<>();
            }
        }
        return images;
    }

    private static void saveImages(Context context, ArrayList<Image> imgs) {
        Gson gson = new Gson();
        // The TypeToken carries the generic element type, so Gson writes and reads Image elements
        // rather than untyped maps.
        Type type = new TypeToken<ArrayList<Image>>() {}.getType();
        String imgsJson = gson.toJson(imgs, type);
        Preferences.getInstance(context).setImages(imgsJson);
    }

    private static ArrayList<Image> getSavedImages(Context context) {
        String str = Preferences.getInstance(context).getImages();
        if (str.equals("")) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Image>>() {}.getType();
        try {
            return gson.fromJson(str, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setVideos(Context context, List<Video> vids) {
        videos = vids;
        saveVideos(context, vids);
    }

    /**
     * Unlike configuration and images, this can return null. With nothing usable saved the field
     * stays null, so each later call tries preferences again.
     */
    public static List<Video> getVideos(Context context) {
        if (videos == null) {
            List<Video> vids = getSavedVideos(context);
            if (vids != null) {
                videos = vids;
            }
        }
        return videos;
    }

    private static void saveVideos(Context context, List<Video> vids) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {}.getType();
        String vidsJson = gson.toJson(vids, type);
        Preferences.getInstance(context).setVideos(vidsJson);
    }

    private static List<Video> getSavedVideos(Context context) {
        String str = Preferences.getInstance(context).getVideos();
        if (str.equals("")) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {
        }.getType();
        try {
            return gson.fromJson(str, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package com.google.android.youtube
     * is not installed, and that exception becomes false.
     */
    public static boolean isPlayerInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Parsed from preferences on each call and not cached, so a caller that changes the returned
     * list must pass it to setFavourites to keep the change.
     */
    public static ArrayList<Video> getFavourites(Context context) {
        String str = Preferences.getInstance(context).getFavourites();
        if (str.equals("")) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {}.getType();
        try {
            return gson.fromJson(str, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static void setFavourites(Context context, ArrayList<Video> videos) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {}.getType();
        String vidsJson = gson.toJson(videos, type);
        Preferences.getInstance(context).setFavourites(vidsJson);
    }

    /**
     * Same pattern as favourites under the history key: empty or unreadable data gives a new empty
     * list.
     */
    public static ArrayList<Video> getHistory(Context context) {
        String str = Preferences.getInstance(context).getHistory();
        if (str.equals("")) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {}.getType();
        try {
            return gson.fromJson(str, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static void setHistory(Context context, ArrayList<Video> videos) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {}.getType();
        String vidsJson = gson.toJson(videos, type);
        Preferences.getInstance(context).setHistory(vidsJson);
    }

    /**
     * Cached after the first successful parse. With no saved string or a parse error it returns
     * null without caching, so the next call reads preferences again.
     */
    public static Video getDailyVideo(Context context) {
        if (dailyVideo == null) {
            String str = Preferences.getInstance(context).getDailyVideo();
            if (str.equals("")) {
                return null;
            }
            Gson gson = new Gson();
            try {
                dailyVideo = gson.fromJson(str, Video.class);
            } catch (Exception e) {
                return null;
            }
        }
        return dailyVideo;
    }

    /**
     * The field and the stored JSON are updated together, so later calls, and a restart, return
     * this same video.
     */
    public static void setDailyVideo(Context context, Video video) {
        dailyVideo = video;
        Gson gson = new Gson();
        String videoJson = gson.toJson(video);
        Preferences.getInstance(context).setDailyVideo(videoJson);
    }

    public static void setTrendingVideos(Context context, List<Video> vids) {
        trendingVideos = vids;
        saveTrendingVideos(context, vids);
    }

    /**
     * Same behaviour as getVideos but under the trending key, so both lists can be null until
     * something has been saved.
     */
    public static List<Video> getTrendingVideos(Context context) {
        if (trendingVideos == null) {
            List<Video> vids = getSavedTrendingVideos(context);
            if (vids != null) {
                trendingVideos = vids;
            }
        }
        return trendingVideos;
    }

    private static void saveTrendingVideos(Context context, List<Video> vids) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {}.getType();
        String vidsJson = gson.toJson(vids, type);
        Preferences.getInstance(context).setTrendingVideos(vidsJson);
    }

    private static List<Video> getSavedTrendingVideos(Context context) {
        String str = Preferences.getInstance(context).getTrendingVideos();
        if (str.equals("")) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Video>>() {
        }.getType();
        try {
            return gson.fromJson(str, type);
        } catch (Exception e) {
            return null;
        }
    }
}
