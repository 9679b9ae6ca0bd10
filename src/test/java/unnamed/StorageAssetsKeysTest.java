package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageAssetsKeysTest extends AppTestBase {
    static final String STORAGE = "io.rylis.app/storage";
    static final String ASSETS = "io.rylis.app/assets";

    @Test
    public void availableBytesAnswersOnlyInsideTheDataFolder() throws Exception {
        String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
        File inside = new File(dataDir, "files");
        ShadowStatFs.registerStats(inside, 100, 50, 40);
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, call(STORAGE, "availableBytes", "path", inside.getPath()).value);
        for (String path : new String[]{dataDir, dataDir + "x/files", "/tmp", dataDir + "/../x"}) {
            assertEquals(path, "invalid_path", call(STORAGE, "availableBytes", "path", path).code);
        }
        assertEquals("disk_space", call(STORAGE, "availableBytes", "path", dataDir + "/a\u0000b").code);
        assertTrue(call(STORAGE, "freeBytes").notImplemented);
    }

    @Test
    public void copyAssetToFileCopiesABundledAsset() throws Exception {
        File dest = new File(activity.getFilesDir(), "copy.txt");
        assertEquals("success", call(ASSETS, "copyAssetToFile", "assetPath", "sample.txt", "destPath", dest.getPath()).value);
        assertEquals("Bundled sample asset.\n", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
        assertEquals("COPY_ERROR", call(ASSETS, "copyAssetToFile", "assetPath", "none.txt", "destPath", dest.getPath()).code);
        assertEquals("COPY_ERROR", call(ASSETS, "copyAssetToFile", "assetPath", "sample.txt").code);
    }

    @Test
    public void getNativeLibraryDirAnswersTheAppsFolder() {
        activity.getApplicationInfo().nativeLibraryDir = "/data/app/io.rylis.app/lib/arm64";
        assertEquals(activity.getApplicationInfo().nativeLibraryDir, call(ASSETS, "getNativeLibraryDir").value);
    }

    @Test
    public void keyEventsGoToDartAndUnhandledOnesBackToTheActivity() throws Exception {
        View view = new View(activity);
        List<KeyEvent> reachedView = new ArrayList<>();
        view.setFocusable(true);
        view.setOnKeyListener((v, keyCode, event) -> reachedView.add(event));
        activity.setContentView(view);
        view.requestFocus();
        engine.answers.put(KeyDispatcher.CHANNEL, new JSONObject().put("handled", true));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject sent = (JSONObject) engine.sent.get(0).second;
        assertEquals("keydown", sent.getString("type"));
        assertEquals(KeyEvent.KEYCODE_A, sent.getInt("keyCode"));
        assertEquals(0, reachedView.size());
        // A reply that is not a verdict, or none at all, counts as not handled.
        engine.answers.put(KeyDispatcher.CHANNEL, new JSONObject().put("other", 1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        engine.answers.remove(KeyDispatcher.CHANNEL);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reachedView.size());
        assertEquals(3, engine.sent.size());
    }
}
