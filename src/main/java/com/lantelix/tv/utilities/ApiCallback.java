/*
 * Receives a request's outcome: the response text or an error message.
 */
package com.lantelix.tv.utilities;

public interface ApiCallback {
    void success(String data);

    void failure(String errorMessage);
}
