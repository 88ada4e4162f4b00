// Engine stand-in: records the deep links URLHandler passes to the engine.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.g5e.xpromo.URLHandler")
public class ShadowURLHandler {
    @Implementation
    protected static void handleOpenURL(String url) {
        Engine.record("handleOpenURL", url);
    }
}
