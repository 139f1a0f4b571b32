/*
 * Immutable pair of an installed app's package name and its FCM application code, set in the
 * constructor and only read afterwards.
 */
package com.sybefen.fcm.model;

/**
 * An installed app that carries the FCM library, with the application code it declares.
 */
public class AppCandidate
{
    private final String packageName;
    private final int appCode;

    public AppCandidate(String packageName, int appCode) {
        this.packageName = packageName;
        this.appCode = appCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getAppCode() {
        return appCode;
    }
}
