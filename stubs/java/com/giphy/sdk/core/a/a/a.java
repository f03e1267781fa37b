// Stand-in for the Giphy SDK's CompletionHandler (renamed): gets the result, or null and the error.
package com.giphy.sdk.core.a.a;

public interface a<T> {

    void a(T result, Throwable e);
}
