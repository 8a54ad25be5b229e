/*
 * Maps an exploration mode to its announcing strategy by double dispatch. getAnnouncingStrategyFor
 * hands a fresh visitor to the mode's accept, the mode calls back the matching visit method, and
 * that method stores a newly built strategy in the visitor. Stationary modes share the strategy of
 * their moving counterpart, so the five visit methods produce three strategy types.
 */
package com.soldelio.lib.exploration.announce

import android.content.Context

import com.soldelio.lib.exploration.announce.strategy.AnnouncingStrategy
import com.soldelio.lib.exploration.announce.strategy.HighSpeedAnnouncingStrategy
import com.soldelio.lib.exploration.announce.strategy.LowSpeedAnnouncingStrategy
import com.soldelio.lib.exploration.announce.strategy.StaticAnnouncingStrategy
import com.soldelio.lib.exploration.mode.ExplorationMode
import com.soldelio.lib.exploration.mode.ExplorationModeVisitor

class AnnouncingStrategyFactory {
    /**
     * This relies on accept calling exactly one visit method before it returns; if none is called,
     * reading the lateinit field throws UninitializedPropertyAccessException.
     */
    fun getAnnouncingStrategyFor(explorationMode: ExplorationMode, context: Context) : AnnouncingStrategy{
        val myExplorationModeVisitor = MyExplorationModeVisitor(context)
        explorationMode.accept(myExplorationModeVisitor)
        return myExplorationModeVisitor.cachedAnnouncingStrategy
    }

    /**
     * Each build method returns a new strategy bound to the given context, so no instance is
     * reused across lookups.
     */
    fun buildHighSpeedAnnouncingStrategy(context: Context) : AnnouncingStrategy{
        return HighSpeedAnnouncingStrategy(context)
    }

    fun buildLowSpeedAnnouncingStrategy(context: Context) : AnnouncingStrategy{
        return LowSpeedAnnouncingStrategy(context)
    }

    fun buildStaticSpeedAnnouncingStrategy(context: Context) : AnnouncingStrategy{
        return StaticAnnouncingStrategy(context)
    }

    /**
     * The visitor is an inner class so it can reach the factory's build methods, and one is
     * created per lookup.
     */
    inner class MyExplorationModeVisitor(var context: Context) : ExplorationModeVisitor{
        lateinit var cachedAnnouncingStrategy : AnnouncingStrategy

        override fun visitHighSpeed(explorationMode: ExplorationMode) {
            cachedAnnouncingStrategy = this@AnnouncingStrategyFactory.buildHighSpeedAnnouncingStrategy(context)
        }

        /**
         * Stationary at high speed still gets the high-speed strategy.
         */
        override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {
            cachedAnnouncingStrategy = this@AnnouncingStrategyFactory.buildHighSpeedAnnouncingStrategy(context)
        }

        override fun visitLowSpeed(explorationMode: ExplorationMode) {
            cachedAnnouncingStrategy = this@AnnouncingStrategyFactory.buildLowSpeedAnnouncingStrategy(context)
        }

        /**
         * Stationary at low speed still gets the low-speed strategy.
         */
        override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {
            cachedAnnouncingStrategy = this@AnnouncingStrategyFactory.buildLowSpeedAnnouncingStrategy(context)
        }

        override fun visitStatic(explorationMode: ExplorationMode) {
            cachedAnnouncingStrategy = this@AnnouncingStrategyFactory.buildStaticSpeedAnnouncingStrategy(context)

        }

    }
}
