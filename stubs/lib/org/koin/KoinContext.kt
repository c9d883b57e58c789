// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin

import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.BeanRegistry
import org.koin.core.bean.ParameterMap
import org.koin.core.property.PropertyRegistry
import kotlin.reflect.KClass

/** The container: its definitions, its properties, and the singletons built so far. */
class KoinContext(val beanRegistry: BeanRegistry, val propertyResolver: PropertyRegistry) {

    private val singletons = HashMap<BeanDefinition<*>, Any>()

    /**
     * Builds (or, for a singleton already built, returns) the instance of the one definition
     * [definitions] finds for [clazz]. None or more than one is an error. A definition may resolve
     * others while it builds; the lock is reentrant, so that nests, and a singleton is built once.
     */
    @Synchronized
    fun resolveInstance(
            clazz: KClass<*>,
            parameters: () -> ParameterMap,
            definitions: () -> List<BeanDefinition<*>>
    ): Any {
        val found = definitions()
        val definition = when (found.size) {
            0 -> error("No definition found for ${clazz.java.name}")
            1 -> found[0]
            else -> error("Multiple definitions found for ${clazz.java.name}: $found")
        }
        if (!definition.isSingleton) {
            return definition.definition(parameters())
        }
        return singletons[definition] ?: definition.definition(parameters()).also { singletons[definition] = it }
    }
}
