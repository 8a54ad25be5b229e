/*
 * Application subclass adding nothing beyond MultiDexApplication's own behaviour.
 */
package com.soldelio.lib

import androidx.multidex.MultiDexApplication

class SoldelioAppDummy: MultiDexApplication() {
}
