// Engine stand-in: records what a KDNativeStore reports to the engine.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both methods only record their arguments; no native engine code runs.
 */
@Implements(className = "com.g5e.KDNativeStore")
public class ShadowKDNativeStore {
    @Implementation
    protected void onRequestStateChanged(com.g5e.KDNativeStore.Request request) {
        Engine.record("onRequestStateChanged", request);
    }

    @Implementation
    protected void onPurchaseFinished(com.g5e.KDNativeStore.Request request, int result) {
        Engine.record("onPurchaseFinished", request, result);
    }
}
