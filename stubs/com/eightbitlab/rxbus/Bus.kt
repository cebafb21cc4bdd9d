/*
 * Stand-in for the RxBus library (com.eightbitlab.rxbus), which no registry serves: one event bus
 * over RxJava 1, whose subscriptions are kept per owner until Bus.unregister(owner).
 */
package com.eightbitlab.rxbus

import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject
import rx.subscriptions.CompositeSubscription

object Bus {
    val bus: SerializedSubject<Any, Any> = PublishSubject.create<Any>().toSerialized()
    private val owners = HashMap<Any, CompositeSubscription>()

    fun send(event: Any) = bus.onNext(event)

    inline fun <reified T> observe(): Observable<T> = bus.ofType(T::class.java)

    fun unregister(owner: Any) {
        synchronized(owners) { owners.remove(owner) }?.unsubscribe()
    }

    internal fun register(owner: Any, subscription: Subscription) {
        synchronized(owners) { owners.getOrPut(owner) { CompositeSubscription() } }.add(subscription)
    }
}

fun Subscription.registerInBus(owner: Any) = Bus.register(owner, this)
