package com.sybefen.fcm;

/**
 * Build constants of the FCM library.
 */
public final class BuildConfig
{
	/**
	 * The library's version. FcmManager moves a store written before versions were kept (0) to it.
	 */
	public static final int VERSION_CODE = 1;
}
