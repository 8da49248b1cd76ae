/*
 * Swaps the SERIF system typeface for a bundled font file at application start.
 */
package com.zenmevia.thagyanahlann;

import android.app.Application;

public class MyFont extends Application {
    @Override
    public void onCreate() {
        TypefaceUtils.overrideFont(getApplicationContext(), "SERIF", "font/pyidaungsu.ttf");
        super.onCreate();
    }
}
