// Stand-in for Fast Android Networking (com.androidnetworking.AndroidNetworking): entry point that sets up the worker
// threads requests run on and starts POST requests.
package com.androidnetworking;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidNetworking {
    static ExecutorService worker;

    public static synchronized void initialize(Context context) {
        if (worker == null) {
            worker = Executors.newCachedThreadPool();
        }
    }

    /**
     * The context is never used here, unlike the library.
     */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
