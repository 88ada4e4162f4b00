// Stand-in for androidx.core's ContextCompat (obfuscated name a_2): k registers a receiver with permission, handler and flags.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

public class a_2 {
    public static Intent k(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        if (Build.VERSION.SDK_INT >= 26) {
            return context.registerReceiver(receiver, filter, permission, handler, flags);
        }
        return context.registerReceiver(receiver, filter, permission, handler);
    }
}
