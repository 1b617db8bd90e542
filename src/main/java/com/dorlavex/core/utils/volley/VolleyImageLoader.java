/*
 * A process-wide singleton that holds a Volley RequestQueue and an ImageLoader with a two-level
 * cache. Lookups check an in-memory LruCache first, then a file in the disk cache directory named
 * by the MD5 of the url. Stores write the file and then the memory entry. Callers reach it through
 * getInstance, which builds it from the application context.
 */
package com.dorlavex.core.utils.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dorlavex.core.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VolleyImageLoader {

	public static final String TAG = "VolleyImageLoader";
	private static VolleyImageLoader pInstance = null;

	private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

	private VolleyImageLoader(final Context context) {
        // LruCache counts entries by default, so 20 means at most 20 bitmaps in memory, whatever
        // their size.
        this(context, 20);
    }

	private VolleyImageLoader(final Context context, final int maxCacheSize){
		// mRequestQueue is still null at this point, so this call creates the queue.
		mRequestQueue = getRequestQueue(context);

		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxCacheSize);

			@Override
			public @Nullable Bitmap getBitmap(String url) {
				// A memory miss falls through to decoding the disk file, and that result is not
				// added to the LruCache. A later miss for the same url therefore decodes the file
				// again. A null return makes Volley fetch the image over the network.
				Bitmap bitmap = cache.get(url);

				if(bitmap == null) {
					File file = CacheUtils.getDiskCacheDir(context, FileUtils.hashKeyForDisk(url));
					if(file != null) {
						return getBitmapFromFile(file);
					}
					else return null;
				}

				return bitmap;
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				// Creates the file when absent, then overwrites it with PNG data. An IOException
				// is only logged, and the memory cache is still updated below.
				final File file = CacheUtils.getDiskCacheDir(context, FileUtils.hashKeyForDisk(url));
				if(file != null) {
					if(!file.exists()) {
						try {
							file.createNewFile();
							FileUtils.saveBitmap(bitmap, file);
						} catch (IOException e) {
							L.printStackTrace(e);
						}
					} else {
						FileUtils.saveBitmap(bitmap, file);
					}
				}

				cache.put(url, bitmap);
			}
		});

		pInstance = this;
	}

    /**
     * The application context is stored so the singleton does not keep an Activity alive. Only the
     * first call's context is used; later ones are ignored.
     */
    public static VolleyImageLoader getInstance(Context context) {
        if (pInstance == null) {
            pInstance = new VolleyImageLoader(context.getApplicationContext());
        }

        return pInstance;
    }

	/**
	 * Created once. The passed context matters only on that first creation.
	 */
	public RequestQueue getRequestQueue(Context c) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(c.getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Context c, Request<T> req) {
		getRequestQueue(c).add(req);
	}

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Returns null when the file is missing or empty, when decoding fails, or when memory runs
     * out. An OutOfMemoryError is caught here, and a garbage collection is requested.
     */
    public @Nullable Bitmap getBitmapFromFile(File f) {
        if (f != null && f.exists() && f.length() > 0) {

            try {
                final BitmapFactory.Options options = getImageOptions();
                final FileInputStream fs = new FileInputStream(f);

                // Wrapped in FlushedInputStream so the decoder receives full buffers.
                return loadImage(new FlushedInputStream(fs), options);

            } catch (OutOfMemoryError e) {
                System.gc();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private BitmapFactory.Options getImageOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inScaled = true;

        // Temporary buffer used while decoding
        options.inTempStorage = new byte[1024 * 16];
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        return options;
    }

    /**
     * Closes the stream on success and on both failure paths. Failures are rethrown after closing,
     * and getBitmapFromFile catches them.
     */
    private Bitmap loadImage(final FlushedInputStream fs, BitmapFactory.Options options) throws Exception {
        try {
            final Bitmap bitmap = BitmapFactory.decodeStream(fs, null, options);
            fs.close();
            return bitmap;
        } catch (OutOfMemoryError e) {
            System.gc();
            fs.close();
            throw e;
        } catch (Exception e) {
            System.gc();
            fs.close();
            throw e;
        }
    }

}
