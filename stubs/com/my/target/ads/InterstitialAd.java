// Stand-in for the myTarget SDK (not the real SDK): an empty bid id gets onNoAd.
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd a);
        void onNoAd(String r, InterstitialAd a);
        void onClick(InterstitialAd a);
        void onDisplay(InterstitialAd a);
        void onDismiss(InterstitialAd a);
        void onVideoCompleted(InterstitialAd a);
    }
    private InterstitialAdListener l;
    public InterstitialAd(int slotId, Context c) {}
    public void setListener(InterstitialAdListener l) { this.l = l; }
    public void loadFromBid(String bid) { on(bid == null || bid.isEmpty() ? 0 : 1); }
    public void show() { on(2); on(3); }
    public void destroy() { l = null; }
    private void on(int k) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            if (k == 0) l.onNoAd("No ad", this);
            if (k == 1) l.onLoad(this);
            if (k == 2) l.onDisplay(this);
            if (k == 3) l.onDismiss(this);
        });
    }
}
