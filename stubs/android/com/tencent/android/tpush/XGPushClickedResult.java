// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: a notification that
// was clicked.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long msgId;

    public XGPushClickedResult(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + "]";
    }
}
