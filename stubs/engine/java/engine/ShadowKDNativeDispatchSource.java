// Engine stand-in: records the values a KDNativeDispatchSource pushes.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.g5e.KDNativeDispatchSource")
public class ShadowKDNativeDispatchSource {
    @Implementation
    protected void onData(long data) {
        Engine.record("onData", data);
    }
}
