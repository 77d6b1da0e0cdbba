// Stand-in for the Android support library's MultiDex (not served here). The platform loads every
// dex file itself since API 21, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
