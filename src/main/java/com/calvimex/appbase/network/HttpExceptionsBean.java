/*
 * Error payload with a numeric code and a message, carried by HttpExceptions.
 */
package com.calvimex.appbase.network;

public class HttpExceptionsBean {

    public int code;
    public String message;

}
