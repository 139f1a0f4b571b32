/*
 * Read-only holder of one language's name and description; each stays null when the JSON omits it.
 */
package com.sybefen.generics.model;

/**
 * An app's name and description in one language. Gson fills it from the JSON list.
 */
public class LocalizedAppInfo {
  private String appName;
  private String appDescription;

  public String getAppName() {
    return appName;
  }

  public String getAppDescription() {
    return appDescription;
  }
}
