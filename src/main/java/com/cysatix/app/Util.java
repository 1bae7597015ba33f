package com.cysatix.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Network helpers for sending a command to the command server.
 */
public class Util {
    /**
     * The command server's base URL, unless the system property cysatix.server names another.
     */
    private static final String SERVER_URL = "https://localhost:8443/";

    public static boolean isNetworkAvailiable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String buildCommandUrl(String clientId, String command) {
        try {
            return System.getProperty("cysatix.server", SERVER_URL) + "?clientId=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&command=" + URLEncoder.encode(command, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens and connects the connection, so a certificate that can't be verified throws here.
     */
    public static HttpsURLConnection getConnection(String url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.connect();
        return connection;
    }
}
