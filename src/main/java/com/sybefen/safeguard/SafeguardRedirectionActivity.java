/*
 * Full-screen activity that shows the icon from SafeguardManager's info and a button. The button
 * launches the package named in that info when it is installed. Otherwise it opens the package's
 * store page, first through a market: URI and, if no activity handles that, through a web URL.
 */
package com.sybefen.safeguard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class SafeguardRedirectionActivity extends AppCompatActivity {

    private String packageName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; the platform rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(SafeguardResources.Layout.activity_redirection);
        SafeguardManager safeguardManager = SafeguardManager.getInstance();
        SafeguardInfo safeguardInfo = safeguardManager.getInfo();
        // Without info, the icon URL and packageName stay empty.
        String iconUrl = "";
        if (safeguardInfo != null) {
            packageName = safeguardInfo.getPackageName();
            iconUrl = safeguardInfo.getIconUrl();
        }
        ImageButton imageButton = (ImageButton) findViewById(SafeguardResources.Id.ibRedirectButton);
        ImageView imageView = (ImageView) findViewById(SafeguardResources.Id.ivAppICon);
        Glide.with(this).load(iconUrl).into(imageView);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                // Returns null when the package is not installed or has no launcher activity. When
                // the info was missing, packageName is "", which also leads to the store branch
                // with an empty id.
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // This activity finishes before the target is launched, and NO_HISTORY keeps
                    // the launched activity off the back stack once it is left, so Back does not
                    // return to either screen.
                    finish();
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
                    intentMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(intentMarket);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }
        });

    }
}
