/*
 * Groups fixed int constants into two nested holder classes, FcmIcons and SocialIcons, so callers
 * can refer to them by name.
 */
package com.sybefen.fcm;

public final class FcmResources
{

	public static final class FcmIcons
	{
		public static final int ic_fcm_assistant = 2131230843;
		public static final int ic_fcm_bubble   = 2131230844;
		public static final int ic_fcm_download  = 2131230845;
		public static final int ic_fcm_hot      = 2131230846;
		public static final int ic_fcm_loyalty   = 2131230847;
		/**
		 * ic_videogame and ic_fcm_videogame are separate constants with different values.
		 */
		public static final int ic_videogame      = 2131230857;
		public static final int ic_fcm_videogame = 2131230848;
	}


	public static final class SocialIcons
	{
		public static final int ic_facebook  = 2131558400;
		public static final int ic_instagram = 2131558401;
		public static final int ic_line      = 2131558403;
		public static final int ic_twitter   = 2131558404;
		public static final int ic_whatsapp  = 2131558405;
	}
}
