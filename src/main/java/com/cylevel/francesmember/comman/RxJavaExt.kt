/*
 * Runs the subscription of a Single or Completable on the io scheduler and delivers its results on
 * the ui scheduler, both taken from the given SchedulerProvider.
 */
@file:JvmName("RxJavaExt")
package com.cylevel.francesmember.comman

import com.cylevel.francesmember.comman.rx.SchedulerProvider

import io.reactivex.Completable
import io.reactivex.Single

fun <T> Single<T>.with(schedulerProvider: SchedulerProvider) = observeOn(schedulerProvider.ui()).subscribeOn(schedulerProvider.io())

fun Completable.with(schedulerProvider: SchedulerProvider) = observeOn(schedulerProvider.ui()).subscribeOn(schedulerProvider.io())
