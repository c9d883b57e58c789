package com.cylevel.francesmember.di

import com.cylevel.francesmember.comman.Utility
import com.cylevel.francesmember.serviceAPI.GooglePlaceApi
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass
import org.koin.dsl.module.applicationContext
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The remote API clients. The RxJava 2 call adapter serves the Single/Observable endpoints; calls
 * run on whatever scheduler the caller subscribes on.
 */
val remoteDatasourceModule = applicationContext {
    bean<ServiceAPIClass> { createRetrofit(ApiProperties.SERVER_URL).create(ServiceAPIClass::class.java) }
    bean<GooglePlaceApi> { createRetrofit(ApiProperties.GOOGLE_API_BASE_URL).create(GooglePlaceApi::class.java) }
}

private fun createRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(Utility.getOkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
