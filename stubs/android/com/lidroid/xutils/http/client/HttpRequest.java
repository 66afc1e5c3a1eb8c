// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: holds the request methods the app uses.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
