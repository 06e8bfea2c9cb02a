// Stand-in for the hybrid-app runtime's plug-in API: the base of a module; the runtime hands it its page.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public abstract class UniModule {
	protected Page mWXSDKInstance;

	public void setPage(Context context) {
		mWXSDKInstance = new Page(context);
	}

	public static class Page {
		private final Context context;

		Page(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}
	}
}
