/*
 * Handles the inline reply a user types into a support notification. A "reply_action" intent that
 * carries reply text is shown in the chat screen if that screen has set up its handler. The reply
 * is always sent to the server with the notification's push id.
 */
package lk.bhasha.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.util.AppHandler;

public class NotificationBroadcastReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        if ("reply_action".equals(intent.getAction())) {
            CharSequence message = getReplyMessage(intent);

            if (message != null) {
                Log.d(NotificationBroadcastReceiver.class.getSimpleName(), "Support Message sending : " + message);
                // chatHandler is set only once SupportActivity has been created. Posting as
                // APP_USER makes that screen add, save and show the reply as the user's own row.
                if (SupportActivity.chatHandler != null) {
                    Message msg = new Message();
                    msg.obj = message.toString();
                    msg.arg1 = SupportActivity.APP_USER;
                    SupportActivity.chatHandler.sendMessage(msg);
                }
                // The push id defaults to 0 when the intent carries none.
                AppHandler.sendNewMessage(context,message.toString(),intent.getIntExtra("notification_push_id", 0));
            }
        }
    }

    /**
     * Get reply message sent from the device notification
     *
     * @param intent Android Intent
     * @return Reply text given by user, or null if there is none
     */
    private CharSequence getReplyMessage(Intent intent) {
        // Results exist only for intents from a notification's inline reply, and the text is
        // stored under "reply_message".
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("reply_message");
        }
        return null;
    }
}
