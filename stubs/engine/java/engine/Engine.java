// Stand-in for the native game engine: the shadows beside this file record each call of a native method of com.g5e here, in order.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Engine {

    public record Call(String method, Object... args) {
        @Override
        public String toString() {
            return method + Arrays.toString(args);
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    static void record(String method, Object... args) {
        calls.add(new Call(method, args));
    }

    /** The arguments of each recorded call of the named method, in order. */
    public static List<Object[]> argsOf(String method) {
        final List<Object[]> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls)
                if (call.method().equals(method))
                    found.add(call.args());
        }
        return found;
    }
}
