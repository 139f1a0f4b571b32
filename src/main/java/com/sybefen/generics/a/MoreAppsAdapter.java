/*
 * Feeds a RecyclerView with one card per AppInfoModel. onCreateViewHolder inflates the card layout
 * into an AppViewHolder, and onBindViewHolder fills it with a thumbnail loaded by Glide and with
 * text picked for the locale read at construction. A tap passes the model to the optional
 * AppSelectListener and then opens the app's store page. setApps swaps the whole list and redraws
 * it.
 */
package com.sybefen.generics.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybefen.generics.R;
import com.sybefen.generics.model.AppInfoModel;
import com.sybefen.generics.model.LocalizedAppInfo;
import com.sybefen.generics.moreapps.AppSelectListener;

import java.util.List;
import java.util.Locale;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<AppInfoModel> apps;
  private Context context;
  private Locale locale;
  private AppSelectListener listener;

  /**
   * Finds the card's child views once per holder so that binding avoids repeated lookups; the root
   * view itself must be the CardView.
   */
  static class AppViewHolder extends RecyclerView.ViewHolder {
    CardView cardView;
    TextView titleView;
    TextView infoView;
    ImageView iconView;

    public AppViewHolder(View v) {
      super(v);
      cardView = (CardView) v;
      titleView = (TextView) v.findViewById(R.id.tvTitle);
      infoView = (TextView) v.findViewById(R.id.tvDescription);
      iconView = (ImageView) v.findViewById(R.id.ivIcon);
    }
  }

  public MoreAppsAdapter(List<AppInfoModel> apps, Context context) {
    this.apps = apps;
    // Keeps the application context, which outlives any activity, for Glide and the locale lookup.
    this.context = context.getApplicationContext();
    // The locale is read only once, so every bind uses the language that was active when the
    // adapter was built.
    locale = this.context.getResources().getConfiguration().locale;
  }

  public MoreAppsAdapter(List<AppInfoModel> apps, Context context, AppSelectListener listener) {
    this(apps, context);
    this.listener = listener;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because inflateViewHolder is the only factory used and it always returns an
    // AppViewHolder.
    bindAppView((AppViewHolder) holder, position);
  }

  public void setApps(List<AppInfoModel> apps) {
    this.apps = apps;
    // No per-item change is worked out, so every row is bound again.
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    return apps.size();
  }

  public AppViewHolder inflateViewHolder(ViewGroup parent, int type) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_more_apps, parent, false);
    return new AppViewHolder(v);
  }

  public void bindAppView(AppViewHolder holder, int position) {
    final AppInfoModel app = apps.get(position);
    String logoUrl = app.getThumbnail();
    // Glide skips its memory cache but keeps all disk copies; a failed load shows thumbnail_error
    // instead.
    Glide.with(context).load(logoUrl)
        .error(R.drawable.thumbnail_error).skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iconView);
    // Without text in the device language, en or es, the name and description stay empty.
    LocalizedAppInfo info = app.getLocalizedAppInfo(locale);
    holder.titleView.setText(info == null ? null : info.getAppName());
    holder.infoView.setText(info == null ? null : info.getAppDescription());
    // A tap notifies the listener first, if one was given, and then always starts a view intent
    // for the app's Play Store URL.
    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) listener.onAppSelected(app);
        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppUrl())));
      }
    });
  }
}
