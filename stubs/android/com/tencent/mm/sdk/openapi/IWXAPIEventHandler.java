// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: receives what
// IWXAPI.handleIntent finds in an intent from WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
