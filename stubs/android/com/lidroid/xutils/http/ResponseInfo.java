// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the outcome of a successful request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    /** The body text (send) or the written file (download). */
    public final T result;
    /** The HTTP status of the final answer (206 for a resumed download). */
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
