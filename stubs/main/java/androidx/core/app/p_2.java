// Stand-in for androidx.core's NotificationCompat (obfuscated p_2): its Builder (e_2) and BigPictureStyle (b_2), building a real android.app.Notification.
package androidx.core.app;

import android.app.Notification;
import android.graphics.Bitmap;

public class p_2 {
    public static class b_2 {
        private Bitmap picture;
        private Bitmap largeIcon;

        public b_2 h(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        public b_2 i(Bitmap bitmap) {
            picture = bitmap;
            return this;
        }
    }

    public static class e_2 {
        private final Notification.Builder builder;
        private b_2 style;

        public e_2(Notification.Builder builder) {
            this.builder = builder;
        }

        public e_2 s(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public e_2 A(b_2 style) {
            this.style = style;
            return this;
        }

        public Notification c() {
            if (style != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(style.picture).bigLargeIcon(style.largeIcon));
            }
            return builder.build();
        }
    }
}
