// Engine stand-in: records KDNativeCallback's native call.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.g5e.KDNativeCallback")
public class ShadowKDNativeCallback {
    @Implementation
    protected static void invoke(long context, long function) {
        // Only records the two handles; the shadowed native method does not run.
        Engine.record("invoke", context, function);
    }
}
