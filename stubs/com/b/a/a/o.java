// Stand-in for the Answers share event (a cloud analytics service): records the share method.
package com.b.a.a;

public class o {

    private String method;

    public o() {
    }

    /** Sets the share method. */
    public o PmAsRCu4EZ37qeooPPW(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return "Share {method=" + method + "}";
    }
}
