/*
 * Pairs two MutableLiveData, one for results and one for errors. Each is observed with the owner's
 * lifecycle and forwarded to the callback's onSuccess or onFail.
 */
package com.calvimex.appbase.network;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

public class LiveDataListener<T> {
    public MutableLiveData<T> data;
    public MutableLiveData<ErrorMsg> errorData;
    public LiveDataListener(LifecycleOwner owner, LiveDataListenerCallback<? super T> callback) {
        super();
        data = new MutableLiveData<>();
        // LiveData delivers to these observers on the main thread, only while the owner is at
        // least started, and removes them when it is destroyed.
        data.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                callback.onSuccess(t);
            }
        });

        //通知抛出异常
        errorData = new MutableLiveData<>();
        errorData.observe(owner, new Observer<ErrorMsg>() {
            @Override
            public void onChanged(ErrorMsg errorMsg) {
                callback.onFail(errorMsg);
            }
        });
    }

}
