/*
 * Stand-in for the Google Maps SDK's Marker: one marker on the GoogleMap stand-in, equal only to
 * itself, as maps-utils keys its maps by marker.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String title;
    private volatile LatLng position;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    /** Takes the marker off the map. */
    public void remove() {
        map.remove(this);
    }
}
