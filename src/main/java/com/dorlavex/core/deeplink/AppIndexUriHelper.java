package com.dorlavex.core.deeplink;

import android.content.Context;
import android.net.Uri;

import com.dorlavex.core.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the web links that DeeplinkActivity opens, and the android-app URIs that app indexing
 * uses for them. DeeplinkActivity reads only the path segments after the keys a, r, d and s, so
 * the link for route detail is https://omnitrans.example.com/a/[agency]/r/[route]/d/[dir]/s/[stop]
 * with every tag URL-encoded.
 */
public class AppIndexUriHelper {

    /**
     * The manifest's VIEW intent filter of DeeplinkActivity must use this scheme and host.
     */
    public static final String DEEPLINK_SCHEME = "https";
    public static final String DEEPLINK_HOST = "omnitrans.example.com";

    public static String getUrlForRouteDetail(String agency, String route, String dir, String stop)
            throws UnsupportedEncodingException {
        return DEEPLINK_SCHEME + "://" + DEEPLINK_HOST + getPathForRouteDetail(agency, route, dir, stop);
    }

    /**
     * For package com.example, agency "omnitrans", route "1", direction "1_0" and stop "1234" gives
     * android-app://com.example/https/omnitrans.example.com/a/omnitrans/r/1/d/1_0/s/1234.
     * Returns null only if UTF-8 were unsupported.
     */
    public static Uri getAppUriForRouteDetail(String agency, String route, String dir, String stop, Context context) {
        try {
            return Uri.parse("android-app://" + context.getPackageName() + "/" + DEEPLINK_SCHEME + "/"
                    + DEEPLINK_HOST + getPathForRouteDetail(agency, route, dir, stop));
        } catch (UnsupportedEncodingException e) {
            L.printStackTrace(e);
            return null;
        }
    }

    private static String getPathForRouteDetail(String agency, String route, String dir, String stop)
            throws UnsupportedEncodingException {
        return "/a/" + encode(agency) + "/r/" + encode(route) + "/d/" + encode(dir) + "/s/" + encode(stop);
    }

    /**
     * URLEncoder writes a space as "+", which a path does not decode, so it becomes "%20" here.
     * A null tag is written as "null".
     */
    private static String encode(String tag) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(tag), "UTF-8").replace("+", "%20");
    }
}
