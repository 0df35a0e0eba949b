/*
 * Base for one network's ad of one type, holding the load and show state that the subclass drives
 * through its callbacks. The owner calls setup, then beginRequest, which hands off to requestAd;
 * the subclass answers with onAdLoaded or onAdFailedToLoad, and the result goes to the Listener. A
 * show starts with show, which calls showAd; onAdShown, onAdRevenuePaid, onAdClosed and showFailed
 * then report to the AdCallback. Full-screen shows also mark the shared AdContentState as blocked
 * until the show ends, and each show sends at most one AdImpression.
 */
package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdImpression;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.basement.CASHandler;
import com.cleversolutions.internal.content.AdContentState;
import com.cleversolutions.internal.services.MediationRegistry;

/**
 * One network's ad of one type. A request runs from {@link #beginRequest()} to
 * {@link #onAdLoaded()} or {@link #onAdFailedToLoad(String, int)}; a show from
 * {@link #show(AdCallback)} to {@link #onAdClosed()} or {@link #showFailed(String)}.
 */
public abstract class MediationAgent {
    /** Receives the load results. */
    public interface Listener {
        void onAgentLoaded(MediationAgent agent);

        void onAgentFailed(MediationAgent agent, String error);
    }

    /**
     * IDLE until a request, LOADING during it, LOADED when cached and SHOWN from onAdShown;
     * non-banner shows drop back to IDLE when they end.
     */
    private static final int IDLE = 0, LOADING = 1, LOADED = 2, SHOWN = 3;

    private ContextService contextService;
    private MediationInfo info;
    private int type;
    private boolean demo;
    private double cpm;
    private boolean waitForPayments;
    private Listener listener;
    private AdCallback callback;
    private int state = IDLE;
    /**
     * Uptime in milliseconds from elapsedRealtime before which beginRequest fails at once; 0 means
     * no wait.
     */
    private long retryAfter;
    private String error;
    /**
     * Paid revenue in USD, or -1 while none has arrived for the current load.
     */
    private double revenue = -1.0;
    private int precision;
    /**
     * Lets sendImpression run once per show; show clears it.
     */
    private boolean impressionSent;

