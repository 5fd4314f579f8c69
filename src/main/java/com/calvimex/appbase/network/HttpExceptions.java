/*
 * Unchecked exception wrapping an HttpExceptionsBean and using the bean's message as its own.
 */
package com.calvimex.appbase.network;

public class HttpExceptions extends RuntimeException {
    public HttpExceptionsBean exceptionsBean;

    public HttpExceptions(HttpExceptionsBean bean) {
        super(bean.message);
        this.exceptionsBean = bean;
    }

}
