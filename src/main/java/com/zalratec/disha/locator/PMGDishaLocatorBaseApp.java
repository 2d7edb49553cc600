/*
 * Installs MultiDex as the application's base context attaches, so classes outside the main dex
 * file can load on older platforms.
 */
package com.zalratec.disha.locator;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class PMGDishaLocatorBaseApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
