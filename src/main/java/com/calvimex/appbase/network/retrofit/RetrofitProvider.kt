/*
 * Builds OkHttpClient instances that use one timeout for connecting, reading and writing, with
 * retries on connection failure turned off. The caller's interceptors are added in array order,
 * and a body-level logging interceptor can be added after them.
 */
package com.calvimex.appbase.network.retrofit

import android.support.v4.util.ArrayMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitProvider {
    private var cache = ArrayMap<String, Retrofit>()


    /**
     * @param logging  是否添加 log 拦截器
     * @param timeout 设置超时时间  默认60s
     * */
    fun getDefaultHttpClient(logging: Boolean, timeout: Long = 60, interceptors: Array<Interceptor>): OkHttpClient {

        val builder = OkHttpClient.Builder()

        // With retries off, a failed connection is reported to the caller instead of being tried
        // again without notice.
        builder.retryOnConnectionFailure(false)


        // The timeout is in seconds, so the default of 60 gives a 60-second limit for each of the
        // three phases.
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
        builder.readTimeout(timeout, TimeUnit.SECONDS)
        builder.writeTimeout(timeout, TimeUnit.SECONDS)

        if (interceptors.isNotEmpty()) {
            // These are added as application interceptors in the order of the array, so the first
            // element runs first on each request.
            for (interceptor in interceptors) {
                if (interceptor == null)
                    throw IllegalArgumentException("interceptor == null")
                builder.interceptors().add(interceptor)
            }
        }

        if (logging) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // Logging is added after the caller's interceptors, so it logs the request after they
            // have changed it; level BODY logs headers and full bodies.
            builder.addInterceptor(httpLoggingInterceptor)
        }

        return builder.build()
    }

}
