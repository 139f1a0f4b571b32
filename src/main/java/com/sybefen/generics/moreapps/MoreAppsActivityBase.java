package com.sybefen.generics.moreapps;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Simple base activity which hosts the AppsFragment.
 * Subclasses provide the fragment through {@link #createFragment()} and its container through {@link #getContainerId()}.
 */
public abstract class MoreAppsActivityBase extends AppCompatActivity {
  private AppsFragment fragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentManager fm = getFragmentManager();
    fragment = createFragment();
    // Adds the fragment only when the container is empty. After recreation, the retained fragment
    // is already attached and must not be added twice.
    if (fm.findFragmentById(getContainerId()) == null) {
      fm.beginTransaction().add(getContainerId(), fragment).commit();
    }
  }

  protected abstract int getContainerId();

  /**
   * Called on every onCreate, even when the existing fragment is kept.
   */
  protected abstract AppsFragment createFragment();
}
