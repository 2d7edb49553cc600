/* Stand-in for Google Play services' LocationServices: only the API name that MapsActivity adds. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();

    private LocationServices() {
    }
}
