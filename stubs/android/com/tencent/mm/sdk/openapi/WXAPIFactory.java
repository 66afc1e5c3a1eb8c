// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves. There is no WeChat
// app here; the host (or a test) starts the app's entry screen with WeChat's answer in the intent, as WeChat
// would: int extra "_wxapi_baseresp_errcode" and string extra "_wxapi_baseresp_errstr". handleIntent hands
// such an answer to the handler's onResp; an intent without one holds nothing for it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    static final String ERR_CODE = "_wxapi_baseresp_errcode";
    static final String ERR_STR = "_wxapi_baseresp_errstr";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                };
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
