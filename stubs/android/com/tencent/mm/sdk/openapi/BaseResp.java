// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: WeChat's answer to
// a request of the app, with its result code.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