    /** Joins the agent to its network's settings and to the one who loads it. */
    public final void setup(ContextService contextService, MediationInfo info, int type, boolean demo, Listener listener) {
        this.contextService = contextService;
        this.info = info;
        this.type = type;
        this.demo = demo;
        this.listener = listener;
        // Without info the cpm keeps its current value, such as one given to setCpm.
        if (info != null) cpm = info.getCpm();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final ContextService getContextService() {
        return contextService;
    }

    public final Context getContext() {
        return contextService.getContext();
    }

    public final Activity findActivity() {
        return contextService.getActivityOrNull();
    }

    /** The ad type mask: 1 banner, 2 interstitial, 4 rewarded. */
    public final int getType() {
        return type;
    }

    /** True in test ad mode. */
    public final boolean isDemo() {
        return demo;
    }

    public final double getCpm() {
        return cpm;
    }

    public final void setCpm(double cpm) {
        this.cpm = cpm;
    }

    /** When true, the impression reaches the app once its revenue is paid. */
    public final boolean getWaitForPayments() {
        return waitForPayments;
    }

    public final void setWaitForPayments(boolean wait) {
        waitForPayments = wait;
    }

    public final String getError() {
        return error;
    }

    public String getIdentifier() {
        return info == null ? null : info.getIdentifier();
    }

    public String getNetwork() {
        return info == null ? null : info.getNet();
    }

    public String getCreativeIdentifier() {
        return null;
    }

    public String getVersionInfo() {
        return "";
    }

    public boolean isAdCached() {
        // True only from onAdLoaded until a show ends, a load fails or disposeAd runs; a banner
        // stays SHOWN after onAdShown, since finishShow leaves banners as they are.
        return state == LOADED;
    }

    public boolean isShowWithoutNetwork() {
        return true;
    }

    // ======== Load ========

    public final void beginRequest() {
        // Inside the wait set by a delayed failure, the listener gets the last error at once,
        // requestAd is not called and the state is left unchanged.
        if (SystemClock.elapsedRealtime() < retryAfter) {
            if (listener != null) listener.onAgentFailed(this, error);
            return;
        }
        state = LOADING;
        // Clearing revenue here keeps a payment from an earlier load from counting for this one.
        revenue = -1.0;
        try {
            requestAd();
        } catch (Throwable e) {
            // A throw from the subclass becomes a failed load with code 0 and no wait.
            onAdFailedToLoad(e.toString(), 0);
        }
    }

    protected abstract void requestAd();

    /** Runs {@link #onRequestMainThread()} on the main thread; a throw there fails the load. */
    public final void requestMainThread() {
        CASHandler.main(() -> {
            try {
                onRequestMainThread();
            } catch (Throwable e) {
                // Prefers the exception's message and falls back to its toString when the message
                // is null.
                onAdFailedToLoad(e.getMessage() != null ? e.getMessage() : e.toString(), 0);
            }
        });
    }

    protected void onRequestMainThread() throws Throwable {
    }

    public void onAdLoaded() {
        state = LOADED;
        error = null;
        if (listener != null) listener.onAgentLoaded(this);
    }

    public final void onAdFailedToLoad(String message, int code) {
        onAdFailedToLoad(message, code, 0f);
    }

    /**
     * @param code  0 internal, 2 no connection, 3 no fill, 6 configuration, others the network's.
     * @param delay seconds during which this agent is not asked again.
     */
    public final void onAdFailedToLoad(String message, int code, float delay) {
        state = IDLE;
        error = message;
        // A delay becomes an uptime deadline: 2.5 seconds at uptime 10000 ms gives 12500; a delay
        // of 0 or less clears the wait, so the two-argument overload always clears it.
        retryAfter = delay > 0f ? SystemClock.elapsedRealtime() + (long) (delay * 1000) : 0L;
        log("Load failed: " + message + " code " + code, true);
        if (listener != null) listener.onAgentFailed(this, message);
    }

    // ======== Show ========

    public final void show(AdCallback callback) {
        this.callback = callback;
        // Resetting here lets each new show send its own impression.
        impressionSent = false;
        try {
            showAd();
        } catch (Throwable e) {
            showFailed(e.toString());
        }
    }

    protected abstract void showAd();

    public void onAdShown() {
        // Repeated shown callbacks in one show are ignored.
        if (state == SHOWN) return;
        state = SHOWN;
        // Full-screen types block over the front activity, which may be null; banners never block.
        if (type != AdType.Banner.getMask()) AdContentState.getState().block(findActivity());
        if (type == AdType.Interstitial.getMask())
            AdContentState.lastInterstitialTime().set(System.currentTimeMillis());
        // With waitForPayments the impression is held until onAdRevenuePaid or onAdClosed sends
        // it, unless revenue has already arrived.
        if (!waitForPayments || revenue >= 0.0) sendImpression();
    }

    public void onAdClicked() {
        if (callback != null) callback.onClicked();
    }

    public void onAdCompleted() {
        if (callback != null) callback.onComplete();
    }

    public void onAdClosed() {
        // Sends an impression still held for payment first, so the callback hears onShown before
        // onClosed.
        sendImpression();
        finishShow();
        if (callback != null) callback.onClosed();
    }

    public void showFailed(String message) {
        // A failed show sends no impression.
        finishShow();
        if (callback != null) callback.onShowFailed(message);
    }

    /**
     * @param revenue   USD of this impression.
     * @param precision 1 exact, 0 estimated.
     */
    public void onAdRevenuePaid(double revenue, int precision) {
        this.revenue = revenue;
        this.precision = precision;
        // Revenue arriving while the ad is on screen releases a held impression; revenue arriving
        // earlier is kept for onAdShown.
        if (state == SHOWN) sendImpression();
    }

    private void sendImpression() {
        // Without a callback nothing is sent and the flag stays clear.
        if (impressionSent || callback == null) return;
        impressionSent = true;
        // Unpaid impressions report the cpm divided by a thousand: a cpm of 2.5 gives 0.0025, with
        // precision 2.
        boolean paid = revenue >= 0.0;
        String net = getNetwork();
        // The AdType is picked at the index of the mask's lowest set bit: mask 4 gives index 2.
        callback.onShown(new AdImpression(AdType.values()[Integer.numberOfTrailingZeros(type)],
                net == null ? "" : net, paid ? revenue : cpm / 1000.0, paid ? precision : 2,
                getIdentifier(), getCreativeIdentifier()));
    }

    private void finishShow() {
        // Banners keep their state and leave the blocked flag alone; full-screen agents unblock
        // and return to IDLE, so they no longer count as cached.
        if (type != AdType.Banner.getMask()) {
            AdContentState.getState().setBlocked(false);
            state = IDLE;
        }
    }

    // ======== Lifecycle ========

    public void disposeAd() {
        state = IDLE;
    }

    /** Calls {@link #onDestroyMainThread(Object)} with a non-null target on the main thread. */
    public final void destroyMainThread(Object target) {
        // A null target is dropped without posting anything.
        if (target != null) CASHandler.main(() -> onDestroyMainThread(target));
    }

    protected void onDestroyMainThread(Object target) {
    }

    public final void log(String message, boolean debugOnly) {
        // Messages with debugOnly set need the registry's debug logging; the others always log.
        if (!debugOnly || MediationRegistry.getInstance().getDebugLogging())
            Log.d("CAS", "[" + getNetwork() + "] " + message);
    }

    public final void warning(String message) {
        Log.w("CAS", "[" + getNetwork() + "] " + message);
    }
}
