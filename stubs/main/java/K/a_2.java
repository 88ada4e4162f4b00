// Stand-in for the multidex installer (obfuscated name K.a_2): on API 21 and later the platform loads every dex itself, so there is nothing to do.
package K;

import android.content.Context;

public final class a_2 {
    public static void l(Context context) {
    }
}
