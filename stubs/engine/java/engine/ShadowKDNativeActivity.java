// Engine stand-in: records the KDNativeContext the launcher activity hands the engine.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.g5e.KDNativeActivity")
public class ShadowKDNativeActivity extends org.robolectric.shadows.ShadowActivity {
    @Implementation
    protected static void onCreateContext(com.g5e.KDNativeContext context) {
        Engine.record("onCreateContext", context);
    }
}
