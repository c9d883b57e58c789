// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.core.property

/** The properties given to startKoin, read by key. */
class PropertyRegistry(val properties: Map<String, Any>)
