// Stand-in for androidx.core's NotificationChannelCompat (obfuscated o_2) and its Builder (c_2).
package androidx.core.app;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.net.Uri;

public class o_2 {
    final String id;
    final int importance;
    CharSequence name;
    Uri sound;
    AudioAttributes audioAttributes;

    o_2(String id, int importance) {
        this.id = id;
        this.importance = importance;
    }

    NotificationChannel toChannel() {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setSound(sound, audioAttributes);
        return channel;
    }

    public static class c_2 {
        private final o_2 channel;

        public c_2(String id, int importance) {
            channel = new o_2(id, importance);
        }

        public c_2 b(CharSequence name) {
            channel.name = name;
            return this;
        }

        public c_2 c(Uri sound, AudioAttributes audioAttributes) {
            channel.sound = sound;
            channel.audioAttributes = audioAttributes;
            return this;
        }

        public o_2 a() {
            return channel;
        }
    }
}
