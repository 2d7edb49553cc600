/* Stand-in for Google Play services' ConnectionResult: connecting to Play services is not rebuilt. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
