/*
 * RxJava predicate that passes exactly the true values and drops false ones.
 */
package com.soldelio.ui

import io.reactivex.rxjava3.functions.Predicate

object BooleanIdentityPredicate: Predicate<Boolean> {
    override fun test(it: Boolean): Boolean {
        return it
    }
}
