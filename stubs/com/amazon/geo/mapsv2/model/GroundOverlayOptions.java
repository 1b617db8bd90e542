// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

public final class GroundOverlayOptions {
    private BitmapDescriptor image;
    private LatLng location;
    private float width;
    private float height = -1f;
    private boolean visible = true;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Width in metres; the height follows the image's aspect ratio. */
    public GroundOverlayOptions position(LatLng location, float width) {
        return position(location, width, -1f);
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        if (location == null) {
            throw new IllegalArgumentException("Location must be specified");
        }
        if (width < 0f) {
            throw new IllegalArgumentException("Width must be non-negative");
        }
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getLocation() {
        return location;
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
}
