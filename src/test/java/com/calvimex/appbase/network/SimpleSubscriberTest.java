/*
 * Checks how SimpleSubscriber reports failed requests, by passing three kinds of error to its
 * onError and recording what reaches the callback. The subscriber wraps a LiveDataListener built
 * on a real activity, so every error ends up in onFail. Messages are collected in the order they
 * arrive. At the same time the test listens on the default EventBus for InvalidTokenEvent, so it
 * can check that an expired login is announced as well as shown.
 */
package com.calvimex.appbase.network;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import com.calvimex.appbase.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a failed request shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleSubscriberTest {

    /**
     * Filled by onFail in call order, so index 0, 1 and 2 match the three onError calls below.
     */
    private final List<ErrorMsg> shown = new ArrayList<>();
    /**
     * Counts InvalidTokenEvent posts, and only while this test is registered on the bus.
     */
    private int invalidTokens;

    /**
     * With the default POSTING thread mode, delivery is synchronous, so the count is final once
     * onError returns.
     */
    @Subscribe
    public void onInvalidToken(InvalidTokenEvent event) {
        invalidTokens++;
    }

    @Test
    public void eachFailureShowsItsMessageAndAnExpiredLoginIsAnnounced() {
        // A real activity is needed because the listener is built on it and the expected messages
        // are read from its string resources.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SimpleSubscriber<Object> subscriber = new SimpleSubscriber<>(new LiveDataListener<>(screen, new LiveDataListenerCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(ErrorMsg errMsg) {
                shown.add(errMsg);
            }
        }));
        HttpExceptionsBean serverError = new HttpExceptionsBean();
        serverError.code = 3;
        serverError.message = "手机号已注册";
        // Registration must come before the 401 call or its event is missed; the finally block
        // unregisters so a failure does not leave this object on the shared default bus.
        EventBus.getDefault().register(this);
        try {
            subscriber.onError(new SocketTimeoutException());
            subscriber.onError(new HttpExceptions(serverError));
            subscriber.onError(new CommonWithCodeException(401, "token expired"));
        } finally {
            EventBus.getDefault().unregister(this);
        }

        assertEquals(screen.getString(R.string.err_network), shown.get(0).getMsg());
        // The server's own code and message pass through unchanged.
        assertEquals(3, shown.get(1).getCode());
        assertEquals("手机号已注册", shown.get(1).getMsg());
        assertEquals(screen.getString(R.string.err_token_invalid), shown.get(2).getMsg());
        // Exactly one event is expected: the timeout and the server error must not post one.
        assertEquals(1, invalidTokens);
    }
}
