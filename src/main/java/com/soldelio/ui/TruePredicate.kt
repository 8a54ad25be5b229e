package com.soldelio.ui

import ie.k_2

private object TruePredicate : k_2<Boolean> {
    /**
     * Passes the value through, so only true values pass.
     */
    override fun test(t: Boolean): Boolean {
        return t
    }
}
