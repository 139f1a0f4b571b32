/*
 * Holds one listed app: its package name, score, thumbnail URL and text for each language. From
 * these it derives the app's Play Store web link and the best localized text for a given locale.
 */
package com.sybefen.generics.model;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class AppInfoModel {
  private static final String PLAY_STORE_URL =
      "https://play.google.com/store/apps/details?id=";
  // Fallback languages, tried in this order when the device language has no entry.
  private static final String[] DEFAULT_LOCALE_PRIORITY = new String[]{"en", "es"};

  private String packageName;
  private double score;
  private HashMap<String, LocalizedAppInfo> localizedAppInfos;
  private String thumbnail;

  public String getAppUrl() {
    return PLAY_STORE_URL + packageName;
  }

  // For example, with a French locale and only an es entry, fr misses and en misses, so the es
  // info is returned; null comes back only when all three lookups miss.
  public LocalizedAppInfo getLocalizedAppInfo(Locale locale) {
    String defLang = locale.getLanguage();
    if (localizedAppInfos.containsKey(defLang)) {
      return localizedAppInfos.get(defLang);
    } else {
      for (String lang : DEFAULT_LOCALE_PRIORITY) {
        if (localizedAppInfos.containsKey(lang)) {
          return localizedAppInfos.get(lang);
        }
      }
      return null;
    }
  }

  public String getPackageName() {
    return packageName;
  }

  public double getScore() {
    return score;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }
}
