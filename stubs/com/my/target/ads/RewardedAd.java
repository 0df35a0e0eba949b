// Stand-in for the myTarget SDK (not the real SDK): an empty bid id gets onNoAd.
package com.my.target.ads;

import android.content.Context;

public class RewardedAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd a);
        void onNoAd(String r, RewardedAd a);
        void onClick(RewardedAd a);
        void onDisplay(RewardedAd a);
        void onDismiss(RewardedAd a);
        void onReward(Reward r, RewardedAd a);
    }
    private RewardedAdListener l;
    public RewardedAd(int slotId, Context c) {}
    public void setListener(RewardedAdListener l) { this.l = l; }
    public void loadFromBid(String bid) { on(bid == null || bid.isEmpty() ? 0 : 1); }
    public void show() { on(2); on(4); on(3); }
    public void destroy() { l = null; }
    private void on(int k) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            if (k == 0) l.onNoAd("No ad", this);
            if (k == 1) l.onLoad(this);
            if (k == 2) l.onDisplay(this);
            if (k == 3) l.onDismiss(this);
            if (k == 4) l.onReward(new Reward("default"), this);
        });
    }
}
