// Stand-in for androidx.core's Consumer (obfuscated name a_2): takes one value.
package androidx.core.util;

public interface a_2<T> {
    void a(T value);
}
