// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves. There is no WeChat
// app here, so the IWXAPI it makes never finds a WeChat request or answer in an intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
