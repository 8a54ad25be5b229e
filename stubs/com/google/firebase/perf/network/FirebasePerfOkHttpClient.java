// Stand-in for Firebase Performance Monitoring's OkHttp wrapper, which no registry here serves: hands the call on to OkHttp.
package com.google.firebase.perf.network;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {}

    public static Response execute(Call call) throws IOException {
        // Runs the call and records no network metric, unlike Performance Monitoring's wrapper,
        // which traces the request.
        return call.execute();
    }
}
