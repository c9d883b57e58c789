/*
 * Lets Java code reach Koin lookups that are otherwise Kotlin extensions. get resolves from the
 * global standalone context by type, or by type and name; inject and property wrap get and
 * getProperty in lazy delegates, so the lookup waits until first access.
 */
package com.cylevel.francesmember.comman

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel
import org.koin.KoinContext
import org.koin.android.architecture.ext.getViewModelByClass
import org.koin.standalone.StandAloneContext

object KoinJavaUtils {

    @JvmOverloads
    @JvmStatic
    fun <T : Any> inject(
            clazz: Class<T>,
            name: String = ""
    ) =
            lazy { get(clazz, name) }

    @JvmOverloads
    @JvmStatic
    fun <T : Any> get(clazz: Class<T>, name: String = ""): T {
        val kClazz = clazz.kotlin
        val instance = StandAloneContext.koinContext as KoinContext
        // A blank name, the default, matches definitions by type alone; any other name also
        // filters by that name.
        val definition = if (name.isBlank()) {
            instance.beanRegistry.searchAll(kClazz)
        } else {
            instance.beanRegistry.searchByName(name, kClazz)
        }
        // Resolution passes an empty parameter map, so definitions that need injection parameters
        // receive none.
        return instance.resolveInstance(clazz = kClazz, parameters = { emptyMap<String, Any>() }, definitions = { definition }) as T
    }


    @JvmOverloads
    @JvmStatic
    fun <T : ViewModel> getViewModel(
            lifecycleOwner: LifecycleOwner,
            clazz: Class<T>,
            fromActivity: Boolean = false,
            key: String? = null,
            name: String? = null
    ) =
            lifecycleOwner.getViewModelByClass(
                    fromActivity,
                    clazz.kotlin,
                    key,
                    name
            )


    @JvmOverloads
    @JvmStatic
    fun <T> property(key: String, defaultValue: T? = null) =
            lazy { getProperty(key, defaultValue) }

    @JvmOverloads
    @JvmStatic
    fun <T> getProperty(key: String, defaultValue: T? = null): T? {
        val instance = StandAloneContext.koinContext as KoinContext
        val value = instance.propertyResolver.properties[key]
        // A missing key or a stored null yields defaultValue; otherwise the stored value is cast
        // to T.
        return if (value == null) defaultValue else value as T?
    }
}
