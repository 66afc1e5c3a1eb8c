// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the handle of a running asynchronous
// request, used to cancel it.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler() {
    }

    /** Stops the transfer; no callback is delivered after this. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Called by HttpUtils with the connection in use, so that cancel can close it. */
    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
        if (cancelled && connection != null) {
            connection.disconnect();
        }
    }
}
