// Stand-in for the myTarget SDK (not the real SDK): empty bid -> onNoAd; onShow once loaded and attached to a window.
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView v);
        void onNoAd(String r, MyTargetView v);
        void onShow(MyTargetView v);
        void onClick(MyTargetView v);
    }
    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50), ADSIZE_728x90 = new AdSize(728, 90),
                ADSIZE_300x250 = new AdSize(300, 250);
        private final int w, h;
        private AdSize(int w, int h) { this.w = w; this.h = h; }
        public int getWidth() { return w; }
        public int getHeight() { return h; }
    }
    private MyTargetViewListener l;
    private boolean loaded;
    public MyTargetView(Context c) { super(c); }
    public void setSlotId(int id) {}
    public void setAdSize(AdSize s) {}
    public void setListener(MyTargetViewListener l) { this.l = l; }
    public void loadFromBid(String bid) { on(bid == null || bid.isEmpty() ? 0 : 1); }
    public void destroy() { l = null; }
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); if (loaded) on(2); }
    private void on(int k) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (k < 2) loaded = k == 1;
            if (l == null) return;
            if (k == 0) l.onNoAd("No ad", this);
            if (k == 1) l.onLoad(this);
            if (k == 2 || k == 1 && isAttachedToWindow()) l.onShow(this);
        });
    }
}
