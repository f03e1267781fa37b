// Stand-in for Firebase Performance's HttpClient wrapper: a pass-through.
package com.google.firebase.perf.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public final class FirebasePerfHttpClient {

    private FirebasePerfHttpClient() {
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        // Records no network metrics, unlike Firebase Performance's wrapper.
        return client.execute(request);
    }
}
