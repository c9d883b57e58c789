/*
 * Declares Koin definitions: view models whose constructor arguments are resolved by type through
 * get(), plus singletons for the Rx scheduler provider and a Google Maps API context, gathered
 * into one module list.
 */
package com.cylevel.francesmember.di

import com.google.maps.GeoApiContext
import com.cylevel.francesmember.comman.rx.AppSchedulerProvider
import com.cylevel.francesmember.comman.rx.SchedulerProvider
import com.cylevel.francesmember.ui.editprofile.EditProfileViewModel
import com.cylevel.francesmember.ui.trackride.TrackRideViewModel
import org.koin.android.architecture.ext.viewModel
import org.koin.dsl.module.applicationContext

val viewModelModule = applicationContext {
    viewModel { TrackRideViewModel(get()) }
    viewModel {
        EditProfileViewModel(
            get(), get(),
            get()
        )
    }
}
val rxModule = applicationContext {
    // bean keeps one shared instance, registered under the SchedulerProvider interface so
    // consumers never name AppSchedulerProvider.
    bean<SchedulerProvider> { AppSchedulerProvider() }
    bean {
        // google-maps-services refuses, before sending, any key that does not start with "AIza".
        GeoApiContext.Builder().apiKey("AIzaYOUR_API_KEY").build()
    }
}
val appModules = listOf(viewModelModule, rxModule)
