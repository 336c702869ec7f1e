/*
 * A generic reply envelope; the type parameter fixes what data holds.
 */
package com.torrono.sdk.response;

/** The server's reply: status 1 is success, msg tells why not, data is the payload. */
public class Result<T> {
    public int status;
    public String msg;
    public T data;
}
