// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.standalone

import org.koin.KoinContext

/** Holds the container that startKoin made last. */
object StandAloneContext {

    lateinit var koinContext: KoinContext
        internal set
}
