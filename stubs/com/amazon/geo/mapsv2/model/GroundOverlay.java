// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

import java.util.Collection;

/** A ground overlay kept by its map; remove() takes it out of the map's collection. */
public final class GroundOverlay {
    private final String id;
    private final Collection<GroundOverlay> owner;
    private final BitmapDescriptor image;
    private final LatLng position;
    private final float width;
    private final float height;
    private boolean visible;

    public GroundOverlay(String id, GroundOverlayOptions options, Collection<GroundOverlay> owner) {
        if (options.getImage() == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.getLocation() == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        this.id = id;
        this.owner = owner;
        image = options.getImage();
        position = options.getLocation();
        width = options.getWidth();
        float height = options.getHeight();
        if (height < 0f) {
            height = image.bitmap != null && image.bitmap.getWidth() > 0
                    ? width * image.bitmap.getHeight() / image.bitmap.getWidth() : width;
        }
        this.height = height;
        visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
