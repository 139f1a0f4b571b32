/*
 * Runs one more-apps fetch off the main thread through MoreAppsManager, passing forceRefresh
 * through. It then hands the list, or null on failure, to an AppsResultListener on the main
 * thread.
 */
package com.sybefen.generics.moreapps;

import android.content.Context;
import android.os.AsyncTask;

import com.sybefen.generics.model.AppInfoModel;

import java.io.IOException;
import java.util.ArrayList;

public class AppsLoadTask extends AsyncTask<Void, Void, ArrayList<AppInfoModel>> {
  private Context context;
  private AppsResultListener listener;
  private boolean forceRefresh;

  public static abstract class AppsResultListener {
    public abstract void onAppsLoaded(ArrayList<AppInfoModel> models);
  }

  public AppsLoadTask(Context context, boolean forceRefresh, AppsResultListener listener) {
    // Only the application context is kept, so a running task does not hold on to the activity.
    this.context = context.getApplicationContext();
    this.listener = listener;
    this.forceRefresh = forceRefresh;
  }

  @Override protected ArrayList<AppInfoModel> doInBackground(Void... params) {
    return fetchApps(params);
  }

  @Override protected void onPostExecute(ArrayList<AppInfoModel> result) {
    deliverApps(result);
  }

  /**
   * Called from doInBackground, so the manager call runs on a worker thread.
   */
  protected ArrayList<AppInfoModel> fetchApps(Void... params) {
    MoreAppsManager moreAppsManager = MoreAppsManager.getInstance(context);
    ArrayList<AppInfoModel> models = null;
    try {
      // IOException and MoreAppsException are swallowed here. Listeners get null and must treat it
      // as a failed load.
      models = moreAppsManager.getMoreApps(forceRefresh);
    } catch (IOException | MoreAppsManager.MoreAppsException e) {
      //ignore, models will be null
    }
    return models;
  }

  /**
   * Called from onPostExecute; when the listener is null, the result is dropped.
   */
  protected void deliverApps(ArrayList<AppInfoModel> result) {
    if (listener != null) {
      listener.onAppsLoaded(result);
    }
  }
}
