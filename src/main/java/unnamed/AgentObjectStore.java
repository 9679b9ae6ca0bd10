/*
 * Validates method-channel arguments and creates, reads and lists calendar events through the
 * device calendar provider, and notes and reminders kept as JSON strings in private
 * SharedPreferences. Each create method runs the same sequence. It parses and bounds the
 * arguments, checks for cancellation, then records the request fingerprint as a pending entry in
 * an operation ledger keyed by operationId. After the write, it replaces that entry with a done
 * receipt. Retrying an operationId with the same fingerprint returns the stored receipt instead of
 * writing again, while different arguments are rejected. Failures are ValidationException codes
 * rethrown unchecked through sneakyThrow.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import io.rylis.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class AgentObjectStore {
  /**
   * Runs on a single worker thread, so tasks submitted here run one at a time in submission order.
   */
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  public static final int LIST_DEFAULT_LIMIT = 50;
  /**
   * Upper bound for the limit argument: parseLimit rejects a larger value instead of clamping it.
   */
  public static final int LIST_MAX_LIMIT = 100;
  /**
   * Maximum UTF-8 byte lengths that parseString enforces for the id, kind and operationId
   * arguments.
   */
  public static final int MAX_OBJECT_ID = 256;
  public static final int MAX_KIND = 16;
  public static final int MAX_OPERATION_ID = 128;
  /**
   * Key prefixes in SharedPreferences: op: for ledger entries, and note: and reminder: for stored
   * objects. getObject rebuilds object keys as kind + ":" + id, so these prefixes must stay in
   * step with the kind strings below.
   */
  private static final String PREFIX_OPERATION = "op:";
  private static final String PREFIX_NOTE = "note:";
  private static final String PREFIX_REMINDER = "reminder:";
  public static final int MAX_TITLE_UTF8_BYTES = 200;
  public static final int MAX_NOTES_UTF8_BYTES = 4000;
  private static final int MAX_CALENDAR_REFERENCE_UTF8_BYTES = 256;
  /**
   * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, the longest event createEvent accepts.
   */
  public static final long MAX_EVENT_DURATION_MS = 7L * 24 * 60 * 60 * 1000;
  /**
   * 31 days is 2,678,400,000 ms, the widest window listEvents will query.
   */
  public static final long MAX_CALENDAR_QUERY_RANGE_MS = 31L * 24 * 60 * 60 * 1000;
  private static final String KIND_CALENDAR = "calendar";
  private static final String KIND_NOTE = "note";
  private static final String KIND_REMINDER = "reminder";

  public final Activity activity;
  public final MethodChannelBridge channel;
  public final Handler mainHandler;
  public final SharedPreferences prefs;
  public final LinkedHashMap permissionRequests;
  /**
   * Holds operationIds cancelled one at a time. It also serves as the lock under which
   * checkNotCancelled reads every cancel flag.
   */
  public final LinkedHashSet<String> cancelledOperations;
  /**
   * Store-wide cancel flag, declared volatile so a write from another thread becomes visible here.
   */
  public volatile boolean cancelled;
  public boolean disposed;
  public int memoryWarningCount;
  public int nextRequestCode;

  /**
   * Never returns normally. It throws invalid_arguments unchecked via sneakyThrow, so callers need
   * no throws clause, and code after a call may assume the check held.
   */
  public static void throwInvalidArguments(String message) {
    throw sneakyThrow(new ValidationException("invalid_arguments", message));
  }

  /**
   * An absent limit gives 50. Any Number is truncated by intValue before the range check, so 12.9
   * becomes 12, while 0 or 101 is rejected.
   */
  public static int parseLimit(final MethodCall call) {
    Object raw = call.argument("limit");
    if (raw == null) return LIST_DEFAULT_LIMIT;
    Number number = (raw instanceof Number) ? (Number) raw : null;
  
    if (number == null) {
      throwInvalidArguments("Invalid limit");
    }

    int value = number.intValue();
    if (value < 1 || value > LIST_MAX_LIMIT) {
      throwInvalidArguments("Invalid limit");
    }

    return value;
  }

  /**
   * Returns null only for an absent key that is not required; an absent required key fails because
   * null is not a Number. The value must be at least the lower bound and below the upper one, so
   * 4_102_444_800_000 is the largest value accepted.
   */
  public static Long parseTimestamp(final MethodCall call, final String key, final boolean required) {
    Object raw = call.argument(key);
    if (raw == null && !required) return null;
    Number number = (raw instanceof Number) ? (Number) raw : null;
  
    if (number == null) {
      throwInvalidArguments("Invalid " + key);
    }

    long value = number.longValue();
    if (value < 946_684_800_000L || value >= 4_102_444_800_001L) {
      throwInvalidArguments("Invalid " + key);
    }

    return value;
  }

  /**
   * Copies the top-level keys into an insertion-ordered map. Nested objects and arrays go in as
   * the JSON values returned by opt, not converted.
   */
  public static LinkedHashMap jsonToMap(JSONObject json) {
    Iterator<String> keys = json.keys();
    LinkedHashMap map = new LinkedHashMap();
    while (keys.hasNext()) {
      String key = keys.next();
      map.put(key, json.opt(key));
    }
    return map;
  }

  /**
   * An absent optional key gives an empty string, which is what createEvent later compares against
   * a null description read back as "". Size is measured in UTF-8 bytes, not chars: 100 two-byte
   * characters make 200 bytes and just fit MAX_TITLE_UTF8_BYTES. Blank values are refused only
   * when the key is required.
   */
  public static String parseString(final MethodCall call, final String key, final int maxBytes, final boolean required) {
    Object raw = call.argument(key);
    if (raw == null && !required) return "";
    String value = (raw instanceof String) ? (String) raw : null;
  
    if (value == null) {
      throwInvalidArguments("Invalid " + key);
    }

    int utf8Length = value.getBytes(Charsets.UTF_8).length;
    if (utf8Length > maxBytes || (required && StringExtensions.isBlank(value))) {
      throwInvalidArguments("Invalid " + key);
    }

    return value;
  }

  /**
   * Returns null when the provider gives no cursor or no row. A non-numeric id is rejected before
   * any query runs.
   */
  public final java.util.Map getEvent(String id) {
    Long eventId = Decoder.toLongOrNull(id);
    if (eventId == null) {
      throwInvalidArguments("Invalid calendar ID");
    }

    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

    String[] projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.CALENDAR_ID};

    Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          // Column indexes follow the projection order: 0 _ID, 1 TITLE, 2 DESCRIPTION, 3 DTSTART,
          // 4 DTEND, 5 CALENDAR_ID.
          long calendarId = cursor.getLong(5);
          // The name comes from listCalendars, which returns only visible calendars with at least
          // contributor access. An event on any other calendar therefore gets an empty
          // calendarName.
          ArrayList calendars = listCalendars();

          Map matchingCalendar = null;
          for (Object calendar : calendars) {
            // Calendar maps hold their ids as strings, hence the String.valueOf on the long
            // column.
            if (Checks.areEqual(((Map) calendar).get("id"), String.valueOf(calendarId))) {
              matchingCalendar = (Map) calendar;
              break;
            }
          }
          Object calendarName = "";
          if (matchingCalendar != null && matchingCalendar.get("title") != null) {
            calendarName = matchingCalendar.get("title");
          }

          // Null title and description columns become empty strings, so createEvent's read-back
          // check can compare them with the parsed arguments.
          KeyValue[] pairs = new KeyValue[]{new KeyValue("kind", KIND_CALENDAR), new KeyValue("id", String.valueOf(eventId)), new KeyValue("title", cursor.getString(1) != null ? cursor.getString(1) : ""), new KeyValue("notes", cursor.getString(2) != null ? cursor.getString(2) : ""), new KeyValue("start", cursor.getLong(3)), new KeyValue("end", cursor.getLong(4)), new KeyValue("storage", "Android Calendar"), new KeyValue("calendarId", String.valueOf(calendarId)), new KeyValue("calendarName", calendarName)};
          return MapBuilders.mapOf(pairs);
        }
      } finally {
        // Closes the cursor on every path, including the early return of the built map.
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Validates the call, resolves a writable calendar, deduplicates by operationId through the
   * ledger, inserts the event in UTC and reads it back before saving the receipt.
   */
  public final LinkedHashMap createEvent(MethodCall call) {
    try {
      String operationId = parseString(call, "operationId", MAX_OPERATION_ID, true);
      String title = parseString(call, "title", MAX_TITLE_UTF8_BYTES, true);
      String notes = parseString(call, "notes", MAX_NOTES_UTF8_BYTES, false);
      // Both timestamps are required, so parseTimestamp throws rather than returning null, and the
      // unboxing is safe.
      long start = parseTimestamp(call, "start", true);
      long end = parseTimestamp(call, "end", true);
      // An end exactly MAX_EVENT_DURATION_MS after start passes; one millisecond more fails, as
      // does end equal to start.
      if (end <= start || end - start > MAX_EVENT_DURATION_MS) {
        throwInvalidArguments("Invalid calendar duration");
      }

      // This first cancellation check runs before the ledger is touched, so a call cancelled here
      // leaves nothing recorded.
      checkNotCancelled(operationId);

      ArrayList calendars = listCalendars();

      // An explicit calendarId must match one of the writable calendars. Without one, a calendar
      // is chosen automatically only when exactly one writable calendar exists.
      String calendarReference = call.argument("calendarId") == null ? null : parseString(call, "calendarId", MAX_CALENDAR_REFERENCE_UTF8_BYTES, true);
      Map selectedCalendar;
      if (calendarReference != null) {
        selectedCalendar = null;
        for (Object calendar : calendars) {
          if (Checks.areEqual(((Map) calendar).get("id"), calendarReference)) {
            selectedCalendar = (Map) calendar;
            break;
          }
        }
        if (selectedCalendar == null) {
          throw new ValidationException("unavailable", "Selected calendar is not writable");
        }

      } else {
        if (calendars.size() == 0) {
          throw new ValidationException("unavailable", "No writable calendar");
        }

        if (calendars.size() != 1) {
          throw new ValidationException("calendar_selection_required", "Choose a calendar before creating an event");
        }

        selectedCalendar = (Map) calendars.get(0);
      }

      long calendarId = Long.parseLong((String) selectedCalendar.get("id"));
      // The fingerprint holds the resolved calendar id. Reusing an operationId against a different
      // calendar therefore conflicts in checkLedger.
      JSONObject requestFingerprint = new JSONObject().put("kind", KIND_CALENDAR).put("title", title).put("notes", notes).put("start", start).put("end", end).put("calendarId", String.valueOf(calendarId));

      // Unless a done receipt came back, the ledger now holds a pending entry for this
      // operationId.
      LinkedHashMap prior = checkLedger(operationId, requestFingerprint);
      if (prior != null) {
        return prior;
      }

      ContentValues values = new ContentValues();
      values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
      values.put(CalendarContract.Events.TITLE, title);
      values.put(CalendarContract.Events.DESCRIPTION, notes);
      values.put(CalendarContract.Events.DTSTART, start);
      values.put(CalendarContract.Events.DTEND, end);
      // DTSTART and DTEND are epoch milliseconds, and the event's timezone is set to UTC.
      values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());

      // This is the last cancellation point before the provider write. A cancel here also deletes
      // the pending entry, so the same operationId can be retried.
      checkNotCancelledBeforeWrite(operationId);

      Uri inserted = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);

      if (inserted == null) {
        // The pending entry is left in place. A retry with this operationId then fails in
        // checkLedger rather than inserting a second event.
        throw new ValidationException("unknown", "Calendar write result unknown");
      }

      String id = String.valueOf(ContentUris.parseId(inserted));

      // Reads the row back and compares every written field. A mismatch likewise leaves the
      // pending entry, blocking blind retries.
      java.util.Map stored = getEvent(id);

      if (stored == null || !Checks.areEqual(stored.get("title"), title) || !Checks.areEqual(stored.get("notes"), notes) || !Checks.areEqual(stored.get("start"), start) || !Checks.areEqual(stored.get("end"), end) || !Checks.areEqual(stored.get("calendarId"), String.valueOf(calendarId))) {
        throw new ValidationException("unknown", "Calendar event could not be verified");
      }

      // Copies the fingerprint through toString, so adding id, operationId, storage and
      // calendarName does not alter the fingerprint stored as the ledger's request.
      JSONObject receipt = new JSONObject(requestFingerprint.toString()).put("id", id).put("operationId", operationId).put("storage", "Android Calendar").put("calendarName", selectedCalendar.get("title"));

      // objectKey is null because the event lives in the provider. Only the ledger entry is saved,
      // and no second cancellation check is made after the insert.
      return saveReceipt(operationId, requestFingerprint, receipt, null);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Queries instances, so a recurring event can appear once per occurrence in the window, each
   * time under the same event id.
   */
  public final ArrayList listEvents(MethodCall call) {
    long start = parseTimestamp(call, "start", true);
    long end = parseTimestamp(call, "end", true);
    if (end <= start || end - start > MAX_CALENDAR_QUERY_RANGE_MS) {
      throwInvalidArguments("Invalid calendar range");
    }

    int parsedLimit = parseLimit(call);

    Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
    // Instances URIs take the window's begin and end as path segments, in that order.
    ContentUris.appendId(builder, start);
    ContentUris.appendId(builder, end);

    String[] projection = new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE, CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END};

    ArrayList result = new ArrayList();

    Cursor cursor = activity.getContentResolver().query(builder.build(), projection, null, null, CalendarContract.Instances.BEGIN + " ASC");

    if (cursor != null) {
      try {
        // Rows arrive ordered by BEGIN, so the earliest instances are kept once the limit stops
        // the loop.
        while (cursor.moveToNext() && result.size() < parsedLimit) {
          KeyValue[] pairs = new KeyValue[]{new KeyValue("kind", KIND_CALENDAR), new KeyValue("id", String.valueOf(cursor.getLong(0))), new KeyValue("title", cursor.getString(1) != null ? cursor.getString(1) : ""), new KeyValue("notes", cursor.getString(2) != null ? cursor.getString(2) : ""), new KeyValue("start", cursor.getLong(3)), new KeyValue("end", cursor.getLong(4)), new KeyValue("storage", "Android Calendar")};
          result.add(MapBuilders.mapOf(pairs));
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * createEvent uses this list as the set of writable calendars, and getEvent uses it to look up
   * names. isDefault is true only when IS_PRIMARY is 1.
   */
  public final ArrayList listCalendars() {
    String[] projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.IS_PRIMARY};

    ArrayList result = new ArrayList();
    Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ? AND " + CalendarContract.Calendars.VISIBLE + " = 1", new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, CalendarContract.Calendars._ID + " ASC");

    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          KeyValue[] pairs = new KeyValue[]{new KeyValue("id", String.valueOf(cursor.getLong(0))), new KeyValue("title", cursor.getString(1) != null ? cursor.getString(1) : ""), new KeyValue("accountLabel", cursor.getString(2) != null ? cursor.getString(2) : ""), new KeyValue("isDefault", cursor.getInt(3) == 1)};
          result.add(MapBuilders.mapOf(pairs));
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  public final void checkNotCancelled(String operationId) throws ValidationException {
    boolean isCancelled;
    synchronized (cancelledOperations) {
      // Reads all three cancel sources under one lock, then throws outside it.
      isCancelled = cancelled || disposed || cancelledOperations.contains(operationId);
    }
    if (isCancelled) {
      throw new ValidationException("cancelled", "Operation cancelled before writing");
    }
  }

  /**
   * The check for a call whose pending ledger entry is already saved. Nothing is written yet, so a
   * cancel drops that entry and a retry with the same operationId can still write.
   */
  public final void checkNotCancelledBeforeWrite(String operationId) throws ValidationException {
    try {
      checkNotCancelled(operationId);
    } catch (ValidationException cancelledBeforeWrite) {
      // commit writes synchronously, so the pending entry is gone before the caller sees the
      // cancellation.
      prefs.edit().remove(PREFIX_OPERATION + operationId).commit();
      throw cancelledBeforeWrite;
    }
  }

  /**
   * Overwrites the pending ledger entry with state done, the fingerprint string and the receipt.
   * When objectKey is given, it stores the receipt under that key in the same editor commit, so
   * both changes are applied together.
   */
  public final LinkedHashMap saveReceipt(String operationId, JSONObject requestFingerprint, JSONObject receipt, String objectKey) throws JSONException, ValidationException {
    if (objectKey != null) {
      // Notes and reminders are written by this commit itself, so their final cancellation check
      // happens here.
      checkNotCancelledBeforeWrite(operationId);
    }
    JSONObject operation = new JSONObject().put("state", "done").put("request", requestFingerprint.toString()).put("receipt", receipt);

    SharedPreferences.Editor editor = prefs.edit().putString(PREFIX_OPERATION + operationId, operation.toString());

    if (objectKey != null) {
      editor.putString(objectKey, receipt.toString());
    }

    if (!editor.commit()) {
      throw new ValidationException("unknown", "Object created but receipt could not be saved");
    }

    // Returns the same map shape that checkLedger produces when it replays this receipt.
    return jsonToMap(receipt);
  }

  /**
   * Follows the same ledger flow as createEvent, but the note is the receipt itself, stored under
   * note:<uuid>.
   */
  public final LinkedHashMap createNote(MethodCall call) {
    try {
      String operationId = parseString(call, "operationId", MAX_OPERATION_ID, true);
      String title = parseString(call, "title", MAX_TITLE_UTF8_BYTES, true);
      String notes = parseString(call, "notes", MAX_NOTES_UTF8_BYTES, false);

      JSONObject requestFingerprint = new JSONObject().put("kind", KIND_NOTE).put("title", title).put("notes", notes);
      checkNotCancelled(operationId);

      LinkedHashMap prior = checkLedger(operationId, requestFingerprint);
      if (prior != null) {
        return prior;
      }

      // The random id is made only after checkLedger finds no entry, so a replay returns the first
      // id instead of a new one.
      String id = UUID.randomUUID().toString();

      JSONObject receipt = new JSONObject(requestFingerprint.toString()).put("id", id).put("operationId", operationId).put("storage", "Acme app storage");
      return saveReceipt(operationId, requestFingerprint, receipt, PREFIX_NOTE + id);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final java.util.Map getObject(MethodCall call) {
    try {
      // The kind is capped at MAX_KIND bytes, and then only calendar, reminder or note are
      // accepted.
      String kind = parseString(call, "kind", MAX_KIND, true);
      String id = parseString(call, "id", MAX_OBJECT_ID, true);
      if (!ArrayUtils.asList(new String[]{KIND_CALENDAR, KIND_REMINDER, KIND_NOTE}).contains(kind)) {
        throwInvalidArguments("Invalid kind");
      }

      if (kind.equals(KIND_CALENDAR)) {
        return getEvent(id);
      }

      // For note and reminder, kind + ":" + id rebuilds the same key that the note: and reminder:
      // prefixes produced on save.
      String raw = prefs.getString(kind + ":" + id, null);
      if (raw == null) return null;
      return jsonToMap(new JSONObject(raw));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final LinkedHashMap createReminder(MethodCall call) {
    try {
      String operationId = parseString(call, "operationId", MAX_OPERATION_ID, true);
      String title = parseString(call, "title", MAX_TITLE_UTF8_BYTES, true);
      String notes = parseString(call, "notes", MAX_NOTES_UTF8_BYTES, false);
      // due is optional and is null when absent.
      Long due = parseTimestamp(call, "due", false);

      JSONObject requestFingerprint = new JSONObject().put("kind", KIND_REMINDER).put("title", title).put("notes", notes);
      // Adds due to the fingerprint only when present, so calls with and without due count as
      // different requests in checkLedger.
      if (due != null) {
        requestFingerprint.put("due", due.longValue());
      }

      checkNotCancelled(operationId);

      LinkedHashMap prior = checkLedger(operationId, requestFingerprint);
      if (prior != null) {
        return prior;
      }

      String id = UUID.randomUUID().toString();

      // Besides the fields createNote adds, the receipt records notificationScheduled as false.
      JSONObject receipt = new JSONObject(requestFingerprint.toString()).put("id", id).put("operationId", operationId).put("storage", "Acme app storage").put("notificationScheduled", false);

      return saveReceipt(operationId, requestFingerprint, receipt, PREFIX_REMINDER + id);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final List listObjects(MethodCall call) {
    int parsedLimit = parseLimit(call);

    // getAll includes the op: ledger entries as well as the stored notes and reminders.
    java.util.Map<String, ?> all = prefs.getAll();
    Set entries = all.entrySet();

    // Lazily walks the stored entries and keeps at most parsedLimit of them.
    IterableSequence entrySequence = new IterableSequence(0, entries);
    EntryFunction entryFilter = new EntryFunction(0);
    DerivedSequence filtered = new DerivedSequence(entrySequence, entryFilter, 2);
    if (parsedLimit >= 0) {
      ElementSequence limited = parsedLimit == 0 ? EmptyElementSequence.INSTANCE : (Object) filtered instanceof TakeableSequence ? ((TakeableSequence) (Object) filtered).take(parsedLimit) : new LimitedSequence(filtered, parsedLimit, 1);
      EntryFunction toObject = new EntryFunction(1, this);
      return SequencesKt.toList(new DerivedSequence(limited, toObject));
    }
    ArgumentChecks.fail(MessageText.concat("Requested element count ", parsedLimit, " is less than zero."));
    return null;
  }

  // Returns the saved receipt of a finished operation, or records the operation as pending.
  public final LinkedHashMap checkLedger(String operationId, JSONObject requestFingerprint) throws JSONException, ValidationException {
    // Uses the same op: key that saveReceipt and checkNotCancelledBeforeWrite write and remove.
    String ledgerKey = PREFIX_OPERATION + operationId;

    String raw = prefs.getString(ledgerKey, null);
    if (raw != null) {
      JSONObject operation = new JSONObject(raw);
      // Fingerprints are compared as JSON strings, so key order matters as much as values. Each
      // create method here builds its fingerprint with a fixed sequence of puts.
      if (!Checks.areEqual(operation.getString("request"), requestFingerprint.toString())) {
        throw new ValidationException("operation_conflict", "Operation ID has different arguments");
      }

      // A pending entry means an earlier call got past this point and may have written. Retries
      // fail with unknown until saveReceipt replaces the entry or a pre-write cancel removes it.
      if (!Checks.areEqual(operation.optString("state"), "done")) {
        throw new ValidationException("unknown", "Prior write may have reached storage");
      }

      return jsonToMap(operation.getJSONObject("receipt"));
    }

    JSONObject pending = new JSONObject().put("state", "pending").put("request", requestFingerprint.toString());
    // The pending mark is committed synchronously before any write, so a call that writes and then
    // fails still leaves a record that blocks a duplicate.
    if (!prefs.edit().putString(PREFIX_OPERATION + operationId, pending.toString()).commit()) {
      throw new ValidationException("unavailable", "Operation ledger could not be saved");
    }

    return null;
  }

  public AgentObjectStore(MainActivity activity, ChannelMessenger messenger) {
    this.activity = activity;
    this.channel = new MethodChannelBridge(messenger, "io.rylis.app/agent-platform");
    this.mainHandler = new Handler(Looper.getMainLooper());
    // A private preferences file that holds both the ledger and the stored objects.
    this.prefs = activity.getSharedPreferences("agent_objects_v1", Context.MODE_PRIVATE);
    this.permissionRequests = new LinkedHashMap();
    this.nextRequestCode = 6040;
    this.cancelledOperations = new java.util.LinkedHashSet();

    // Registered last, after every field a handler call may read has been set.
    channel.setMethodCallHandler(new MultiChannelHandler(0, this));
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so nothing is checked at runtime and the original throwable
    // propagates. The RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
