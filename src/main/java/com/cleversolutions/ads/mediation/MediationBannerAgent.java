package com.cleversolutions.ads.mediation;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cleversolutions.ads.AdSize;

/**
 * A banner agent: its view is the ad, and handing the view to the app is the show.
 */
public abstract class MediationBannerAgent extends MediationAgent {
    private AdSize size = AdSize.BANNER;
    private boolean refreshTimerPause;

    public abstract View getView();

    public final AdSize getSize() {
        return size;
    }

    public final void setSize(AdSize size) {
        this.size = size;
    }

    /** 0 for 320x50, 1 for 728x90, 2 for 300x250. */
    public final int getSizeId() {
        return size.getSizeId();
    }

    /** While true, the banner is not refreshed. */
    public final boolean getRefreshTimerPause() {
        return refreshTimerPause;
    }

    public final void setRefreshTimerPause(boolean pause) {
        refreshTimerPause = pause;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public ViewGroup.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(dp(size.getWidth()), dp(size.getHeight()), Gravity.CENTER);
    }

    /** Fills the width, with the size's height. */
    public ViewGroup.LayoutParams createAdaptiveLayout() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(size.getHeight()), Gravity.CENTER);
    }

    public void pause() {
    }

    public void resume() {
    }

    @Override
    protected void showAd() {
        onAdShown();
    }
}
