/*
 * Callback told, by collapse key, of each received push message and each notification shown.
 */
package com.sybefen.fcm.listener;

/**
 * Told of each push message that arrives, by its key, and of each notification shown.
 */
public interface PushRecordStore
{
	void onMessageReceived(String collapseKey);

	void onNotificationShown(String collapseKey);
}
