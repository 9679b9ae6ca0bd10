/*
 * Streams one bundled asset to a path on disk; context must be set before copyAsset is called.
 */
package unnamed;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files bundled in the app's assets out to the file system.
 */
public final class AssetFileCopier {
    public Context context;

    public void copyAsset(String assetPath, String destPath) throws Exception {
        // try-with-resources closes both streams even when a read or write throws, and that
        // failure goes to the caller; an existing file at destPath is overwritten.
        try (InputStream input = context.getAssets().open(assetPath);
                OutputStream output = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int count;
            // read answers -1 only at the end, and count can be smaller than the buffer, so only
            // count bytes are written.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        }
    }
}
