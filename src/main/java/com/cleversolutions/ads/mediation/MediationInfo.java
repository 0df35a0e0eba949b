package com.cleversolutions.ads.mediation;

import org.json.JSONObject;

/**
 * One network's placement for one ad type, from the mediation settings.
 */
public class MediationInfo {
    private final String net;
    private final int type;
    private final JSONObject settings;
    private final String identifier;

    public MediationInfo(String net, int type, String identifier, JSONObject settings) {
        this.net = net;
        this.type = type;
        this.identifier = identifier;
        this.settings = settings;
    }

    public String getNet() {
        return net;
    }

    /** The ad type mask: 1 banner, 2 interstitial, 4 rewarded. */
    public int getType() {
        return type;
    }

    /** The placement (unit id) of this type. */
    public String getIdentifier() {
        return identifier;
    }

    public String getAppId() {
        return settings.optString("id");
    }

    public double getCpm() {
        return settings.optDouble("cpm", 0.0);
    }

    public boolean isBidding() {
        return settings.optBoolean("bidding");
    }

    /** The mediation that serves this network's ads, such as "max", or empty. */
    public String getMediation() {
        return settings.optString("mediation");
    }

    /** The whole settings entry of the network. */
    public JSONObject getSettings() {
        return settings;
    }
}
