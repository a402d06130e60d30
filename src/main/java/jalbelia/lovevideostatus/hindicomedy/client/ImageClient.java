package jalbelia.lovevideostatus.hindicomedy.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for checking connectivity and fetching a URL body as one string.
 */
public class ImageClient {

    /**
     * Checks Wi-Fi first, then mobile; a network counts only if it is both available and in the
     * CONNECTED state, so connecting or suspended networks return false.
     */
    public static Boolean isInternetOnline(Context context) {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        NetworkInfo networkMobileInfo = connec.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );

        NetworkInfo networkWifiInfo = connec.getNetworkInfo( ConnectivityManager.TYPE_WIFI );

        if ( networkWifiInfo != null &&
                networkWifiInfo.isAvailable() &&
                networkWifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ) {
            return true;
        } else if ( networkMobileInfo != null &&
                networkMobileInfo.isAvailable() &&
                networkMobileInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the response body with line breaks removed, "No Connection" when no network is up,
     * and an empty string when the URL is malformed or the request fails.
     */
    public static String getHttpResponse(String url,Context c) {
        URL aURL = null;
        String httpResponse = "";
        // Connectivity is checked before the URL is parsed, so an offline device reports "No
        // Connection" even for a malformed URL.
        Boolean connectionAvailable = isInternetOnline(c);

        // Create the URL
        try {
            aURL = new URL(url);
        } catch (Exception e) {
            Log.i("INFO", "Error creating URL -> " + url);
        }

        try {
            // A null URL with a live connection falls through both branches and returns the empty
            // string.
            if ( aURL != null && connectionAvailable == true) {
                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                conn.setUseCaches(true);
                try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // We get the result.
                    String line;
                    while ((line = r.readLine()) != null) {
                        // readLine strips the line terminators, so "a\nb" comes back as "ab".
                        httpResponse = httpResponse + line;
                    }
                } finally {
                    // Close the connection, also when the read fails.
                    conn.disconnect();
                }
            } else {
                if (connectionAvailable == false) {
                    Log.i("Error", "Internet connection not available");
                    return "No Connection";
                }
            }
        } catch (Exception e) {
            // Any failure is logged and gives the empty string, never a partial body.
            Log.i("INFO", "Error connecting to " + url + e.toString());
            httpResponse = "";
        }
        return httpResponse;
    }
}
