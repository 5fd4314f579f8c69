/*
 * Builds Retrofit service proxies for two APIs with identical setup: an OkHttp client from
 * RetrofitProvider that carries a new ParamInterceptor, a ResponseConverterFactory over a new
 * Gson, and an RxJava2 call adapter. Nothing is cached, so each call creates a new Retrofit
 * instance, client and interceptor.
 */
package com.calvimex.cochat.network

import com.calvimex.appbase.network.retrofit.RetrofitProvider
import com.calvimex.cochat.network.converter.ResponseConverterFactory
import com.google.gson.Gson

import okhttp3.Interceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RequestService {

    @JvmStatic
    fun getStatefulService(host: String): StatefulService {
        // ParamInterceptor is the only interceptor handed in, so every request through this
        // service gets its headers and form encryption.
        val list =  mutableListOf<Interceptor>(ParamInterceptor())
        // Retrofit rejects a base URL whose path does not end in "/", so the host string must
        // follow that rule.
        return Retrofit.Builder()
            .baseUrl(host)
            .client(
                RetrofitProvider.getDefaultHttpClient(
                    false,
                    interceptors = list.toTypedArray()
                )
            )
            .addConverterFactory(
                ResponseConverterFactory(Gson())
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(
                StatefulService::class.java
            )
    }


    @JvmStatic
    fun getUserService(): UserService {
        val list =  mutableListOf<Interceptor>(ParamInterceptor())
        // The base URL comes from the "cochat.user.url" system property, and the built-in default
        // is used when that property is unset.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("cochat.user.url", "https://server.example/user/"))
            .client(
                RetrofitProvider.getDefaultHttpClient(
                    false,
                    interceptors = list.toTypedArray()
                )
            )
            .addConverterFactory(
                ResponseConverterFactory(Gson())
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(
                UserService::class.java
            )
    }


}
