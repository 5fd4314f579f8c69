/*
 * No-op RxJava Observer that stores the Disposable from onSubscribe so the subscription can be
 * disposed later; subclasses override the callbacks they need.
 */
package com.calvimex.appbase.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaseSubscriber<T> implements Observer<T> {

    public Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(T o) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
