/*
 * Drives the app in the way the device and the Dart side would. It registers the calendar provider
 * and the disk stats, and points the native library folder, before MainActivity is built. It then
 * puts a focusable view in as content and feeds each non-blank line that does not start with // in
 * order. Calls go through the engine's invoke and wait in pending under their line number. After
 * every line, pump idles the main looper for up to two seconds of real time and prints sent
 * messages and finished replies. Calls still open at the end are printed as having no reply.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.speech.RecognitionSupport;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import io.rylis.app.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's start here: launches MainActivity under Robolectric with the Flutter engine
 * stand-in and plays the Dart side from a file of JSON lines (system property "input"). A line
 * {"channel", "method", "arguments"} is a call; a line {"host": ...} is what the user or the
 * device does. Every reply and every message the app sends to the Dart side is printed.
 * In arguments, {"base64": "..."} stands for a byte array, {"nowPlusMs": n} for the epoch
 * milliseconds n from now, {"dataDir": "name"} for that path in the app's data folder and
 * {"reply": N, "key": "name"} for the value under name in the success reply (a map) of line #N.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public final List<Object[]> pending = new ArrayList<>();
    public int printedMessages;
    /** Each call's reply by its line number. */
    public final Map<Integer, DartReply> replies = new HashMap<>();

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        // The device's disk: the real space of the file system that holds the app's data folder.
        File data = new File(application.getApplicationInfo().dataDir);
        ShadowStatFs.registerStats(data, (int) (data.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (data.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (data.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // The installed package's native library folder.
        application.getApplicationInfo().nativeLibraryDir = new File(data, "lib").getPath();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A plain focusable view in the place the Flutter view would take: it gets the keys that
        // come back to the activity.
        View content = new View(activity);
        content.setFocusable(true);
        content.setOnKeyListener((view, keyCode, event) -> {
            System.out.println("  key back to the activity: " + keyCode + " "
                    + (event.getAction() == KeyEvent.ACTION_UP ? "up" : "down"));
            return true;
        });
        activity.setContentView(content);
        content.requestFocus();
        String input = System.getProperty("input", "examples/session.jsonl");
        int number = 0;
        for (String line : Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("//")) {
                continue;
            }
            number++;
            System.out.println("#" + number + " " + line);
            JSONObject item = new JSONObject(line);
            if (item.has("host")) {
                host(application, item);
            } else {
                DartReply reply = activity.flutterEngine.invoke(item.getString("channel"), item.getString("method"),
                        toJava(item.opt("arguments")));
                pending.add(new Object[]{number, reply});
                replies.put(number, reply);
            }
            pump(2000);
        }
        pump(2000);
        for (Object[] open : pending) {
            System.out.println("  <- #" + open[0] + " no reply");
        }
    }

    public void host(Application application, JSONObject item) throws Exception {
        switch (item.getString("host")) {
            case "grant":
            case "deny": {
                // Answers the activity's last permission request.
                String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                int[] grants = new int[permissions.length];
                if (item.getString("host").equals("grant")) {
                    shadowOf(application).grantPermissions(permissions);
                } else {
                    Arrays.fill(grants, -1);
                }
                // Delivered through the activity's result path, as the system does: a direct
                // onRequestPermissionsResult call leaves the activity's "request in progress" flag
                // set, and the next request is then cancelled at once with empty results.
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                        shadowOf(activity).getLastRequestedPermission().requestCode, -1, new Intent()
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
                break;
            }
            case "link":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getString("url"))));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(item.getLong("ms")));
                break;
            case "trim":
                // Only the activity hears the trim level. The system also passes it to the
                // application and to other registered component callbacks.
                activity.onTrimMemory(item.getInt("level"));
                break;
            case "destroy":
                controller.pause().stop().destroy();
                break;
            case "speechSupport": {
                // The on-device recognizer's support answer: "languages" installed on the device.
                List<String> languages = new ArrayList<>();
                for (int i = 0; i < item.getJSONArray("languages").length(); i++) {
                    languages.add(item.getJSONArray("languages").getString(i));
                }
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                        .triggerSupportResult(new RecognitionSupport.Builder().setInstalledOnDeviceLanguages(languages).build());
                break;
            }
            case "speechPartial":
            case "speechFinal": {
                // What the recognizer heard so far / in the end: "text".
                Bundle heard = new Bundle();
                heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                        new ArrayList<>(List.of(item.getString("text"))));
                ShadowSpeechRecognizer recognizer =
                        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
                if (item.getString("host").equals("speechPartial")) {
                    recognizer.triggerOnPartialResults(heard);
                } else {
                    recognizer.triggerOnResults(heard);
                }
                break;
            }
            case "speechError":
                // A recognizer error: "code", a SpeechRecognizer.ERROR_* value.
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(item.getInt("code"));
                break;
            case "calendar": {
                // Adds a calendar to the calendar provider stand-in: name, accessLevel (700 owner,
                // 500 contributor, 200 read), visible (1/0), optional account and primary (1/0).
                ContentValues values = new ContentValues();
                values.put("calendar_displayName", item.getString("name"));
                values.put("account_name", item.optString("account", "local"));
                values.put("calendar_access_level", item.optInt("accessLevel", 700));
                values.put("visible", item.optInt("visible", 1));
                values.put("isPrimary", item.optInt("primary", 0));
                System.out.println("  calendar " + activity.getContentResolver().insert(
                        CalendarContract.Calendars.CONTENT_URI, values));
                break;
            }
            case "noisy":
                // The output is about to become noisy (headphones pulled): the system's broadcast.
                activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                break;
            case "unplug": {
                // The audio route drops: wired headphones are plugged in, then removed.
                AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder()
                        .setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();
                shadowOf(activity.playbackBridge.audioManager).addOutputDevice(headphones, false);
                // The add passes false, so only the removal reaches audio device callbacks:
                // listeners see the headphones go but never arrive. A device would also broadcast
                // becoming-noisy on such an unplug, and here only the noisy line sends that.
                shadowOf(activity.playbackBridge.audioManager).removeOutputDevice(headphones, true);
                break;
            }
            case "key": {
                // A key press: "keyCode", "action" down or up, delivered as the system does.
                boolean taken = activity.dispatchKeyEvent(new KeyEvent(
                        item.getString("action").equals("up") ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN, item.getInt("keyCode")));
                print();
                System.out.println("  key taken: " + taken);
                break;
            }
            case "answer": {
                // The Dart side's reply to what the app sends on "channel": "value" as read (a JSON
                // object stays a JSONObject); null removes it.
                Object value = item.opt("value");
                if (value == null || value == JSONObject.NULL) {
                    activity.flutterEngine.answers.remove(item.getString("channel"));
                } else {
                    activity.flutterEngine.answers.put(item.getString("channel"), value);
                }
                break;
            }
            case "sleep":
                // Real time passes ("ms") for the background threads, e.g. the playback position polls.
                Thread.sleep(item.getLong("ms"));
                break;
            default:
                throw new IllegalArgumentException("Unknown host line: " + item);
        }
    }

    /** Runs the main looper until every reply is in or the time is up, printing as they come. */
    public void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            print();
            if (pending.isEmpty()) {
                return;
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    public void print() {
        List<KeyValue> sent = activity.flutterEngine.sent;
        while (printedMessages < sent.size()) {
            KeyValue message = sent.get(printedMessages++);
            Object body = message.second instanceof MethodCall
                    ? ((MethodCall) message.second).method + " " + json(((MethodCall) message.second).arguments)
                    : json(message.second);
            System.out.println("  -> dart " + message.first + ": " + body);
        }
        for (Iterator<Object[]> it = pending.iterator(); it.hasNext(); ) {
            Object[] open = it.next();
            DartReply reply = (DartReply) open[1];
            if (reply.done) {
                it.remove();
                System.out.println("  <- #" + open[0] + " " + (reply.notImplemented ? "not implemented"
                        : reply.code != null ? "error " + reply.code + " " + reply.message : "success " + json(reply.value)));
            }
        }
    }

    public static String json(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    public Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 1 && object.has("base64")) {
                return Base64.decode(object.getString("base64"), Base64.DEFAULT);
            }
            if (object.length() == 1 && object.has("dataDir")) {
                return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, object.getString("dataDir")).getPath();
            }
            if (object.length() == 1 && object.has("nowPlusMs")) {
                return System.currentTimeMillis() + object.getLong("nowPlusMs");
            }
            if (object.length() == 2 && object.has("reply") && object.has("key")) {
                DartReply earlier = replies.get(object.getInt("reply"));
                if (earlier == null || !(earlier.value instanceof Map)) {
                    throw new IllegalArgumentException("Line #" + object.getInt("reply") + " has no success reply that is a map");
                }
                return ((Map<?, ?>) earlier.value).get(object.getString("key"));
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toJava(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
