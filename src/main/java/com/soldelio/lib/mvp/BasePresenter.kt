package com.soldelio.lib.mvp

import com.soldelio.ui.BaseFragmentHelper
import io.reactivex.rxjava3.disposables.a_2
import io.reactivex.rxjava3.disposables.c_2

/**
 * Owns every subscription the presenter adds, so one detach call releases them all.
 */
abstract class BasePresenter<V : BaseFragmentHelper.HelpedFragment> protected constructor(val view: V) {

    val disposables = a_2()

    protected fun addDisposable(d: c_2) {
        disposables.b(d)
    }

    /**
     * Subclasses overriding this should call super so the subscriptions are still disposed.
     */
    open fun detach() {
        disposables.d()
    }
}
