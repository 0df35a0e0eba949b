// Stand-in for the Pangle SDK (not the real SDK).
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
	String id;
	boolean log;
	int gdpr;
	public String getAppId() { return id; }
	public boolean getDebugLog() { return log; }
	public int getGDPRConsent() { return gdpr; }

	public static class Builder {
		final PAGConfig c = new PAGConfig();
		public Builder appId(String v) { c.id = v; return this; }
		public Builder debugLog(boolean v) { c.log = v; return this; }
		public Builder setGDPRConsent(int v) { c.gdpr = v; return this; }
		public PAGConfig build() { return c; }
	}
}
