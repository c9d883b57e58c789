// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.dsl.context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.Definition

/**
 * The receiver of applicationContext { }: declares definitions into a container, and gives the
 * definitions get() to resolve other definitions of that container by type.
 */
class Context(@PublishedApi internal val koinContext: KoinContext) {

    /** Declares a singleton bound to [T], built on its first request. */
    inline fun <reified T : Any> bean(name: String = "", noinline definition: Definition<T>) {
        provide(BeanDefinition(name, T::class, true, definition))
    }

    fun provide(definition: BeanDefinition<*>) {
        koinContext.beanRegistry.declare(definition)
    }

    /** The instance of the definition bound to [T] (and named [name], when not blank). */
    inline fun <reified T : Any> get(name: String = ""): T {
        val registry = koinContext.beanRegistry
        return koinContext.resolveInstance(
                clazz = T::class,
                parameters = { emptyMap() },
                definitions = {
                    if (name.isBlank()) registry.searchAll(T::class) else registry.searchByName(name, T::class)
                }
        ) as T
    }
}
