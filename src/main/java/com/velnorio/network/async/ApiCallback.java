package com.velnorio.network.async;

/**
 * Result of one asynchronous call. The type argument is the type of the success value.
 */
public interface ApiCallback<T> {

    void onSuccess(T result);

    /**
     * direct is true when errorCode is already an index into the app_error strings, and false when
     * it is a server error code.
     */
    void onFailure(int errorCode, String message, boolean direct);
}
