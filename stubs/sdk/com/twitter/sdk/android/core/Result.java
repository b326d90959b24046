// Stand-in for the Twitter Kit's result, which cannot run here: the data a call answers.
package com.twitter.sdk.android.core;

/**
 * This stub has no response field, unlike the real Result, which also carries the HTTP response.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
