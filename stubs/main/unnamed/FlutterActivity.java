/*
 * The engine is built once in onCreate and no Flutter view is shown. The empty base hook registers
 * no plugins, unlike Flutter's.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Flutter host activity: it starts the engine stand-in and hands it to
 * configureFlutterEngine, where the app registers its channels.
 */
public class FlutterActivity extends Activity {
    public FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }
}
