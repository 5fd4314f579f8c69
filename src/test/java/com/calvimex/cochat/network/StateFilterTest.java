/*
 * Feeds StateFilter hand-built replies: type 1 passes, while a type 0 reply is thrown as an
 * exception whose class and code depend on the server's code, as checked one code at a time.
 */
package com.calvimex.cochat.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvimex.appbase.network.CommonWithCodeException;
import com.calvimex.appbase.network.ToastException;

import org.junit.Test;

/**
 * Which error a refused reply becomes, by its code; SimpleSubscriber shows each one differently.
 */
public class StateFilterTest {

    private static ServerResponse<Object> reply(int type, int code, String message) {
        ServerResponse<Object> reply = new ServerResponse<>();
        reply.type = type;
        reply.code = code;
        reply.message = message;
        return reply;
    }

    /**
     * Returns what the filter threw; the null after fail() is never reached.
     */
    private static Exception refused(int code) {
        try {
            new StateFilter<Object>().test(reply(0, code, "msg " + code));
        } catch (Exception e) {
            return e;
        }
        fail("code " + code + " passed");
        return null;
    }

    @Test
    public void onlyTypeOnePassesAndEachCodeBecomesItsError() {
        // Code 100 passes here because the type is 1; the code matters only for refused replies.
        assertTrue(new StateFilter<Object>().test(reply(1, 100, "ok")));

        // In the 1000 range shown, 1009, 1000 and 1001 become codes 9, 0 and 1.
        assertEquals(401, ((CommonWithCodeException) refused(-9999)).getCode());
        assertEquals("msg 100", ((ToastException) refused(100)).getMsg());
        assertEquals(9, ((CommonWithCodeException) refused(1009)).getCode());
        assertEquals(0, ((CommonWithCodeException) refused(1000)).getCode());
        CommonWithCodeException code1001 = (CommonWithCodeException) refused(1001);
        assertEquals(1, code1001.getCode());
        assertEquals("msg 1001", code1001.getMsg());
        // A code with no mapping of its own, such as 7, becomes a plain RuntimeException carrying
        // the message.
        Exception other = refused(7);
        assertEquals(RuntimeException.class, other.getClass());
        assertEquals("msg 7", other.getMessage());
    }
}
