// Stand-in for the Pangle SDK (not the real SDK).
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PAGSdk {
	public static double testPrice = 1.0;
	/** The win and loss notices the ads received, as the SDK would report them. */
	public static final java.util.List<String> biddingNotices = new java.util.ArrayList<>();
	static boolean initialized;
	public static String getSDKVersion() { return "5.1.0.6"; }
	public static boolean isInitSuccess() { return initialized; }

	public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> { initialized = true; if (callback != null) callback.success(); });
	}

	public interface PAGInitCallback {
		void success();
		void fail(int code, String message);
	}
}
