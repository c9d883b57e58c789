// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.core.bean

import kotlin.reflect.KClass

/** Parameters handed to a definition when it builds its instance. */
typealias ParameterMap = Map<String, Any>

/** Builds the instance of a definition. */
typealias Definition<T> = (ParameterMap) -> T

/**
 * One declared definition: the type it is bound to, its name ("" when unnamed), and whether it is
 * a singleton (bean: built once, on first request) or a factory (viewModel: built on each request).
 */
class BeanDefinition<out T : Any>(
        val name: String,
        val clazz: KClass<out T>,
        val isSingleton: Boolean,
        val definition: Definition<T>
) {
    override fun toString() = "Bean[name='$name', class=${clazz.java.name}, singleton=$isSingleton]"
}
