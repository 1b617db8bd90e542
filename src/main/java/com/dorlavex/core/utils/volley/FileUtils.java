/*
 * Static helpers for an image disk cache. They write bitmaps as PNG files, copy streams in 1 KB
 * chunks, build cache file names, run chmod through a shell process, and turn keys into MD5 hex
 * strings.
 */
package com.dorlavex.core.utils.volley;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorlavex.core.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    public static final String TAG = "FileUtils";

    /**
     * Save a bitmap to the local fs
     */
    public static void saveBitmap(Bitmap bitmap, File target) {
        // try-with-resources closes the stream on every path. Failures are only logged, so the
        // caller cannot tell whether the file was fully written.
        try (OutputStream out = new FileOutputStream(target)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (Exception e) {
            L.printStackTrace(e);
        }
    }

    /**
     * Copies until read returns -1. Neither stream is flushed or closed here; that is left to the
     * caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        while (true) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    /**
     * After each chunk is written, the handler receives the running total. Example: reads of 1024,
     * 1024 and 452 bytes report 1024, 2048 and 2500.
     */
    public static void CopyStream(InputStream is, OutputStream os, LoaderCallbackHandler handler) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        int totalBytes = 0;

        while (true) {
            int count = is.read(bytes, 0, buffer_size);
            totalBytes += count;
            if (count == -1)
                break;
            os.write(bytes, 0, count);

            if (handler != null) {
                handler.onSuccess(1, "Byte #" + totalBytes, totalBytes);
            }

        }
    }

    /**
     * Creates the proper file to store your image and gives it back.
     */
    public static File getFileForImage(Context context, String url, int width, int height) {
        // The raw url and the requested size are joined into the name, so one url cached at two
        // sizes maps to two separate files.
        return CacheUtils.getDiskCacheDir(context, "PIC" + url + "_" + width + "_" + height);
    }

    public static boolean grantPermission(File file, String permission) {
        return grantPermission(file, permission, true);
    }

    /**
     * Returns true once the commands have finished. Their exit status is not checked.
     */
    public static boolean grantPermission(File file, String permission, boolean recursive) {
        try {
            // The -R flag is always passed, so the target is changed recursively either way. The
            // recursive flag only decides whether a second chmod runs on the parent directory.
            String command = "chmod " + "-R " + permission + " " + file.getAbsolutePath();
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks the calling thread until chmod exits.
            process.waitFor();
            process.destroy();

            if (recursive) {
                String mainFolderGrant = "chmod " + "-R " + permission + " " + file.getParentFile();
                Process mainFolderProcess = Runtime.getRuntime().exec(mainFolderGrant);
                mainFolderProcess.waitFor();
                mainFolderProcess.destroy();
            }

            return true;

        } catch (IOException | InterruptedException e) {
            L.printStackTrace(e);
            return false;
        }
    }

    /**
     * Hash key for disk.
     */
    public static String hashKeyForDisk(String key) {
        // Returns a 32-character lowercase MD5 hex string. If MD5 is unavailable, it falls back to
        // the decimal hashCode of the key. getBytes uses the platform default charset.
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // The mask stops sign extension. Byte -1 becomes "ff" rather than "ffffffff", and byte
            // 10 becomes "a", which the check below pads to "0a".
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
