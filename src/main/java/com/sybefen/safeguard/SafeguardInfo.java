/*
 * Immutable value holding the package name to send the user to and its icon address; only classes
 * in this package can create one.
 */
package com.sybefen.safeguard;

/**
 * The app that the safeguard sends the user to, and the address of its icon.
 */
public class SafeguardInfo {

    private final String packageName;
    private final String iconUrl;

    SafeguardInfo(String packageName, String iconUrl) {
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
