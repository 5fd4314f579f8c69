/*
 * Callback that delivers two values, of types T and B, in one call.
 */
package com.calvimex.appbase.callback;

public interface CommonCallback2<T, B> {

    void onNext(T t, B b);
}
