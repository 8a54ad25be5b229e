/*
 * Backs a nullable property with a WeakReference: weakReference(x) builds the delegate, each write
 * wraps the value in a new reference, and a read may give null even right after a write once
 * nothing else holds the object.
 */
package com.soldelio.lib

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that holds its value weakly: reading gives null once the value has been
 * garbage collected, and assigning replaces the reference.
 */
class WeakReferenceDelegate<T>(value: T? = null) : ReadWriteProperty<Any?, T?> {
    private var reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}

fun <T> weakReference(value: T? = null) = WeakReferenceDelegate(value)
