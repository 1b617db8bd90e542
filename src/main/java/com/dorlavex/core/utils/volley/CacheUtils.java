package com.dorlavex.core.utils.volley;

import android.content.Context;

import java.io.File;

public class CacheUtils {

    /**
     * A file of the given unique name in the app's cache folder.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }
}
