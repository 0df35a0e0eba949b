/*
 * Turns Pangle load failures into onAdFailedToLoad calls on an agent, translating SDK error codes
 * into the framework's codes and messages.
 */
package com.cleversolutions.adapters.pangle

import com.cleversolutions.ads.mediation.MediationAgent

fun reportLostInstance(agent: MediationAgent) {
	agent.onAdFailedToLoad("Loaded but instance is lost", 0)
}

fun reportError(agent: MediationAgent, code: Int, message: String) {
	// until excludes the upper bound, so 40035 and 110 fall to else. Unmatched codes keep the SDK
	// code appended to the message and report 0.
	when (code) {
		-16, 20001 -> agent.onAdFailedToLoad(message, 3)
		-11 -> agent.onAdFailedToLoad(message, 1001, 1f)
		-2, 601, 602 -> agent.onAdFailedToLoad("No connection", 2)
		10000 -> agent.onAdFailedToLoad("Not initialized", 0)
		in 40000 until 40035, in -10 until -2, in 101 until 110 ->
			agent.onAdFailedToLoad(message, 6)
		else -> agent.onAdFailedToLoad("$message Code: $code", 0)
	}
}
