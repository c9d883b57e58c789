/*
 * Ties RxJava subscriptions to the ViewModel's life: launch collects each returned Disposable, and
 * onCleared releases them together.
 */
package com.cylevel.francesmember.comman

import android.arch.lifecycle.ViewModel
import android.support.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseViewModel : ViewModel() {

    val disposables = CompositeDisposable()

    inline fun launch(crossinline job: () -> Disposable) {
        disposables.add(job())
    }

    @CallSuper
    override fun onCleared() {
        super.onCleared()
        // clear disposes every held Disposable but leaves the container reusable.
        disposables.clear()
    }
}
