// Stand-in for the myTarget SDK (not the real SDK): an empty bid id gets onNoAd.
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);
        void onNoAd(String reason, InterstitialAd ad);
        void onClick(InterstitialAd ad);
        void onDisplay(InterstitialAd ad);
        void onDismiss(InterstitialAd ad);
        void onVideoCompleted(InterstitialAd ad);
    }
    private InterstitialAdListener listener;
    public InterstitialAd(int slotId, Context context) {}
    public void setListener(InterstitialAdListener listener) { this.listener = listener; }
    public void loadFromBid(String bid) { on(bid == null || bid.isEmpty() ? 0 : 1); }
    /**
     * Unlike the real SDK, this shows nothing and posts onDisplay then onDismiss without user
     * action.
     */
    public void show() { on(2); on(3); }
    public void destroy() { listener = null; }
    private void on(int event) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (event == 0) listener.onNoAd("No ad", this);
            if (event == 1) listener.onLoad(this);
            if (event == 2) listener.onDisplay(this);
            if (event == 3) listener.onDismiss(this);
        });
    }
}
