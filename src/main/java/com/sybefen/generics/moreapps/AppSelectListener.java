/*
 * Callback that receives the AppInfoModel of the app a user tapped.
 */
package com.sybefen.generics.moreapps;

import com.sybefen.generics.model.AppInfoModel;

public interface AppSelectListener {
  void onAppSelected(AppInfoModel infoModel);
}
