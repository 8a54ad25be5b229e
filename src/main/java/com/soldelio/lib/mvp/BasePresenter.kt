/*
 * Holds a presenter's view and its Rx subscriptions so detach can dispose them together.
 */
package com.soldelio.lib.mvp

import com.soldelio.ui.BaseFragmentHelper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

abstract class BasePresenter<V : BaseFragmentHelper.HelpedFragment> protected constructor(val view: V) {

    val disposables = CompositeDisposable()

    protected fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    open fun detach() {
        // Uses clear rather than dispose, so disposables added after detach still work.
        disposables.clear()
    }
}
