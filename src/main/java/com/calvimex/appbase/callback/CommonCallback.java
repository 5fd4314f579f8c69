/*
 * Callback that hands one value of type T to its receiver.
 */
package com.calvimex.appbase.callback;

public interface CommonCallback<T> {

    void onNext(T t);
}
