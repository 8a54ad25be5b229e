/*
 * Rx predicate that returns each Boolean as is, so a filter keeps only true values.
 */
package com.soldelio.ui

import io.reactivex.rxjava3.functions.Predicate

private object TruePredicate : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean {
        return t
    }
}
