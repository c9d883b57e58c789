/*
 * Supplies RxJava schedulers through an interface so that different implementations can be
 * substituted.
 */
package com.cylevel.francesmember.comman.rx

import io.reactivex.Scheduler

interface SchedulerProvider {
  fun ui(): Scheduler

  fun computation(): Scheduler

  fun io(): Scheduler
}
