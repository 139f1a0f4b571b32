// Stand-in for AdMob's ad size (an ad network SDK): width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final int FULL_WIDTH = -1;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(height * density);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
