// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.android.architecture.ext

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.Definition
import org.koin.dsl.context.Context
import org.koin.standalone.StandAloneContext
import kotlin.reflect.KClass

/** Declares a ViewModel bound to [T]: a new instance each time a ViewModelProvider asks for one. */
inline fun <reified T : ViewModel> Context.viewModel(name: String = "", noinline definition: Definition<T>) {
    provide(BeanDefinition(name, T::class, false, definition))
}

/**
 * The ViewModel of [clazz] from this activity's or fragment's ViewModelStore (the fragment's
 * activity's store when [fromActivity]), under [key] when given. A missing one is built by the
 * current container from the definition bound to [clazz] (and named [name], when not blank).
 */
fun <T : ViewModel> LifecycleOwner.getViewModelByClass(
        fromActivity: Boolean,
        clazz: KClass<T>,
        key: String? = null,
        name: String? = null
): T {
    val factory = KoinFactory(name)
    val provider = when {
        this is Fragment && fromActivity -> ViewModelProviders.of(requireActivity(), factory)
        this is Fragment -> ViewModelProviders.of(this, factory)
        this is FragmentActivity -> ViewModelProviders.of(this, factory)
        else -> error("Can't get a ViewModel for $this: it is neither a FragmentActivity nor a Fragment")
    }
    return if (key != null) provider.get(key, clazz.java) else provider.get(clazz.java)
}

private class KoinFactory(private val name: String?) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val koinContext = StandAloneContext.koinContext
        val kClass = modelClass.kotlin
        val definitions = if (name.isNullOrBlank()) {
            koinContext.beanRegistry.searchAll(kClass)
        } else {
            koinContext.beanRegistry.searchByName(name, kClass)
        }
        @Suppress("UNCHECKED_CAST")
        return koinContext.resolveInstance(kClass, { emptyMap() }, { definitions }) as T
    }
}
