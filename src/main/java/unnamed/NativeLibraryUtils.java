/*
 * Reads the app's native library folder from its ApplicationInfo.
 */
package unnamed;

import android.content.Context;

public final class NativeLibraryUtils {
    public static String nativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }
}
