/*
 * Collects manager options through chained calls that each return the same builder. Each
 * initialize overload wraps an activity or application into an ActivityContextProvider and ends in
 * the ContextService overload, which registers lifecycle tracking, creates the manager, publishes
 * it as CAS.manager and starts it.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import android.app.Application
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.internal.services.ActivityContextProvider
import com.cleversolutions.internal.services.ActivityObserver
import com.cleversolutions.internal.services.MediationRegistry

internal class ManagerBuilderImpl : CAS.ManagerBuilder {
    var casId = ""
    var managerId = ""
    /**
     * All three ad types are enabled unless a with call changes the mask.
     */
    var adTypes = AdType.Banner.mask or AdType.Interstitial.mask or AdType.Rewarded.mask
    var listener: InitializationListener? = null
    var userID = ""
    var framework: Pair<String, String>? = null
    var testMode = false
    var consentFlow: ConsentFlow? = null
    /**
     * Insertion order is kept; setting a key again replaces its value in its first position.
     */
    val extras = LinkedHashMap<String, String>()

    override fun withCasId(casId: String) = apply { this.casId = casId }

    @Deprecated("Use a new, more intuitive function to select Ad Types.")
    override fun withEnabledAdTypes(adTypes: Int) = apply { this.adTypes = adTypes }

    override fun withAdTypes(vararg adTypes: AdType) = apply {
        // ORs the masks together, so repeats change nothing and no arguments give 0.
        this.adTypes = adTypes.fold(0) { mask, type -> mask or type.mask }
    }

    override fun withManagerId(managerId: String) = apply { this.managerId = managerId }

    override fun withCompletionListener(listener: InitializationListener) = apply { this.listener = listener }

    override fun withUserID(userID: String) = apply { this.userID = userID }

    override fun withFramework(name: String, version: String) = apply { framework = name to version }

    override fun withTestAdMode(test: Boolean) = apply { testMode = test }

    override fun withConsentFlow(flow: ConsentFlow) = apply { consentFlow = flow }

    override fun withMediationExtras(key: String, value: String) = apply { extras[key] = value }

    /**
     * Passes the activity's application along with the activity itself.
     */
    override fun initialize(activity: Activity) = initialize(ActivityContextProvider(activity.application, activity))

    override fun initialize(application: Application) = initialize(ActivityContextProvider(application, null))

    /**
     * One lifecycle tracker is kept registered on the application, with the context service among
     * its listeners when it observes activities.
     */
    override fun initialize(contextService: ContextService): MediationManager {
        // The safe cast gives null when there is no context or its application context is not an
        // Application.
        val app = contextService.contextOrNull?.applicationContext as? Application
        // A service that does not observe activities is passed as null.
        MediationRegistry.instance.track(app, contextService as? ActivityObserver)
        val manager = MediationManagerImpl(this, contextService)
        // CAS.manager is set before start runs, so it already points to this manager during start.
        CAS.manager = manager
        manager.start()
        return manager
    }
}
