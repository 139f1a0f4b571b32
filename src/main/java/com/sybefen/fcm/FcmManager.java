/*
 * Sets up push messaging through a lazily created singleton that holds the application context and
 * an FcmPreferences store. initialize compares the install time with the last update time. When
 * they differ it runs a store migration. It then records the current build version code, installs
 * a logging listener if none is set, and subscribes to a Firebase topic named after the app's
 * package. setListener stores a listener and then runs initialize again, so the version write and
 * the subscription repeat.
 */
package com.sybefen.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sybefen.fcm.listener.PushRecordStore;
import com.sybefen.fcm.packages.PackageUtils;
import com.sybefen.fcm.storage.FcmPreferences;

import debug.log.Logger;

/**
 * Entry point for FCM configuration and Firebase topic subscription.
 * <p>
 * This is a singleton.
 */
public class FcmManager
{
	/**
	 * Holds the application context rather than the context passed in.
	 */
	private Context appContext;
	private static FcmManager instance;
	private PushRecordStore listener;
	private FcmPreferences store;


	private FcmManager(Context aC)
	{
		Logger.log("SamplecoFCMManager");
		this.appContext = aC.getApplicationContext();
		this.store = FcmPreferences.getInstance(this.appContext);
	}


	/**
	 * The context is used only on the first call, and later contexts are ignored.
	 */
	public static FcmManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new FcmManager(context);
		}
		return instance;
	}


	private void migrateStore()
	{
		int version = this.store.getLastVersion();
		// A stored version of 0 triggers the migration, which keeps only the token: it reads the
		// token, clears the store, then writes the token back.
		if (version == 0)
		{
			Logger.log("Running migration from version (%d) to (1)", version);
			String token = this.store.getToken();
			this.store.clearAll();
			this.store.setToken(token);
			version++;
		}
	}


	public void initialize()
	{
		Logger.log("Sampleco FCM Library initialization. Library version : %d", BuildConfig.VERSION_CODE);
		long firstInstall = PackageUtils.getFirstInstallTime(this.appContext.getPackageManager(), this.appContext.getPackageName());
		long lastUpdate = PackageUtils.getLastUpdateTime(this.appContext.getPackageManager(), this.appContext.getPackageName());
		// Equal times count as a fresh install, so the migration is skipped.
		boolean isFreshInstall = firstInstall == lastUpdate;
		if (!isFreshInstall)
		{
			migrateStore();
		}else
		{
			Logger.log("It is a fresh install");
		}
		// Written after the migration check, so a later run reads this code instead of 0.
		this.store.setLastVersion(BuildConfig.VERSION_CODE);
		// Keeps a listener that was set earlier.
		if (this.listener == null)
		{
			listener = new DefaultListener();
		}
		// The topic name is the app's package name.
		subscribeToTopic(appContext.getPackageName());
	}


	public void setListener(PushRecordStore listener)
	{
		this.listener = listener;
		// setListener(null) leads here to the DefaultListener being installed, because the
		// listener is null.
		initialize();
	}


	public void subscribeToTopic(String topic)
	{
		FirebaseMessaging.getInstance().subscribeToTopic(topic);
	}


	public PushRecordStore getListener()
	{
		return listener;
	}


	/**
	 * Only logs the key passed to each callback.
	 */
	private static class DefaultListener implements PushRecordStore
	{

		@Override
		public void onMessageReceived(String uuid)
		{
			Logger.log("onMessageReceived - key: %s", uuid);
		}


		@Override
		public void onNotificationShown(String uuid)
		{
			Logger.log("onNotificationShown - key: %s", uuid);
		}
	}
}
