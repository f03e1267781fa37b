// Stand-in for the Giphy SDK's CompletionHandler: gets the result, or null and the error.
package com.giphy.sdk.core.network.api;

public interface CompletionHandler<T> {

    void onComplete(T result, Throwable e);
}
