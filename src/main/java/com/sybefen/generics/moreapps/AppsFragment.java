/*
 * Shows the more-apps list. onViewCreated wires the RecyclerView to a MoreAppsAdapter, onResume
 * starts an AppsLoadTask, and a swipe starts a forced one through onRefresh. Each task's callback
 * either swaps the adapter's list or, when nothing is shown yet, displays the no-data view and a
 * network-error Snackbar. onRefresh starts a task only while loadTask is null; the field is
 * cleared when a result arrives and when onPause cancels the task. The instance is retained across
 * configuration changes, so the apps list is kept through them.
 */
package com.sybefen.generics.moreapps;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sybefen.generics.R;
import com.sybefen.generics.a.MoreAppsAdapter;
import com.sybefen.generics.model.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AppsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  protected RecyclerView recyclerView;
  protected LinearLayout noDataLayout;
  protected ProgressBar progressBar;
  protected ImageView noDataImage;
  protected SwipeRefreshLayout swipeRefresh;
  /**
   * Optional outside listener. The adapter's wrapper reads it on each tap, so it can be set after
   * the view exists.
   */
  protected AppSelectListener clickListener;
  protected AppsLoadTask loadTask;
  protected List<AppInfoModel> apps;
  protected MoreAppsAdapter adapter;
  /**
   * Drawable shown in the no-data view; it is set in onActivityCreated.
   */
  protected int noDataResId;
  /**
   * Applied to the swipe spinner in onViewCreated, but only when it is non-null and non-empty.
   */
  private int[] colorSchemeResources;

  @Override public void onRefresh() {
    Timber.d("->onRefresh");
    if (loadTask == null) {
      Timber.d("Task is null so create a new task.");
      // Passing true makes this a forced refresh, unlike the load started in onResume.
      loadTask = new AppsLoadTask(getActivity(), true, new AppsLoadTask.AppsResultListener() {
        @Override public void onAppsLoaded(ArrayList<AppInfoModel> appInfoModels) {
          Timber.d("onRefresh -> onApps Loaded");

          // Views are touched only while the activity is not finishing.
          if (!getActivity().isFinishing()) {
            if (appInfoModels != null) {
              apps = appInfoModels;
              adapter.setApps(appInfoModels);
              noDataLayout.setVisibility(View.GONE);
            } else if (adapter.getItemCount() == 0) {
              noDataImage.setImageResource(noDataResId);
              noDataLayout.setVisibility(View.VISIBLE);
              Snackbar.make(noDataLayout, R.string.network_error_please_check_your_connection,
                  Snackbar.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
          }
          Timber.d("mLoadTask is set to null");
          // Clearing the field lets the next swipe start a new task.
          loadTask = null;
        }
      });
      loadTask.execute();
    } else {
      // A load is already running, so this swipe starts no second task and only hides the spinner.
      swipeRefresh.setRefreshing(false);
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    noDataResId = R.drawable.default_no_data_available;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Timber.tag(AppsFragment.class.getSimpleName());
    // Starts empty so that the adapter built in onViewCreated has a non-null list to count.
    apps = new ArrayList<>();
    setRetainInstance(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v =
        inflater.inflate(R.layout.fragment_base_more_apps, container, false);
    recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    noDataLayout = (LinearLayout) v.findViewById(R.id.llNoDataAvailable);
    noDataImage = (ImageView) v.findViewById(R.id.ivNoDataAvailable);
    swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
    return v;
  }

  @Override public void onPause() {
    if (loadTask != null) {
      // A cancelled AsyncTask does not run onPostExecute, so its callback does not touch the views
      // after the pause.
      loadTask.cancel(true);
      loadTask = null;
    }
    swipeRefresh.setRefreshing(false);
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    // The spinner shows on every resume and is hidden by the load callback.
    progressBar.setVisibility(View.VISIBLE);
    // Passes false for forceRefresh; onPause has already cleared any earlier task reference.
    loadTask = new AppsLoadTask(getActivity(), false, new AppsLoadTask.AppsResultListener() {
      @Override public void onAppsLoaded(ArrayList<AppInfoModel> models) {
        if (!getActivity().isFinishing()) {
          if (models != null) {
            apps = models;
            adapter.setApps(models);
            noDataLayout.setVisibility(View.GONE);
          } else if (adapter.getItemCount() == 0) {
            noDataImage.setImageResource(noDataResId);
            noDataLayout.setVisibility(View.VISIBLE);
            Snackbar.make(noDataLayout, R.string.network_error_please_check_your_connection,
                Snackbar.LENGTH_LONG).show();
          }
          progressBar.setVisibility(View.GONE);
        }
        Timber.d("mLoadTask is set to null");
        loadTask = null;
      }
    });
    loadTask.execute();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (colorSchemeResources != null && colorSchemeResources.length > 0) swipeRefresh.setColorSchemeResources(
        colorSchemeResources);

    recyclerView.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(llm);

    // Built here, before onResume runs, so the load callback always finds an adapter.
    adapter = new MoreAppsAdapter(apps, getActivity(), new AppSelectListener() {
      @Override public void onAppSelected(AppInfoModel model) {
        if (clickListener != null) clickListener.onAppSelected(model);
      }
    });
    recyclerView.setAdapter(adapter);
    swipeRefresh.setOnRefreshListener(this);
  }
}
