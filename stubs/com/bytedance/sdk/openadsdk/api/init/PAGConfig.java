// Stand-in for the Pangle SDK (not the real SDK).
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
	String appId;
	boolean debugLog;
	int gdpr;
	public String getAppId() { return appId; }
	public boolean getDebugLog() { return debugLog; }
	public int getGDPRConsent() { return gdpr; }

	public static class Builder {
		final PAGConfig config = new PAGConfig();
		public Builder appId(String appId) { config.appId = appId; return this; }
		public Builder debugLog(boolean debugLog) { config.debugLog = debugLog; return this; }
		public Builder setGDPRConsent(int consent) { config.gdpr = consent; return this; }
		public PAGConfig build() { return config; }
	}
}
