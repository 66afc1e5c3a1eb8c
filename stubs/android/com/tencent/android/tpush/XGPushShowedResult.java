// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: a notification that
// was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final long msgId;

    public XGPushShowedResult(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + "]";
    }
}
