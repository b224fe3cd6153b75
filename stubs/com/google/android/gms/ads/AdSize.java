/*
 * Stand-in for Google AdMob's AdSize (com.google.android.gms.ads), which no registry serves: a
 * width and height in dp.
 */
package com.google.android.gms.ads;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
