// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.dsl.module

import org.koin.KoinContext
import org.koin.dsl.context.Context

/** A set of definitions; they are declared when startKoin loads the module into a container. */
class Module(private val declarations: Context.() -> Unit) {

    internal fun loadInto(koinContext: KoinContext) {
        Context(koinContext).declarations()
    }
}

fun applicationContext(init: Context.() -> Unit): Module = Module(init)
