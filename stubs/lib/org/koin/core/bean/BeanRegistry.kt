// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.core.bean

import kotlin.reflect.KClass

/** Holds the declared definitions and finds them by their bound type (and name). */
class BeanRegistry {

    private val definitions = ArrayList<BeanDefinition<*>>()

    fun declare(definition: BeanDefinition<*>) {
        definitions += definition
    }

    /** Every definition bound to [clazz], whatever its name. */
    fun searchAll(clazz: KClass<*>): List<BeanDefinition<*>> =
            definitions.filter { it.clazz == clazz }

    /** The definitions bound to [clazz] under [name]. */
    fun searchByName(name: String, clazz: KClass<*>): List<BeanDefinition<*>> =
            definitions.filter { it.name == name && it.clazz == clazz }
}
