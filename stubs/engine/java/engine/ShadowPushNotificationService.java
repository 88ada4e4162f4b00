// Engine stand-in: records the push token and payloads PushNotificationService passes to the engine.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.g5e.xpromo.PushNotificationService")
public class ShadowPushNotificationService {
    @Implementation
    protected static void gotRegistrationToken(String token) {
        Engine.record("gotRegistrationToken", token);
    }

    @Implementation
    protected static void gotPushMessage(String message, boolean fromIntent) {
        Engine.record("gotPushMessage", message, fromIntent);
    }
}
