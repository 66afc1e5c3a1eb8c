// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: the receiver an app
// extends to get push events. No push service runs here; the host (or a test) sends the broadcasts that the
// service would send, and onReceive hands them to the callbacks:
//   action PUSH_MESSAGE, extras "title", "content", "custom_content"   -> onTextMessage
//   action FEEDBACK, int extra "TPUSH.FEEDBACK" = FEEDBACK_SHOWED (long extra "msgId") -> onNotifactionShowedResult
//   action FEEDBACK, int extra "TPUSH.FEEDBACK" = FEEDBACK_CLICKED (long extra "msgId") -> onNotifactionClickedResult
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final int FEEDBACK_CLICKED = 5;
    public static final int FEEDBACK_SHOWED = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int type = intent.getIntExtra("TPUSH.FEEDBACK", 0);
            long msgId = intent.getLongExtra("msgId", 0);
            if (type == FEEDBACK_SHOWED) {
                onNotifactionShowedResult(context, new XGPushShowedResult(msgId));
            } else if (type == FEEDBACK_CLICKED) {
                onNotifactionClickedResult(context, new XGPushClickedResult(msgId));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
