/*
 * Implements SchedulerProvider by handing out RxJava's shared computation and I/O pools alongside
 * Android's main-thread scheduler, so observers switch threads through one interface.
 */
package com.cylevel.francesmember.comman.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's schedulers: ui is Android's main thread.
 */
class AppSchedulerProvider : SchedulerProvider {
  override fun ui(): Scheduler = AndroidSchedulers.mainThread()

  override fun computation(): Scheduler = Schedulers.computation()

  override fun io(): Scheduler = Schedulers.io()
}
