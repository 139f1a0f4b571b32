/*
 * Builds a market details URI for the running app's own package, which opens its store listing.
 */
package com.sybefen.generics.b;

import android.content.Context;
import android.net.Uri;

public class MarketLinkProvider implements UriProvider {
  private static String marketUrlPrefix = "market://details?id=";

  @Override public Uri getStoreUri(Context mContext) {
    return Uri.parse(marketUrlPrefix + mContext.getPackageName().toString());
  }
}
