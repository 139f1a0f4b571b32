// Stand-in for the Answers share event (a cloud analytics service): records the share method.
package com.crashlytics.android.answers;

public class ShareEvent {

    private String method;

    public ShareEvent() {
    }

    public ShareEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return "Share {method=" + method + "}";
    }
}
