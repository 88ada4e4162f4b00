// Stand-in for Pushwoosh's ADM receiver: hands each ADM push to Pushwoosh's notification service extension.
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class PushAmazonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            NotificationServiceExtension.received(context, new PushMessage(intent.getExtras()));
        }
    }
}
