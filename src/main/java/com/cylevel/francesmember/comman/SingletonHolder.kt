/*
 * Lazily builds one shared instance from the argument of the first getInstance call, using
 * double-checked locking, so arguments given to later calls are ignored.
 */
package com.cylevel.francesmember.comman

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A) = instance
            ?: synchronized(this) {
                instance ?: creator!!(arg).also {
                    instance = it
                    // Dropping the creator releases anything it captured once the instance exists.
                    creator = null
                }
            }
}
