/*
 * A pair of values that can both be reassigned after construction.
 */
package com.soldelio.lib

class MutablePair<T, U>(var first: T, var second: U) {
    fun <T> MutablePair<T, T>.toList(): List<T> = arrayListOf(first, second)

    override fun toString(): String {
        return String.format("Pair{ first: %s, second: %s }", first.toString(), second.toString())
    }
}
