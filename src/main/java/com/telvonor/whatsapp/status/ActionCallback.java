package com.telvonor.whatsapp.status;

/** Callback for running an action together with an ad */
interface ActionCallback {
  /**
   * Executes required action
   *
   * @param points ad points for this action
   * @param counted flag passed on to the ad handling
   * @param adClosedListener listener called once the ad closes
   */
  void onAction(
      double points,
      boolean counted,
      com.sybefen.ads.AdManager.AdClosedListener adClosedListener);
}
