/*
 * Filter that passes only true values and drops every false one.
 */
package com.soldelio.ui

import io.reactivex.rxjava3.functions.Predicate

internal object ResumeStatusPredicate : Predicate<Boolean> {
    override fun test(it: Boolean) = it
}
