/*
 * Receives either a successful value or an ErrorMsg from LiveDataListener.
 */
package com.calvimex.appbase.network;

public interface LiveDataListenerCallback<T> {
    void onSuccess(T data);
    void onFail(ErrorMsg errMsg);
}
