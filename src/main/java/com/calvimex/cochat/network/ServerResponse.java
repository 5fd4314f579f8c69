package com.calvimex.cochat.network;

/**
 * The envelope of every reply: type 1 is success, otherwise code and message tell the error (see
 * StateFilter); data is the payload.
 */
public class ServerResponse<T> {
    public int type;
    public int code;
    public String message;
    public T data;
}
