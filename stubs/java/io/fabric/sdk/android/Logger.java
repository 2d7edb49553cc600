/* Stand-in for Fabric's Logger (see Fabric). */
package io.fabric.sdk.android;

/**
 * Declares only e with a throwable, whereas the real Logger also has other levels and overloads.
 */
public interface Logger {
    void e(String tag, String text, Throwable throwable);
}
