package com.soldelio.lib

import bus.MessageBus

object BusSingleton {
    private var instance: MessageBus? = null
    /**
     * Lazily created with no locking, so concurrent first calls may build separate buses.
     */
    fun getInstance(): MessageBus {
        return if (instance == null) {
            MessageBus().apply { instance = this }
        } else instance as MessageBus
    }
}
