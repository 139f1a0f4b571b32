package com.sybefen.fcm.listener;

/**
 * Told of each push message that arrives and of each notification shown, by the message's key.
 */
public interface PushRecordStore
{
	void onMessageReceived(String collapseKey);

	void onNotificationShown(String collapseKey);
}
