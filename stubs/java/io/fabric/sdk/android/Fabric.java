/*
 * Stand-in for Fabric, which is not served here and whose servers can't be reached: with()
 * keeps the kits, and the logger writes to the Android log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static final Logger LOGGER = new Logger() {
        @Override
        public void e(String tag, String text, Throwable throwable) {
            Log.e(tag, text, throwable);
        }
    };

    private static Kit[] kits = new Kit[0];

    private Fabric() {
    }

    /**
     * Replaces the kits and starts none of them, whereas real Fabric starts its kits once and
     * ignores later calls.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        Fabric.kits = kits;
        return new Fabric();
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
