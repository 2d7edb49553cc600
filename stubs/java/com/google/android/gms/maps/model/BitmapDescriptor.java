/* Stand-in for the Google Maps SDK's BitmapDescriptor: an icon that nothing renders here. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
