package com.android.tools.r8;

import com.calvimex.appbase.network.BaseViewModel;
import com.calvimex.appbase.network.LiveDataListener;
import com.calvimex.appbase.network.SimpleSubscriber;
import com.calvimex.cochat.network.ServerResponse;
import com.calvimex.cochat.network.SimpleFlatMapConverter;
import com.calvimex.cochat.network.StateFilter;

import java.util.Objects;

import io.reactivex.Observable;

/**
 * The request chains the code repeats, outlined: keep only successful replies, unwrap their data,
 * subscribe a listener. The string arguments are the source text named by the null check.
 */
public class GeneratedOutlineSupport {

    /** Lets only type 1 replies through; others end the stream with StateFilter's error. */
    public static <T> Observable<ServerResponse<T>> outline3(Observable<ServerResponse<T>> observable) {
        return observable.filter(new StateFilter<T>());
    }

    /** Unwraps each reply to its data. */
    public static <T> Observable<T> outline4(Observable<ServerResponse<T>> observable, String expression) {
        return Objects.requireNonNull(observable.flatMap(new SimpleFlatMapConverter<T>()), expression);
    }

    /** Same as outline3, with the null check of the expression. */
    public static <T> Observable<ServerResponse<T>> outline5(Observable<ServerResponse<T>> observable, String expression) {
        return Objects.requireNonNull(outline3(observable), expression);
    }

    /** Subscribes the listener to the observable through the model. */
    public static <T> void outline30(LiveDataListener<T> listener, BaseViewModel model, Observable<T> observable) {
        model.toSubscribe(observable, new SimpleSubscriber<>(listener));
    }
}
