/*
 * Draws bitmaps from text, vector drawables, resource images and filled circles. Each async
 * variant wraps a synchronous method in an AsyncTask: drawing runs in doInBackground and the
 * bitmap goes to an OnBitmapResultCallback in onPostExecute on the main thread. getRouteDrawable
 * passes through drawTextToImageResource into drawTextToBitmap, which copies the decoded resource
 * into a mutable bitmap before drawing text at percentage offsets. The cropped and direction
 * circles first draw a disc, then switch to SRC_IN so later drawing only keeps pixels inside it.
 */
package com.dorlavex.core.utils.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.annotation.IdRes;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.dorlavex.core.R;

public class BitmapHelper {
    public interface OnBitmapResultCallback{
        void onComplete(Bitmap result);
    }

    /**
     * Draws the title in 13 sp text at the top-left of R.drawable.ic_routee. If that fails, the
     * result is the 1x1 red bitmap from drawTextToImageResource.
     */
    public static BitmapDrawable getRouteDrawable (Context context, String title, int drawColor) {
        Bitmap bitmap = drawTextToImageResource(context, R.drawable.ic_routee, title, drawColor);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The bitmap takes the drawable's intrinsic size, and the bounds cover the whole canvas so the
     * vector fills it exactly.
     */
    public static Bitmap fromVectorDrawableCompat(VectorDrawableCompat vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * AsyncTask is started with execute, so this must be called on the main thread; the callback
     * runs there after the background draw.
     */
    public static void getBitmapFromText(final String text,
            final float textSizeSp,
            final int color,
            final OnBitmapResultCallback onBitmapResultCallback) {

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return getBitmapFromText(text, textSizeSp, color);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onBitmapResultCallback.onComplete(result);
            }
        }.execute();
    }

