package com.facebook;

/**
 * Stand-in for the Facebook library's generated resource class. PushService reads these names as
 * its notification icon, title and texts, so they point at this app's own resources (aapt's R).
 */
public final class R {
	public static final class attr {
		public static final int listPreferredItemPaddingLeft = com.norverel.adventure.jump.free.R.drawable.ic_push;
	}

	public static final class id {
		public static final int expand_activities_button = com.norverel.adventure.jump.free.R.string.push_title;
		public static final int large = com.norverel.adventure.jump.free.R.string.push_hour2;
		public static final int left = com.norverel.adventure.jump.free.R.string.push_hour24;
		public static final int line1 = com.norverel.adventure.jump.free.R.string.push_hour72;
		public static final int italic = com.norverel.adventure.jump.free.R.string.push_hour120;
	}
}
