/*
 * Decides whether a push reaches an app by searching the push's target codes, in order, for the
 * app's code.
 */
package com.sybefen.fcm.packages;

public class TargetFilter
{
    /**
     * To check whether an application is one of the targets of a push.
     * @param targets the application codes the push is for
     * @param appCode the application code of the app
     * @return true if appCode is among the targets
     */
    public static boolean isTargeted(int[] targets, int appCode) {
        // A null target list matches no app, as does an empty one.
        if (targets != null) {
            for (int target : targets) {
                if (target == appCode) {
                    return true;
                }
            }
        }
        return false;
    }
}
