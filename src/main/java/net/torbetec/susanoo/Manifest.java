package net.torbetec.susanoo;

/*
 * 参考URL
 * http://developer.android.com/intl/ja/google/gcm/gs.html
 *
 * Explicitly define the Manifest per the instruction:
 * http://developer.android.com/google/gcm/gs.html#add-permissions
 * REMEMBER TO CHANGE THE PACKAGE NAME.
 *
 */
public final class Manifest
{
	public static final class permission
	{
		/**
		 * Must be the app's package name plus ".permission.C2D_MESSAGE". It is not derived from
		 * the package automatically.
		 */
		public static final String C2D_MESSAGE = "net.torbetec.susanoo.permission.C2D_MESSAGE";
	}
}
