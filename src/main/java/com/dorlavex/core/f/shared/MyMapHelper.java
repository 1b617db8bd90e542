/*
 * Draws a route's path lines on a GoogleMap as translucent polylines in the route's color. A call
 * for the route already drawn does nothing. A call for a new route removes the old lines and
 * records the new tag, then starts a thread that looks up the route's path ids and requests each
 * path's points asynchronously. Each finished polyline is posted to the handler's thread and drawn
 * only if its route is still the recorded one. The recorded tag and the list of drawn polylines
 * are shared between successive calls and those posted tasks.
 */
package com.dorlavex.core.f.shared;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.utils.helpers.MyContentHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MyMapHelper {
    /**
     * Tag of the route drawn last; it is null before the first call, and equals(null) is false, so
     * the first call always goes on to draw.
     */
    private String previousRouteTag;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this helper, so
     * map changes run on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Polylines drawn for the current route, appended by posted tasks and emptied by
     * clearPolylines so a route change can remove them.
     */
    private final List<Polyline> polylines = new ArrayList<>();


    public void addRoutePathsToMap(@NotNull final Context context, @NotNull final Route route, @NotNull final GoogleMap map) {
        // A repeated call for the same route keeps the existing lines and starts no new loading.
        if (route.tag.equals(previousRouteTag)) {
            return;
        } else {
            // Clearing comes before the tag changes, so old-route tasks posted later fail the tag
            // check and draw nothing.
            clearPolylines();
            previousRouteTag = route.tag;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The lookup and the per-path requests run on the new thread, not on the caller's.
                final long[] pathIds = MyContentHelper.newInstance(context).getPathIdsForRoute(route.tag);
                for (final long pathId : pathIds) {
                    MyContentHelper.newInstance(context).getLatLngPointsForPathAsync(pathId, new MyContentHelper.OnLatLngResultListener() {
                        @Override
                        public void onResult(List<LatLng> latLngList) {
                            // The "#33" prefix sets alpha 0x33 (51 of 255, about 20% opacity); for
                            // example, color "FF0000" becomes "#33FF0000", a faint red 3 px wide.
                            final PolylineOptions polylineOptions = new PolylineOptions()
                                    .addAll(latLngList)
                                    .width(3)
                                    .color(Color.parseColor("#33" + route.color));

                            // The options are built on the callback's thread, but adding the line
                            // to the map is handed to the handler's thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A later call for another route has removed this route's
                                    // lines, so its late paths are not drawn.
                                    if (!route.tag.equals(previousRouteTag)) {
                                        return;
                                    }
                                    Polyline polyline = map.addPolyline(polylineOptions);
                                    polylines.add(polyline);
                                }
                            });

                        }
                    });
                }

            }
        };

        // The caller returns at once, and lines appear as their paths' points arrive.
        Thread t = new Thread(runnable);
        t.start();
    }



    /**
     * Removes each drawn polyline from the map and forgets it.
     */
    private void clearPolylines() {
        for (Polyline p : polylines) {
            synchronized (polylines) {
                p.remove();
            }
        }
        // Empties the list so the next route's lines start from nothing.
        polylines.clear();
    }

}