    /**
     * textSizeSp is used directly as a pixel size, with no scaledDensity applied, unlike
     * drawTextToBitmap.
     */
    private static Bitmap getBitmapFromText(String text, float textSizeSp, int color) {
        Paint paint = new Paint();
        paint.setTextSize(textSizeSp);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        // Example: an ascent of -11.2 gives baseline (int) 11.7 = 11; a descent of 2.9 then gives
        // height (int) 14.4 = 14; and a measured width of 40.3 gives 40. Empty text measures 0
        // wide, and createBitmap rejects a zero width.
        float baseline = (int) (-paint.ascent() + 0.5f); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Supplies the defaults: 13 sp text at 0% and 0%, i.e. the top-left.
     */
    private static Bitmap drawTextToImageResource(Context context,
            int resourceId,
            String text,
            int textColor) {
        return drawTextToImageResource(context,
                resourceId,
                text,
                13,
                textColor,
                0,
                0);
    }


    /**
     * Any failure returns a 1x1 red bitmap; for example, decodeResource returns null for an
     * undecodable resource, and the later getConfig call then throws.
     */
    private static Bitmap drawTextToImageResource(Context gContext,
            @IdRes int resourceId,
            String gText,
            int gTextSizeSp,
            int gTextColor,
            int xPosPct,
            int yPosPct) {
        try {
            Resources resources = gContext.getResources();
            // this now has the bitmap from the resource you chose
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
            return drawTextToBitmap(resources, gText, gTextSizeSp, gTextColor, xPosPct, yPosPct, bitmap);
        } catch (Exception e) {
            return Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Async form of the private drawTextToBitmap below; like the others, it must be started on the
     * main thread.
     */
    public static void drawTextToBitmap(final Resources res, final String text,
            final int gTextSizeSp, final int gTextColor, final int xPosPct, final int yPosPct,
            final Bitmap bitmap,
            final OnBitmapResultCallback callback) {

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return drawTextToBitmap(res, text, gTextSizeSp, gTextColor, xPosPct, yPosPct, bitmap);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                callback.onComplete(result);
            }
        }.execute();
    }

    private static Bitmap drawTextToBitmap(Resources resources,
            String gText,
            int gTextSizeSp,
            int gTextColor,
            int xPosPct,
            int yPosPct,
            Bitmap bitmap) {
        // scaledDensity makes the size follow the user's font scale: 13 sp at 2.0 becomes 26 px.
        float scale = resources.getDisplayMetrics().scaledDensity;
        // The copy keeps the source's config when it has one; getConfig can return null, so
        // ARGB_8888 is used then.
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        Bitmap mutableBitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(mutableBitmap);

        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(gTextColor);
        // text size in pixels
        paint.setTextSize((int) ((gTextSizeSp <= 0 ? 13 : gTextSizeSp) * scale));

        // draw text at the given percentage offsets of the free space
        Rect bounds = new Rect();
        // If the text is wider than the bitmap, any percentage above 0 gives a negative x, so the
        // text starts left of the edge and is clipped.
        paint.getTextBounds(gText, 0, gText.length(), bounds);

        // Integer math. For x, a 100 px width with 40 px of text at 50% gives 30. For the baseline
        // y, a 100 px height with 20 px of text at 50% gives 60, and at 0% gives 20, so the text
        // sits at the top.
        canvas.drawText(gText, (mutableBitmap.getWidth() - bounds.width()) * xPosPct / 100,
                (mutableBitmap.getHeight() - bounds.height()) * yPosPct / 100 + bounds.height(), paint);
        return mutableBitmap;
    }

    /**
     * The cast truncates: 5 dp at density 1.5 gives 7.5, which becomes 7.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density);
    }

    /**
     * Paints a filled disc on a transparent square. The center and radius use integer halves, so a
     * diameter of 25 gives center 12 and radius 12.
     */
    public static Bitmap getCircularBitmap(int diameter, int color) {
        Bitmap output = Bitmap.createBitmap(diameter, diameter,
                android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Draw Circle
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        return output;
    }

    /**
     * The disc drawn with the default opaque paint acts as a mask; SRC_IN then keeps the scaled
     * bitmap only inside it. The bitmap is stretched to diameter by diameter without keeping its
     * aspect ratio and without filtering.
     */
    public static Bitmap getCroppedCircularBitmap(int diameter, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(diameter, diameter,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        // Draw Circle
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, diameter, diameter, false), 0, 0, paint);
        return output;
    }

    /**
     * Async form of getCroppedCircularDirectionBitmap, started with execute on the calling thread.
     */
    public static void getCroppedCircularDirectionBitmapAsync(final Context context, final int size, final int fillcolor,
                                                              final String direction, final OnBitmapResultCallback onBitmapResultCallback) {

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return getCroppedCircularDirectionBitmap(context, size, fillcolor, direction);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onBitmapResultCallback.onComplete(result);
            }
        }.execute();
    }

    /**
     * diameterDP is in dp. The text size is half of it before conversion, then scaled by
     * scaledDensity: 40 dp at density 2 gives an 80 px badge with center 40 and 20 sp text.
     */
    public static Bitmap getCroppedCircularDirectionBitmap(Context context, int diameterDP, int fillcolor, String direction)
    {
        float textSize = diameterDP / 2;
        // draw bitmap circle
        diameterDP = BitmapHelper.dpToPx(context, diameterDP);
        Bitmap output = Bitmap.createBitmap(diameterDP, diameterDP,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(fillcolor);
        int centerpoint = (diameterDP / 2);
        canvas.drawCircle(centerpoint, centerpoint, centerpoint, paint);
        // SRC_IN from here on clips the arrow, and then the text, to the disc just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw direction
        if (!direction.isEmpty()) {
            int degree = 0;
            int color = fillcolor;
            // The arrow path points east by default. Codes that match none of these branches keep
            // the fill color, so no arrow shows, and no rotation.
            if (direction.equalsIgnoreCase("e")) {
                color = Color.parseColor("#9C27B0");
                degree = 0;
            } else if (direction.equalsIgnoreCase("w")) {
                color = Color.parseColor("#E91E63");
                degree = 180;
            } else if (direction.equalsIgnoreCase("n")) {
                color = Color.parseColor("#F44336");
                degree = -90;
            } else if (direction.equalsIgnoreCase("s")) {
                color = Color.parseColor("#673AB7");
                degree = 90;
            } else if (direction.equalsIgnoreCase("i") || direction.equalsIgnoreCase("cw")) {
                color = Color.parseColor("#2196F3");
                degree = 90;
            } else if (direction.equalsIgnoreCase("o") || direction.equalsIgnoreCase("ccw")) {
                color = Color.parseColor("#009688");
                degree = -90;
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(color);

            // The outline runs along the left edge, with its tip at the middle of the right edge,
            // so it points east. Since canvas y grows downward, -90 turns it up and 90 turns it
            // down; "i"/"cw" match "s" and "o"/"ccw" match "n".
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(diameterDP/3, 0);
            path.lineTo(diameterDP, centerpoint);
            path.lineTo(diameterDP/3, diameterDP);
            path.lineTo(0, diameterDP);
            path.lineTo(0, 0);
            path.close();
            Matrix matrix = new Matrix();
            matrix.setRotate(degree,centerpoint,centerpoint);
            path.transform(matrix);
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
            paint.setColor(Color.WHITE);
            direction = direction.toUpperCase();
            Rect bounds = new Rect();
            // The whole upper-cased string is measured and drawn, so "CW" is centered as a whole.
            paint.getTextBounds(direction, 0, direction.length(), bounds);
            // The text is centered horizontally; the baseline sits half the text height below the
            // center, which centers it vertically.
            canvas.drawText(direction, centerpoint - (bounds.width() / 2), centerpoint + (bounds.height() / 2),
                    paint);
        }

        return output;
    }

    /**
     * Each side is truncated after scaling, so a ratio of 0.5 turns 101 px into 50; a result of 0
     * px is rejected by createScaledBitmap.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float ratio) {
        int width = (int) (bitmap.getWidth() * ratio);
        int height = (int) (bitmap.getHeight() * ratio);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
