// Stand-in for the Fabric SDK loader (a cloud service): starting kits only logs which ones started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    public static void with(Context context, Object... kits) {
        List<String> names = new ArrayList<String>();
        for (Object kit : kits) {
            names.add(String.valueOf(kit));
        }
        Log.i("Fabric", "Started kits " + names + " for " + context.getPackageName());
    }
}
