// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: receives an asynchronous request's
// events, all on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public RequestCallBack() {
    }

    /** Before the request is sent. */
    public void onStart() {
    }

    /**
     * Download progress in bytes; total is 0 while the length is unknown. Delivered about once a
     * second and once more when the body is complete.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** A non-2xx answer (error.getExceptionCode() is the status) or a transport error. */
    public abstract void onFailure(HttpException error, String msg);
}
