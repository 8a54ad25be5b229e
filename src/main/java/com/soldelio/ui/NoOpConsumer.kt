package com.soldelio.ui

import ie.g_2

/**
 * Accepts any value and ignores it.
 */
private object NoOpConsumer : g_2<Any> {
    override fun accept(it: Any) {
    }
}
