// Stand-in for androidx.core's NotificationManagerCompat (obfuscated s_2): creates channels on API 26 and later.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class s_2 {
    private final NotificationManager manager;

    private s_2(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static s_2 f(Context context) {
        return new s_2(context);
    }

    public void e(o_2 channel) {
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(channel.toChannel());
        }
    }
}
