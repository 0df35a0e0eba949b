// Stand-in for the myTarget SDK (not the real SDK): empty bid -> onNoAd; onShow once loaded and attached to a window.
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);
        void onNoAd(String reason, MyTargetView view);
        void onShow(MyTargetView view);
        void onClick(MyTargetView view);
    }
    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50), ADSIZE_728x90 = new AdSize(728, 90),
                ADSIZE_300x250 = new AdSize(300, 250);
        private final int width, height;
        private AdSize(int width, int height) { this.width = width; this.height = height; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }
    private MyTargetViewListener listener;
    private boolean loaded;
    public MyTargetView(Context context) { super(context); }
    /**
     * Slot id and size are ignored here, unlike the real view, which requests ads for that slot
     * and size.
     */
    public void setSlotId(int id) {}
    public void setAdSize(AdSize size) {}
    public void setListener(MyTargetViewListener listener) { this.listener = listener; }
    public void loadFromBid(String bid) { on(bid == null || bid.isEmpty() ? 0 : 1); }
    public void destroy() { listener = null; }
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); if (loaded) on(2); }
    private void on(int event) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (event < 2) loaded = event == 1;
            if (listener == null) return;
            if (event == 0) listener.onNoAd("No ad", this);
            if (event == 1) listener.onLoad(this);
            if (event == 2 || event == 1 && isAttachedToWindow()) listener.onShow(this);
        });
    }
}
