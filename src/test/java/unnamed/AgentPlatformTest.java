/*
 * Drives the agent-platform channel end to end on a Robolectric MainActivity. It covers calendar
 * access through granted or answered permissions, with calendar rows inserted into the registered
 * calendar provider. It also covers idempotent note, reminder and calendar writes keyed by
 * operationId, operation lookup and cancel, and device status. ok fails unless a call succeeds,
 * while err returns whatever error code ends the call. Some tests write the object store's
 * SharedPreferences directly to plant pending or unreadable entries, then check how the channel
 * reports them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.CalendarContract.Calendars;

import io.rylis.app.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class AgentPlatformTest extends AppTestBase {
    static final String CH = "io.rylis.app/agent-platform";
    static final String READ = "android.permission.READ_CALENDAR";
    static final String WRITE = "android.permission.WRITE_CALENDAR";
    /**
     * T is the fixed event start used throughout and H is one hour in milliseconds, so T + H ends
     * the default event.
     */
    static final long T = 1_767_225_600_000L, H = 3_600_000L;

    /**
     * Fails with the method, code and message unless the reply finished without an error code and
     * was implemented; returns the reply value.
     */
    Object ok(String method, Object... kv) {
        DartReply r = call(CH, method, kv);
        assertTrue(method + ": " + r.code + " " + r.message, r.done && r.code == null && !r.notImplemented);
        return r.value;
    }

    /**
     * Asserts only that the call finished, so it returns null when the call succeeded.
     */
    String err(String method, Object... kv) {
        DartReply r = call(CH, method, kv);
        assertTrue(method, r.done);
        return r.code;
    }

    /**
     * Grants at the application shadow, so later permission checks pass without any prompt being
     * answered.
     */
    void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /**
     * Inserts the row straight through the content resolver, outside the channel and its
     * permission checks, and returns the new id parsed from the returned Uri.
     */
    long calendar(String name, int level, int visible) {
        ContentValues v = new ContentValues();
        v.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        v.put(Calendars.CALENDAR_ACCESS_LEVEL, level);
        v.put(Calendars.VISIBLE, visible);
        return ContentUris.parseId(activity.getContentResolver().insert(Calendars.CONTENT_URI, v));
    }

    // Answers the last request as the system does (a direct onRequestPermissionsResult cancels the next).
    void answer(String permission, int grant) {
        // Fails unless the pending request asked for exactly this one permission.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(permission), List.of(request.requestedPermissions));
        // Sends the answer through the activity-result path with result code -1 and extras holding
        // the names and the single grant value. Grant 0 lets a parked call go on and -1 makes it
        // fail, as calendarCallsWaitForPermission shows.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                -1, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
    }

    // calendarCreate arguments for a one-hour event at T, plus any extra key/value pairs.
    static Object[] event(String operationId, Object... extra) {
        // Extra pairs go after the defaults, and args keeps the later value of a repeated key, so
        // event("e1", "title", "Standup") creates a Standup event.
        List<Object> kv = new ArrayList<>(List.of("operationId", operationId, "title", "A", "start", T, "end", T + H));
        kv.addAll(List.of(extra));
        return kv.toArray();
    }

    /**
     * Returns null when the write finishes and the exception's code when a ValidationException is
     * thrown; any other exception still fails the test.
     */
    static String code(Runnable write) {
        try {
            write.run();
            return null;
        } catch (ValidationException e) {
            return e.code;
        }
    }

    /**
     * Casts each element to a Map and collects the key's value in list order, with null where the
     * key is absent.
     */
    static List<Object> field(Object maps, String key) {
        List<Object> out = new ArrayList<>();
        for (Object m : (List) maps) out.add(((Map) m).get(key));
        return out;
    }

    @Test
    public void capabilitiesFollowCalendarPermissions() {
        assertEquals("permission_required_on_use", ((Map) ((Map) ok("capabilities")).get("availability")).get("calendar.list"));
        grant(READ);
        Map caps = (Map) ok("capabilities");
        assertEquals(List.of("available", "permission_required_on_use", "not_granted"), List.of(((Map) caps.get("availability"))
                .get("calendar.list"), ((Map) caps.get("availability")).get("calendar.create"), caps.get("calendarPermission")));
        grant(WRITE);
        assertEquals("granted", ((Map) ok("capabilities")).get("calendarPermission"));
    }

    @Test
    public void deviceStatusReadsBatteryThermalPowerAndMemoryWarnings() {
        // Before the battery shadow is given a value, batteryPercent is reported as null.
        assertEquals(null, ((Map) ok("deviceStatus")).get("batteryPercent"));
        BatteryManager battery = activity.getSystemService(BatteryManager.class);
        shadowOf(battery).setIntProperty(4, 57);
        shadowOf(battery).setIsCharging(true);
        PowerManager power = activity.getSystemService(PowerManager.class);
        shadowOf(power).setCurrentThermalStatus(3);
        shadowOf(power).setIsPowerSaveMode(true);
        activity.onTrimMemory(20); // TRIM_MEMORY_UI_HIDDEN: not a warning
        activity.onTrimMemory(10);
        activity.onLowMemory();
        // memoryWarningCount 2 counts the level-10 trim and onLowMemory but not the level-20 trim;
        // the thermal status set above is reported as serious.
        assertEquals(args("batteryPercent", 57, "thermalState", "serious", "charging", true, "lowPowerMode", true,
                "memoryWarningCount", 2), ok("deviceStatus"));
    }

    @Test
    public void notesAndRemindersAreWrittenOnceAndReadBack() {
        Map note = (Map) ok("notesCreate", "operationId", "n1", "title", "Buy milk");
        // Repeating an operationId with the same arguments returns the first receipt instead of
        // writing a second note.
        assertEquals(note, ok("notesCreate", "operationId", "n1", "title", "Buy milk"));
        // The same operationId with a different title is refused rather than overwriting the note.
        assertEquals("operation_conflict", err("notesCreate", "operationId", "n1", "title", "Buy tea"));
        assertEquals(note, ok("readCreatedObject", "kind", "note", "id", note.get("id")));
        Map reminder = (Map) ok("remindersCreate", "operationId", "r1", "title", "Call", "due", T);
        // Leaving out due changes the request, so the repeat conflicts even with the same title.
        assertEquals("operation_conflict", err("remindersCreate", "operationId", "r1", "title", "Call"));
        assertEquals(reminder, ok("readCreatedObject", "kind", "reminder", "id", reminder.get("id")));
        assertEquals("invalid_arguments", err("notesCreate", "operationId", "n2", "title", " "));
    }

    @Test
    public void lookupAndRetryOfPendingOrUnreadableOperations() throws Exception {
        assertEquals(args("status", "notFound"), ok("lookupOperation", "operationId", "n1"));
        Map note = (Map) ok("notesCreate", "operationId", "n1", "title", "A");
        // A finished write is reported as confirmed, with the receipt that the write returned.
        assertEquals(args("status", "confirmed", "receipt", note), ok("lookupOperation", "operationId", "n1"));
        String request = new JSONObject().put("kind", "note").put("title", "A").put("notes", "").toString();
        // Entries live under op: plus the operationId. op:p is planted as pending, with a request
        // matching the later note call, and op:bad holds text that is not valid JSON. commit
        // writes synchronously, so both entries exist before the next calls run.
        activity.agentObjectStore.prefs.edit().putString("op:p", new JSONObject().put("state", "pending")
                .put("request", request).toString()).putString("op:bad", "{").commit();
        assertEquals(args("status", "unknown"), ok("lookupOperation", "operationId", "p"));
        // The retry is refused with unknown rather than writing again, even though its request
        // matches the pending one.
        assertEquals("unknown", err("notesCreate", "operationId", "p", "title", "A"));
        // An unreadable entry turns the lookup itself into an error instead of a status.
        assertEquals("unknown", err("lookupOperation", "operationId", "bad"));
    }

    @Test
    public void cancelRefusesWritesAndOverflowRefusesAll() {
        // Cancelling an id that was never written still returns true.
        assertEquals(true, ok("cancelOperation", "operationId", "c1"));
        assertEquals("cancelled", err("notesCreate", "operationId", "c1", "title", "A"));
        // The cancel leaves no entry behind, so lookup still reports notFound.
        assertEquals(args("status", "notFound"), ok("lookupOperation", "operationId", "c1"));
        // With c1, this loop holds 1 + 1023 = 1024 cancelled ids, and the uncancelled write c2
        // still goes through.
        for (int i = 1; i < 1024; i++) ok("cancelOperation", "operationId", "x" + i);
        ok("notesCreate", "operationId", "c2", "title", "A");
        // The 1025th cancel still returns true, but from then on every write is refused as
        // cancelled, even c3, which was never cancelled.
        assertEquals(true, ok("cancelOperation", "operationId", "overflow"));
        assertEquals("cancelled", err("remindersCreate", "operationId", "c3", "title", "A"));
    }

    @Test
    public void cancelAfterThePendingEntryLeavesNothingPending() {
        grant(READ, WRITE);
        calendar("Work", 700, 1);
        AgentObjectStore store = activity.agentObjectStore;
        // The cancel arrives once the pending entry is on disk, before the write.
        SharedPreferences.OnSharedPreferenceChangeListener cancel =
                (prefs, key) -> engine.invoke(CH, "cancelOperation", args("operationId", key.substring(3)));
        // Every change to the store's preferences cancels the changed key minus its first three
        // characters, so writing op:e1 cancels e1; the invoke inside the listener is not awaited.
        store.prefs.registerOnSharedPreferenceChangeListener(cancel);
        // Calling the store directly brings the ValidationException back to code() instead of into
        // a channel reply.
        assertEquals("cancelled", code(() -> store.createEvent(new MethodCall("calendarCreate", args(event("e1"))))));
        assertEquals("cancelled", code(() -> store.createNote(new MethodCall("notesCreate", args("operationId", "n1", "title", "A")))));
        store.prefs.unregisterOnSharedPreferenceChangeListener(cancel);
        // After the refused writes, lookup reports notFound, so no pending entry is left for
        // either id.
        assertEquals(args("status", "notFound"), ok("lookupOperation", "operationId", "e1"));
        assertEquals(args("status", "notFound"), ok("lookupOperation", "operationId", "n1"));
        // The app started anew no longer holds the cancels: the retries write.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.flutterEngine;
        assertEquals("A", ((Map) ok("calendarCreate", event("e1"))).get("title"));
        assertEquals("A", ((Map) ok("notesCreate", "operationId", "n1", "title", "A")).get("title"));
    }

    @Test
    public void remindersListKeepsStoredRemindersWithinLimits() {
        ok("notesCreate", "operationId", "n", "title", "Note");
        // One note and 51 reminders are stored, so the default list has more to return than it
        // does.
        for (int i = 0; i < 51; i++) ok("remindersCreate", "operationId", "r" + i, "title", "R" + i);
        List all = (List) ok("remindersList");
        // The default limit is 50, and the note is left out of the reminders.
        assertEquals(50, all.size());
        assertFalse(field(all, "kind").contains("note"));
        assertEquals(51, ((List) ok("remindersList", "limit", 100)).size());
        assertEquals(2, ((List) ok("remindersList", "limit", 2)).size());
        // With 2 and 100 accepted, refusing 0 and 101 bounds the accepted limit between them.
        assertEquals("invalid_arguments", err("remindersList", "limit", 0));
        assertEquals("invalid_arguments", err("remindersList", "limit", 101));
        // One unreadable reminder entry makes the whole list fail with unknown instead of being
        // skipped.
        activity.agentObjectStore.prefs.edit().putString("reminder:bad", "not json").commit();
        assertEquals("unknown", err("remindersList", "limit", 100));
    }

    @Test
    public void calendarTargetsAreWritableVisibleCalendarsInIdOrder() {
        grant(READ);
        calendar("Read only", 200, 1);
        calendar("Work", 700, 1);
        calendar("Hidden", 700, 0);
        calendar("Team", 500, 1);
        // Read only is dropped for its access level and Hidden for visible 0; the two that remain
        // come back in the order they were inserted.
        assertEquals(List.of("Work", "Team"), field(ok("calendarTargets"), "title"));
    }

    @Test
    public void calendarCreatePicksTheOnlyCalendarOrAsksForOne() {
        grant(READ, WRITE);
        // With calendar permission granted but no calendar at all, create is unavailable.
        assertEquals("unavailable", err("calendarCreate", event("e0")));
        long work = calendar("Work", 700, 1);
        Map created = (Map) ok("calendarCreate", event("e1", "title", "Standup"));
        // With exactly one writable calendar, it is chosen without a calendarId, and its id comes
        // back as a string.
        assertEquals(List.of(String.valueOf(work), "Work"), List.of(created.get("calendarId"), created.get("calendarName")));
        Map read = (Map) ok("readCreatedObject", "kind", "calendar", "id", created.get("id"));
        // Reading the event back returns the given title, with start and end as the same long
        // values.
        assertEquals(List.of("Standup", T, T + H), List.of(read.get("title"), read.get("start"), read.get("end")));
        calendar("Home", 700, 1);
        long shared = calendar("Shared", 200, 1);
        // Work and Home are both writable now, so a create without a calendarId must ask which one
        // to use.
        assertEquals("calendar_selection_required", err("calendarCreate", event("e2")));
        // Naming the calendar that has the lower access level is refused as unavailable.
        assertEquals("unavailable", err("calendarCreate", event("e3", "calendarId", String.valueOf(shared))));
        assertEquals("invalid_arguments", err("calendarCreate", event("e4", "end", T)));
    }

    @Test
    public void calendarListReturnsOverlappingEventsInStartOrder() {
        grant(READ, WRITE);
        calendar("Work", 700, 1);
        // Each pair is a title and a start offset in hours from T; every event lasts two hours.
        Object[][] events = {{"Late", 5}, {"Before", -3}, {"Edge", -1}, {"Early", 1}, {"After", 24}};
        for (Object[] e : events) {
            // The (int) cast unboxes the offset first, and multiplying by the long H keeps the
            // product a long.
            long start = T + (int) e[1] * H;
            ok("calendarCreate", "operationId", e[0], "title", e[0], "start", start, "end", start + 2 * H);
        }
        // The window runs from T to T + 24 h. Before ends at T - 1 h and falls outside. Edge runs
        // from T - 1 h to T + 1 h and overlaps. After starts exactly at the window end and is left
        // out. Results are sorted by start, not by insert order.
        assertEquals(List.of("Edge", "Early", "Late"), field(ok("calendarList", "start", T, "end", T + 24 * H), "title"));
        // The limit keeps the earliest starts after sorting.
        assertEquals(List.of("Edge", "Early"), field(ok("calendarList", "start", T, "end", T + 24 * H, "limit", 2), "title"));
        assertEquals("invalid_arguments", err("calendarList", "start", T, "end", T + 32 * 24 * H));
    }

    @Test
    public void calendarCallsWaitForPermission() {
        calendar("Work", 700, 1);
        // Argument checks come before any permission prompt, so this call finishes even though
        // nothing is granted.
        assertEquals("invalid_arguments", err("calendarCreate", event("e", "title", "")));
        // Invoked without await, the call stays parked until the permission answer arrives.
        DartReply parked = engine.invoke(CH, "calendarTargets", args());
        assertFalse(parked.done);
        grant(READ);
        // Answering with grant 0 releases the parked call, which then lists the one calendar.
        answer(READ, 0);
        assertEquals(1, ((List) await(parked).value).size());
        // Write permission was never granted, so create parks on its own prompt.
        DartReply denied = engine.invoke(CH, "calendarCreate", args(event("e")));
        assertFalse(denied.done);
        answer(WRITE, -1);
        // denied is read without await, so the refusal has already arrived by the time answer
        // returns.
        assertEquals("unavailable", denied.code);
    }

    @Test
    public void destroyedActivityRefusesCalls() {
        // Destroying through the controller leaves engine still pointing at the closed activity's
        // engine.
        controller.pause().stop().destroy();
        DartReply reply = call(CH, "capabilities");
        assertEquals(List.of("unavailable", "Activity closed"), List.of(reply.code, reply.message));
    }
}
