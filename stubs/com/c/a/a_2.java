// Stand-in for a runtime-permission helper library: asks for a set of permissions and reports
// granted, denied, or denied for good (no rationale any more) to one callback.
package com.c.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class a_2 {

    public interface a_3 {
        /** Granted. */
        void PmAsRCu4EZ37qeooPPW();

        /** Denied. */
        void pDmbEQWdxEBL8gTGXNeT();

        /** Denied for good. */
        void qj7l1zlQ0oYsOzzdcZr2();
    }

    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    private a_3 callback;

    public a_2(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /** Reports granted at once, or asks the user. */
    public void PmAsRCu4EZ37qeooPPW(a_3 callback) {
        this.callback = callback;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        callback.PmAsRCu4EZ37qeooPPW();
    }

    /** Handles the answer to the request. */
    public void PmAsRCu4EZ37qeooPPW(int requestCode, String[] permissions, int[] grantResults) {
        // An empty answer is an interrupted request: neither granted nor denied.
        if (requestCode != this.requestCode || callback == null || grantResults.length == 0) {
            return;
        }
        boolean allGranted = true;
        boolean deniedForGood = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    deniedForGood = true;
                }
            }
        }
        if (allGranted) {
            callback.PmAsRCu4EZ37qeooPPW();
        } else if (deniedForGood) {
            callback.qj7l1zlQ0oYsOzzdcZr2();
        } else {
            callback.pDmbEQWdxEBL8gTGXNeT();
        }
    }
}
