/*
 * Stores the more-apps JSON and the time it was cached in private SharedPreferences, through one
 * instance shared by the whole process.
 */
package com.sybefen.generics.c;

import android.content.Context;
import android.content.SharedPreferences;

public class MoreAppsCache {
  private SharedPreferences preferences;
  private static MoreAppsCache instance;

  private MoreAppsCache(Context ctx) {
    preferences = ctx.getSharedPreferences("sp_generics_library", Context.MODE_PRIVATE);
  }

  /**
   * The first caller's context builds the instance, and contexts passed by later callers are
   * ignored.
   */
  public static MoreAppsCache getInstance(Context ctx) {
    if (instance == null) {
      instance = new MoreAppsCache(ctx);
    }
    return instance;
  }

  public String getJson() {
    // An empty string means no JSON has been stored yet, and getCachedTime returns 0 in that case.
    return preferences.getString("gen_more_apps_json", "");
  }

  public void setCachedTime(long time) {
    preferences.edit().putLong("gen_more_apps_cached_time", time).apply();
  }

  public void setJson(String json) {
    preferences.edit().putString("gen_more_apps_json", json).apply();
  }

  public long getCachedTime() {
    return preferences.getLong("gen_more_apps_cached_time", 0);
  }
}
