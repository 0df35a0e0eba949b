// Stand-in for the myTarget SDK (not the real SDK): an empty bid id gets onNoAd.
package com.my.target.ads;

import android.content.Context;

public class RewardedAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);
        void onNoAd(String reason, RewardedAd ad);
        void onClick(RewardedAd ad);
        void onDisplay(RewardedAd ad);
        void onDismiss(RewardedAd ad);
        void onReward(Reward reward, RewardedAd ad);
    }
    private RewardedAdListener listener;
    public RewardedAd(int slotId, Context context) {}
    public void setListener(RewardedAdListener listener) { this.listener = listener; }
    public void loadFromBid(String bid) { on(bid == null || bid.isEmpty() ? 0 : 1); }
    /**
     * Unlike the real SDK, this shows nothing and posts onDisplay, onReward (type "default") and
     * onDismiss without user action.
     */
    public void show() { on(2); on(4); on(3); }
    public void destroy() { listener = null; }
    private void on(int event) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (event == 0) listener.onNoAd("No ad", this);
            if (event == 1) listener.onLoad(this);
            if (event == 2) listener.onDisplay(this);
            if (event == 3) listener.onDismiss(this);
            if (event == 4) listener.onReward(new Reward("default"), this);
        });
    }
}
