/*
 * Holds the value weakly: getValue gives null once the referent is collected, and each set wraps
 * the value, null included, in a new WeakReference.
 */
package com.cleversolutions.internal

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * A property that holds its value weakly.
 */
internal class WeakReferenceDelegate<T>(private var reference: WeakReference<T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}
