/*
 * Unwraps a ServerResponse into an Observable that emits only its data value.
 */
package com.calvimex.cochat.network

import io.reactivex.Observable
import io.reactivex.functions.Function

class SimpleFlatMapConverter<T> : Function<ServerResponse<T>, Observable<T>> {
    override fun apply(data: ServerResponse<T>): Observable<T> =
        Observable.just(data.data)
}
