package com.evlazo.materialwallpaper.json;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lib.dcalandria.jara.utils.ConnectivityService;
import lib.dcalandria.jara.utils.IoUtils;

public class JsonUtils {

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityService.getInstance(context).isConnected();
    }

    /** The body of a GET of url, or null when it fails or answers other than 200. */
    public static String getJSONString(String url) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        return copyUrl(url, body) ? new String(body.toByteArray(), StandardCharsets.UTF_8) : null;
    }

    /** Copies the body of a GET of url into out; false when it fails or answers other than 200. */
    public static boolean copyUrl(String url, OutputStream out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            try (InputStream in = connection.getInputStream()) {
                IoUtils.copy(in, out);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
