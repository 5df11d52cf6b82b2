// Stand-in for LitePal's context holder (org.litepal.LitePalApplication): keeps the context the
// Application gives it, from which DataSupport opens its database.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
		}
		return context;
	}
}
