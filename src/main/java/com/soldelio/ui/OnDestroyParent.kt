/*
 * Declares a one-method callback interface; implementers supply onDestroyParent, which takes no
 * arguments and returns nothing.
 */
package com.soldelio.ui

interface OnDestroyParent {
    fun onDestroyParent()
}
