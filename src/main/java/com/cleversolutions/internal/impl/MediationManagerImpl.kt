/*
 * Loads a manager's mediation settings from its asset file, asks for consent if a consent flow
 * needs it, starts each listed network adapter, and then serves loads and shows for every ad type.
 * Settings become MediationInfo entries. Adapters that start build bidding units at once and
 * waterfall agents only after init, and both are stored in the Controller of their ad type. Each
 * Controller runs one load at a time: it collects bids, orders the best bid and the waterfall by
 * price, and tries candidates in turn until one fills. Loads asked for before initialization
 * finishes are remembered and replayed by finishInit, and public calls hop to the main thread
 * through onMain.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.PrivacySettings
import com.cleversolutions.ads.nativead.CASNativeView
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.content.AdContentState
import com.cleversolutions.internal.lastpagead.LastPageNativeAd
import com.cleversolutions.internal.services.ActivityObserver
import com.cleversolutions.internal.services.InterstitialPresenter
import com.cleversolutions.internal.services.MediationRegistry
import org.json.JSONObject

/**
 * Reads the mediation settings of its casId from the assets (cas/<casId>.json), starts the networks
 * and loads each ad type through an auction of the bidding units followed by the waterfall.
 */
internal class MediationManagerImpl(
    private val builder: ManagerBuilderImpl,
    private val contextService: ContextService
) : MediationManager {
    /**
     * An empty managerId falls back to the casId.
     */
    override val managerID = builder.managerId.ifEmpty { builder.casId }
    override val onAdLoadEvent = CASEvent<AdLoadCallback>()
    override var lastPageAdContent: LastPageAdContent? = null

    private var infos: List<MediationInfo> = emptyList()
    private var userIP: String? = null
    private var initialized = false
    /**
     * Extensions sent with each bid request: the framework name and version first, then the
     * builder extras, which overwrite those two keys if they reuse them.
     */
    private val appExt = LinkedHashMap<String, String>().apply {
        builder.framework?.let {
            put("framework", it.first)
            put("framework_version", it.second)
        }
        putAll(builder.extras)
    }
    /**
     * One Controller per AdType, indexed by ordinal, so controllers[AdType.Banner.ordinal] is the
     * banner controller.
     */
    private val controllers = AdType.values().map { Controller(it) }
    private val banner = controllers[AdType.Banner.ordinal]
    private var bannerListener: AdViewListener? = null
    /**
     * The pending banner refresh, kept so that a new schedule can cancel the old one.
     */
    private var refreshJob: CASJob? = null

    /**
     * Initialization stops when readSettings fails, because finishInit has then already reported
     * the error.
     */
    fun start() = onMain {
        if (readSettings()) askConsent { startNetworks() }
    }

    private fun readSettings(): Boolean {
        val json = try {
            // A missing or malformed settings file lands in the catch.
            contextService.context.assets.open("cas/${builder.casId}.json").bufferedReader().use {
                JSONObject(it.readText())
            }
        } catch (e: Exception) {
            finishInit("Mediation settings of ${builder.casId} not found: $e")
            return false
        }
        // An empty or absent ip becomes null.
        userIP = json.optString("ip").ifEmpty { null }
        val list = ArrayList<MediationInfo>()
        val networks = json.optJSONArray("networks")
        for (i in 0 until (networks?.length() ?: 0)) {
            val entry = networks!!.getJSONObject(i)
            // One network entry can yield up to three infos, one per banner, inter and reward key
            // it has, and only for types enabled in builder.adTypes. For example, an entry with
            // banner and reward keys, with adTypes covering only rewarded, adds one info.
            for ((type, key) in TYPE_KEYS) {
                if (entry.has(key) && builder.adTypes and type.mask != 0)
                    list.add(MediationInfo(entry.getString("net"), type.mask, entry.getString(key), entry))
            }
        }
        infos = list
        return true
    }

    private fun askConsent(next: () -> Unit) {
        val flow = builder.consentFlow
        // Proceeds at once when there is no flow, when the flow is disabled, or when userConsent
        // is already non-zero.
        if (flow == null || !flow.isEnabled || CAS.settings.userConsent != 0) return next()
        val activity = contextService.activityOrNull
        // Without an activity, the whole check is queued on the registry and runs again later, so
        // the consent question is not skipped.
        if (activity == null) MediationRegistry.instance.postPending { askConsent(next) }
        else flow.show(activity, CAS.settings, next)
    }

    private fun startNetworks() {
        // Only infos without a mediation value start their own adapter, grouped so that each
        // network initializes once with all its placements.
        val own = infos.filter { it.mediation.isEmpty() }.groupBy { it.net }
        val failures = ArrayList<String>()
        // Counts networks still to report; finishInit runs when the count reaches zero, whether
        // that comes from unsupported networks or from init callbacks.
        var waiting = own.size
        // With no own networks the loop below does nothing, so init finishes here.
        if (waiting == 0) finishInit(null)
        for ((net, list) in own) {
            val adapter = MediationRegistry.instance.getAdapter(net)
            if (adapter == null) {
                failures.add("$net: not supported")
                if (--waiting == 0) finishInit(failures.joinToString())
                continue
            }
            // The adapter takes its app id from the first placement of that network.
            adapter.appID = list.first().appId
            adapter.settings = CAS.settings
            adapter.userID = builder.userID
            adapter.contextService = contextService
            adapter.privacySettings = PrivacySettings(CAS.settings)
            adapter.mediationExtras = builder.extras
            // Bidding units are created before initialize, while waterfall agents are created only
            // inside the callback, once the adapter reaches status 2, the value isStarted also
            // checks.
            list.filter { it.isBidding }.forEach { createUnit(adapter, it) }
            adapter.initialize {
                if (it.status == 2) list.filter { info -> !info.isBidding }.forEach { info -> createAgent(it, info) }
                else failures.add("$net: ${it.initError}")
                // Failures of all networks are joined into one error; init still finishes, and
                // deferred loads still run for the networks that started.
                if (--waiting == 0) finishInit(if (failures.isEmpty()) null else failures.joinToString())
            }
        }
        // Infos carrying a mediation value are offered to every bidding unit of their type through
        // tryConnectingMediation.
        for (info in infos) {
            if (info.mediation.isNotEmpty())
                controller(info.type).units.forEach { it.tryConnectingMediation(info.mediation, info) }
        }
    }

    private fun finishInit(error: String?) {
        // Set before the listener call and the replay, so Controller.load no longer defers.
        initialized = true
        if (error != null) Log.w("CAS", "Initialization: $error")
        builder.listener?.onCASInitialized(InitialConfiguration(error, this))
        // Replays loads that arrived before initialization finished.
        controllers.forEach { if (it.loadRequested) it.load() }
    }

    /**
     * The index is the number of trailing zero bits of the type mask; a mask of 4 gives
     * controllers[2].
     */
    private fun controller(type: Int) = controllers[Integer.numberOfTrailingZeros(type)]

    private fun createUnit(adapter: MediationAdapter, info: MediationInfo) {
        val controller = controller(info.type)
        // Only banner units get the controller size; a null from initBidding means no unit is
        // added.
        val unit = adapter.initBidding(info.type, info, if (info.type == AdType.Banner.mask) controller.size else null) ?: return
        unit.contextService = contextService
        unit.demo = builder.testMode
        // Every unit sees the full list of infos, not only those of its own network.
        unit.networks = infos
        controller.units.add(unit)
    }

    private fun createAgent(adapter: MediationAdapter, info: MediationInfo) {
        val controller = controller(info.type)
        val agent = when (info.type) {
            AdType.Banner.mask -> adapter.initBanner(info, controller.size)
            AdType.Interstitial.mask -> adapter.initInterstitial(info)
            else -> adapter.initRewarded(info)
        } ?: return
        agent.setup(contextService, info, info.type, builder.testMode, controller)
        controller.agents.add(agent)
        // The waterfall stays sorted from the highest cpm down.
        controller.agents.sortByDescending { it.cpm }
    }

    /**
     * An adapter the registry cannot create counts as not started.
     */
    private fun isStarted(net: String) = MediationRegistry.instance.getAdapter(net)?.status == 2

    override fun loadInterstitial() = onMain { controllers[AdType.Interstitial.ordinal].load() }

    override fun loadRewardedAd() = onMain { controllers[AdType.Rewarded.ordinal].load() }

    override fun isInterstitialReady() = controllers[AdType.Interstitial.ordinal].isReady()

    override fun isRewardedAdReady() = controllers[AdType.Rewarded.ordinal].isReady()

    override fun showInterstitial(activity: Activity, callback: AdCallback) = show(AdType.Interstitial, activity, callback)

    override fun showRewardedAd(activity: Activity, callback: AdCallback) = show(AdType.Rewarded, activity, callback)

    /**
     * Checks run in order: a cached ad, no other ad on screen, then network access unless the
     * agent can show offline. Each failure goes to onShowFailed and leaves the ready ad in place.
     */
    private fun show(type: AdType, activity: Activity, callback: AdCallback) = onMain {
        val controller = controllers[type.ordinal]
        val agent = controller.ready
        when {
            agent == null || !agent.isAdCached() -> callback.onShowFailed("Ad not ready")
            AdContentState.state.isBlocked -> callback.onShowFailed("Another ad is on screen")
            !agent.isShowWithoutNetwork && !isNetworkConnected() -> callback.onShowFailed("No internet connection")
            else -> {
                // Clearing ready first makes isReady false as soon as the show starts, and a
                // second show call then fails with "Ad not ready".
                controller.ready = null
                (contextService as? ActivityObserver)?.onActivityChanged(activity)
                agent.show(callback)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun isNetworkConnected(): Boolean {
        val manager = contextService.context.getSystemService(ConnectivityManager::class.java)
        // A null manager or a null active network both count as offline.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * The listener is replaced on every call, and earlier listeners get no further events.
     */
    override fun loadBanner(size: AdSize, listener: AdViewListener) = onMain {
        bannerListener = listener
        // Bidding units were built with the old size, so each is rebuilt through its adapter with
        // the new size; waterfall agents get the size in Controller.request instead.
        if (size != banner.size) {
            banner.size = size
            val units = banner.units.toList()
            banner.units.clear()
            // A unit whose adapter is not found, or whose initBidding returns null, is dropped.
            units.forEach { unit -> MediationRegistry.instance.getAdapter(unit.data.net)?.let { createUnit(it, unit.data) } }
        }
        banner.load()
    }

    private fun onBannerLoaded(agent: MediationBannerAgent) {
        // Without a listener, the loaded banner is neither shown nor refreshed.
        val listener = bannerListener ?: return
        val view = agent.view
        // An agent that reports loaded without a view is handled as a failure.
        if (view == null) {
            onBannerFailed("Ad lost view")
            return
        }
        listener.onAdViewLoaded(view)
        agent.show(listener)
        // Each shown banner starts the next refresh countdown.
        scheduleRefresh()
    }

    /**
     * The last-page ad stands in while no banner was loaded.
     */
    private fun onBannerFailed(error: String) {
        val listener = bannerListener ?: return
        val content = lastPageAdContent
        // The last-page ad replaces the failure only when content is set and no banner is ready;
        // otherwise the listener gets the error.
        if (content != null && banner.ready == null) {
            val view = CASNativeView(contextService.context)
            view.renderAd(LastPageNativeAd(content), banner.size)
            listener.onAdViewLoaded(view)
        } else {
            listener.onAdViewFailed(error)
        }
        // Failures also schedule a refresh, so loading retries every interval.
        scheduleRefresh()
    }

    private fun scheduleRefresh() {
        refreshJob?.cancel()
        // After REFRESH_INTERVAL (30 s) the banner reloads. If the ready agent has
        // refreshTimerPause set, the wait restarts for another 30 s instead, so a paused banner
        // skips whole intervals.
        refreshJob = CASHandler.main(REFRESH_INTERVAL) {
            if ((banner.ready as? MediationBannerAgent)?.refreshTimerPause == true) scheduleRefresh()
            else banner.load()
        }
    }

    override fun enableAppReturnAds(callback: AdCallback) {
        // The registry holds only one presenter, so enabling here replaces one set by any other
        // manager.
        MediationRegistry.instance.presenter = InterstitialPresenter(this, callback)
    }

    override fun disableAppReturnAds() {
        val registry = MediationRegistry.instance
        // Clears the presenter only when it belongs to this manager.
        if (registry.presenter?.manager === this) registry.presenter = null
    }

    override fun skipNextAppReturnAds() {
        MediationRegistry.instance.presenter?.requestSkip()
    }

    private fun onMain(action: () -> Unit) {
        // Runs inline on the main thread and otherwise posts to it, so callers on the main thread
        // see the effects before the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else CASHandler.main(action)
    }

    /**
     * Loads one ad type: every bidding unit bids, the highest bid wins, then the winner and the
     * waterfall agents are tried from the highest price down until one loads.
     */
    private inner class Controller(val type: AdType) : MediationAgent.Listener {
        /**
         * Bidding units of this type, asked for a bid on each load.
         */
        val units = ArrayList<BiddingUnit>()
        /**
         * Waterfall agents, kept sorted by cpm.
         */
        val agents = ArrayList<MediationAgent>()
        /**
         * Used only for banners; passed to units and banner agents before each request.
         */
        var size: AdSize = AdSize.BANNER
        /**
         * The last agent that loaded; it is replaced and disposed on the next successful load and
         * cleared by show.
         */
        var ready: MediationAgent? = null
        /**
         * Set when load is called before initialization; finishInit reads it to replay the load.
         */
        var loadRequested = false
        /**
         * Blocks a second load while one is running; reset on success or on final failure.
         */
        private var loading = false
        /**
         * Bid answers still awaited; the auction runs when this reaches zero.
         */
        private var waitingBids = 0
        /**
         * The agent whose callbacks are accepted; callbacks from any other agent are ignored.
         */
        private var loadingAgent: MediationAgent? = null
        /**
         * The last agent error, reported instead of "No Fill" when the queue runs out.
         */
        private var lastError: String? = null
        /**
         * Candidates still to try, highest price first; holds both BiddingUnit and MediationAgent
         * entries.
         */
        private val queue = ArrayList<Any>()

        fun isReady() = ready?.isAdCached() == true

        fun load() {
            if (!initialized) {
                loadRequested = true
                return
            }
            if (loading) return
            loading = true
            loadRequested = false
            lastError = null
            // Only units whose network adapter has started will bid; with none, the auction runs
            // on the waterfall alone.
            val bidders = units.filter { isStarted(it.data.net) }
            // The count is set before any bid is sent, so an answer arriving synchronously from
            // bid cannot reach zero early.
            waitingBids = bidders.size
            if (bidders.isEmpty()) return runAuction()
            val request = BidRequest(type.mask, contextService.context, userIP, builder.testMode, appExt)
            for (unit in bidders) {
                unit.size = size
                // Each unit gets a fresh listener per load that detaches itself after its first
                // answer, so a later answer does not decrement the count again.
                unit.auctionListener = object : BiddingResponseListener {
                    override fun onBidResponse(response: JSONObject) = answered()

                    override fun onBidRequestFailed(error: BiddingError) {
                        Log.d("CAS", "${unit.data.net} $type bid failed: $error")
                        answered()
                    }

                    private fun answered() {
                        unit.auctionListener = null
                        if (--waitingBids == 0) runAuction()
                    }
                }
                try {
                    unit.bid(request)
                } catch (e: Throwable) {
                    // A throw from bid is handed to the unit as a bid failure instead of escaping
                    // the loop and skipping the remaining units.
                    unit.onBidRequestFailed(e.toString())
                }
            }
        }

        private fun runAuction() {
            // Only bids whose ad is cached count, best price first, and only these receive
            // notices.
            val bids = units.filter { it.bid != null && it.isAdCached() }.sortedByDescending { it.bid!!.price }
            val winner = bids.firstOrNull()
            // The winner joins the waterfall at its bid price. For example, a 5.0 bid with agents
            // at 3.0 and 1.0 gives the order: bid, 3.0, 1.0.
            val candidates = agents.filter { isStarted(it.network) }.map { it to it.cpm } +
                    listOfNotNull(winner?.let { it to it.bid!!.price })
            queue.clear()
            candidates.sortedByDescending { it.second }.mapTo(queue) { it.first }
            if (winner == null) return tryNext()
            val price = winner.bid!!.price
            // Second price: the highest candidate price below the winner's, or the winner's own
            // price if none is lower; in the example above it is 3.0.
            val nextPrice = candidates.map { it.second }.filter { it < price }.maxOrNull() ?: price
            // Every other cached bid gets a loss notice naming the winner, its price and code 102.
            bids.drop(1).forEach { it.sendLossNotice(AuctionNotice(winner.demandSource, price, 102)) }
            // Loading waits for the answer to the win notice; if that fails, the winner leaves the
            // queue and the next candidate is tried.
            winner.sendWinNotice(nextPrice, object : BiddingResponseListener {
                override fun onBidResponse(response: JSONObject) = tryNext()

                override fun onBidRequestFailed(error: BiddingError) {
                    queue.remove(winner)
                    tryNext()
                }
            })
        }

        private fun tryNext() {
            val next = queue.removeFirstOrNull()
            when (next) {
                null -> onLoadFailed()
                is BiddingUnit -> {
                    // A unit whose agent already holds a cached ad is reported loaded at once,
                    // without a new request.
                    val current = next.agent
                    if (current != null && current.isAdCached()) {
                        loadingAgent = current
                        current.setListener(this)
                        return onAgentLoaded(current)
                    }
                    // A unit that cannot build an agent is skipped.
                    val agent = try {
                        next.initAgent()
                    } catch (e: Throwable) {
                        return tryNext()
                    }
                    // A newly built agent is bound to the unit's bid before it requests.
                    if (agent !== current) next.initAgentOnBidRequest(agent)
                    request(agent)
                }
                is MediationAgent -> request(next)
            }
        }

        private fun request(agent: MediationAgent) {
            // Banner agents get the current size before every request, so size changes reach them.
            if (agent is MediationBannerAgent) agent.setSize(size)
            // loadingAgent is set before beginRequest so that a callback fired during the request
            // is accepted.
            loadingAgent = agent
            agent.setListener(this)
            agent.beginRequest()
        }

        override fun onAgentLoaded(agent: MediationAgent) {
            // Callbacks from agents other than the one loading are stale and ignored.
            if (agent !== loadingAgent) return
            loadingAgent = null
            loading = false
            val old = ready
            ready = agent
            // The previous ready ad is disposed unless the same agent loaded again.
            if (old != null && old !== agent) old.disposeAd()
            // Banners go to the banner listener before the load listeners are told.
            if (agent is MediationBannerAgent) onBannerLoaded(agent)
            onAdLoadEvent.forEach { it.onAdLoaded(type) }
        }

        override fun onAgentFailed(agent: MediationAgent, error: String?) {
            if (agent !== loadingAgent) return
            loadingAgent = null
            lastError = error
            // A failed agent moves the load on to the next candidate; the load ends only when the
            // queue is empty.
            tryNext()
        }

        private fun onLoadFailed() {
            loading = false
            // With no agent error, for example when no candidate existed, the error is "No Fill".
            val error = lastError ?: "No Fill"
            // Banner failures also go to the banner listener, which may show the last-page ad.
            if (type == AdType.Banner) onBannerFailed(error)
            onAdLoadEvent.forEach { it.onAdFailedToLoad(type, error) }
        }
    }

    private companion object {
        /**
         * Banner refresh delay, in milliseconds.
         */
        const val REFRESH_INTERVAL = 30_000L
        /**
         * The settings key holding each ad type's placement id, read per network entry.
         */
        val TYPE_KEYS = listOf(AdType.Banner to "banner", AdType.Interstitial to "inter", AdType.Rewarded to "reward")
    }
}
