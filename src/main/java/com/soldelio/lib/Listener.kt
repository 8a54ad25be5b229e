/*
 * Generic single-method callback that receives one value of type T.
 */
package com.soldelio.lib

interface Listener<T> {
    fun on(buffer: T)
}
