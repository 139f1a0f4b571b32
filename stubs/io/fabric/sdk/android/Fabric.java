// Stand-in for the Fabric SDK loader (a cloud service): starting kits only logs which ones started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    public static void with(Context context, Object... kits) {
        // Here the kits are only logged and nothing is started, unlike Fabric, which initializes
        // them.
        Log.i("Fabric", "Started kits " + Arrays.toString(kits) + " for " + context.getPackageName());
    }
}
