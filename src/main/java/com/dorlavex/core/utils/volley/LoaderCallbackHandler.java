package com.dorlavex.core.utils.volley;

/**
 * Progress callback of FileUtils.CopyStream.
 */
public interface LoaderCallbackHandler {
    void onSuccess(int code, String message, int total);
}
