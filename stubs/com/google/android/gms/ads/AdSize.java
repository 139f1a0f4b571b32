// Stand-in for AdMob's ad size (an ad network SDK): width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Height in pixels on this display. */
    public int PmAsRCu4EZ37qeooPPW(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(height * density);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
