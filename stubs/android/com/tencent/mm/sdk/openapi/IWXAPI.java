// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the app's link to
// the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** Passes a request or answer carried by intent to handler; true if the intent held one. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
