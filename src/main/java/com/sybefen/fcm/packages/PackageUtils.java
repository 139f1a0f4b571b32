package com.sybefen.fcm.packages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import debug.log.Logger;

public class PackageUtils
{
    /**
     * To check whether the specified package declares the fcm library metadata
     * @param appInfo the application metadata.
     * @return true if the enabled flag and the application code are declared
     */
    public static boolean isFcmEnabled(PackageInfo appInfo) {
        Bundle metaData = appInfo.applicationInfo.metaData;
        // Only checks that the keys are present. A false "sybefen_fcm_enabled" still passes, so
        // callers must read the value. A package without metadata returns false instead of
        // failing.
        return metaData != null && metaData.containsKey("sybefen_fcm_enabled") && metaData.containsKey("sybefen_fcm_application_code");
    }

    /**
     * To check whether the package is installed in the device.
     * @param packageManager the package manager instance
     * @param packageName the package name to check
     * @return true if installed
     */
    public static boolean isInstalled(PackageManager packageManager, String packageName) {
        boolean found;
        try {
            // The lookup result is unused. Only whether NameNotFoundException is thrown matters.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            found = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * To get the time when the specified package was first installed in the device.
     * @param packageManager the package manager instance
     * @param packageName the name of the package
     * @return the time when the package was first installed, or the current time if it is not installed.
     */
    public static long getFirstInstallTime(PackageManager packageManager, String packageName) {
        long installTime;
        try {
            installTime = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).firstInstallTime;
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' is not installed.", packageName);
            // A missing package counts as installed right now. An ascending sort by this time puts
            // it after every installed package.
            installTime = System.currentTimeMillis();
        }
        return installTime;
    }

    /**
     * To get the last time when the specified package was updated.
     * @param packageManager the package manager instance.
     * @param packageName the name of the package
     * @return the last time the package was updated, or -1 if it is not installed.
     */
    public static long getLastUpdateTime(PackageManager packageManager, String packageName) {
        long updateTime;
        try {
            updateTime = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).lastUpdateTime;
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' is not installed.", packageName);
            // -1 can never be a real update time, so callers can tell "not installed" apart.
            updateTime = -1;
        }
        return updateTime;
    }
}
