package com.dorlavex.core.nextbus.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the feed clients: fetches a URL with a GET over HttpURLConnection.
 */
public class ResttClient {

    private static final int TIMEOUT_MILLIS = 15 * 1000;

    /**
     * Returns the body of the answer as a stream, which the caller reads and closes. A status code
     * of 400 or more throws an IOException from getInputStream. The "|" of the feed's stops
     * parameter is not a legal URI character, so it is sent percent-encoded.
     */
    public static InputStream getContentFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection.getInputStream();
    }
}
