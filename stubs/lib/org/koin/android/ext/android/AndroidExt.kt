// A stand-in for Koin 0.9's API as this app calls it (Koin 0.9 is not served by the registries here).
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.BeanRegistry
import org.koin.core.property.PropertyRegistry
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

/**
 * Makes a new container from [modules] and makes it the current one (StandAloneContext). Besides
 * the modules' definitions it provides [application] as Application and [androidContext] as Context.
 */
fun ComponentCallbacks.startKoin(
        application: Application,
        androidContext: Context,
        modules: List<Module>
): KoinContext {
    val koinContext = KoinContext(BeanRegistry(), PropertyRegistry(HashMap()))
    koinContext.beanRegistry.declare(BeanDefinition("", Application::class, true) { application })
    koinContext.beanRegistry.declare(BeanDefinition("", Context::class, true) { androidContext })
    modules.forEach { it.loadInto(koinContext) }
    StandAloneContext.koinContext = koinContext
    return koinContext
}
