/*
 * Supplies the store page Uri for a given app context.
 */
package com.sybefen.generics.b;

import android.content.Context;
import android.net.Uri;

public interface UriProvider {
  /**
   * The store page of the app that the context belongs to.
   */
  Uri getStoreUri(Context mContext);
}
