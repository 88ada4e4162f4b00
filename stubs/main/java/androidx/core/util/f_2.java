// Stand-in for androidx.core's SimplePool (obfuscated name f_2): keeps up to a given number of objects for reuse.
package androidx.core.util;

public class f_2 {
    private final Object[] pool;
    private int size;

    public f_2(int maxPoolSize) {
        pool = new Object[maxPoolSize];
    }

    public synchronized Object a() {
        if (size == 0) {
            return null;
        }
        final Object instance = pool[--size];
        pool[size] = null;
        return instance;
    }

    public synchronized boolean c(Object instance) {
        if (size == pool.length) {
            return false;
        }
        pool[size++] = instance;
        return true;
    }
}
