/*
 * On each Unit invocation, emits the same held message point instance as present, so any changes
 * made to it since then show through.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.subjects.Subject

internal class PublishMessagePoint(
    private val messagePointSubject: Subject<Optional<MessagePoint>>,
    private val messagePoint: MessagePoint
) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        messagePointSubject.onNext(Optional.of(messagePoint))
    }
}
