/*
 * Shows a rating prompt. The rate button opens the app's store listing from the store Uri, and
 * falls back to a Play Store web address when no activity can view that Uri. The later button only
 * dismisses the dialog.
 */
package com.sybefen.generics.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sybefen.generics.R;
import com.sybefen.generics.b.MarketLinkProvider;

public class RateUtils {
  /**
   * Asks the user to rate the app. The rate button opens its store page in the market app, or the
   * web store page when no market app handles it.
   */
  public static void showRateDialog(final Activity activity) {
    new AlertDialog.Builder(activity)
        .setTitle(R.string.rate_dialog_title)
        .setMessage(R.string.rate_dialog_message)
        .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            Uri uri = new MarketLinkProvider().getStoreUri(activity);
            try {
              activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                  "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
          }
        })
        .setNegativeButton(R.string.rate_dialog_later, null)
        .show();
  }
}
