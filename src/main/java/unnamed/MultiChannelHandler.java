/*
 * Routes platform channel calls to one of four roles, picked by the integer kind set at
 * construction, with target cast to a different type in each role. Kind 0 serves device tools on
 * an AgentObjectStore: some requests are answered at once, others are checked and then handed to
 * AgentObjectStore.EXECUTOR through DispatchRunnable. Calendar calls that lack permissions are
 * parked in permissionRequests under a fresh request code. Kind 1 serves a VoiceSessionHandler,
 * covering account generations, guest invitations, speech sessions, buffered events and PDF export
 * of a confirmed agreement. Kind 2 copies assets and reports the native library directory, and any
 * other kind answers free-space queries for MainActivity. onReply is a separate path that
 * completes an EventHandledCallback reached through a second MultiChannelHandler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.speech.SpeechRecognizer;
import android.util.Log;

import io.rylis.app.MainActivity;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method reads or changes fields of the shared target object, such as cancelledOperations,
 * nextRequestCode, pendingLink, accountToken, generation and exports. A kind paired with the wrong
 * target type throws ClassCastException on the first call.
 */
public final class MultiChannelHandler implements ChannelHandler, MethodCallHandler {
    // Selects which channel's calls this handler serves and how target is interpreted.
    public final int kind;
    /**
     * Its runtime type depends on kind, and for onReply it must be another MultiChannelHandler
     * whose own target is an EventHandledCallback.
     */
    public final Object target;

    public MultiChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The callback completes on every path that reaches the last line. A null reply, or a
     * JSONException from a missing or non-boolean "handled", leaves handled false, so the event
     * counts as not handled.
     */
    @Override
    public void onReply(Object reply) {
        MultiChannelHandler owner = (MultiChannelHandler) this.target;
        boolean handled = false;
        if (reply != null) {
            try {
                // org.json getBoolean accepts a Boolean or the strings "true"/"false", and throws
                // JSONException for anything else.
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException exception) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + exception);
            }
        }
        ((EventHandledCallback) owner.target).complete(handled);
    }

    /**
     * Each branch answers result exactly once, or passes it to a runnable, a callback or a stored
     * permission request that takes over the reply.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        int kind = this.kind;
        Object target = this.target;
        if (kind == 0) {
            AgentObjectStore agentObjectStore = (AgentObjectStore) target;
            // A closed store refuses every method before the method name is looked at.
            if (agentObjectStore.cancelled) {
                result.error("unavailable", "Activity closed", null);
                return;
            }
            String method = call.method;
            // The guard is also needed because a switch on a null String throws
            // NullPointerException.
            if (method == null) {
                result.notImplemented();
                return;
            }
            switch (method) {
                // Answered on the calling thread. calendar.list needs only READ_CALENDAR, while
                // calendar.create and calendarPermission need both READ and WRITE. A missing
                // permission is reported as required on use, because the calendar path below
                // requests it when a call arrives.
                case "capabilities": {
                    Activity activity = agentObjectStore.activity;
                    Map availability = MapBuilders.mapOf(
                            new KeyValue("device.status", "available"),
                            new KeyValue("calendar.list",
                                    activity.checkSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED
                                            ? "available" : "permission_required_on_use"),
                            new KeyValue("calendar.create",
                                    activity.checkSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED
                                            && activity.checkSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED
                                            ? "available" : "permission_required_on_use"),
                            new KeyValue("reminders.list", "available"),
                            new KeyValue("reminders.create", "available"),
                            new KeyValue("notes.create", "available"));
                    result.success(MapBuilders.mapOf(
                            new KeyValue("tools", ListFactory.listOf(new String[]{"device.status", "calendar.list",
                                    "calendar.create", "reminders.list", "reminders.create", "notes.create"})),
                            new KeyValue("availability", availability),
                            new KeyValue("calendarPermission",
                                    activity.checkSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED
                                            && activity.checkSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED
                                            ? "granted" : "not_granted"),
                            new KeyValue("remindersStorage", "Pactly app storage; no timed alarm promised"),
                            new KeyValue("notesStorage", "Pactly app storage")));
                    return;
                }
                // These three skip all argument and permission checks here and go straight to the
                // executor in mode 0 with the whole call.
                case "remindersList":
                case "remindersCreate":
                case "notesCreate":
                    AgentObjectStore.EXECUTOR.execute(new DispatchRunnable(agentObjectStore, call, result, 0));
                    return;
                case "deviceStatus": {
                    BatteryManager batteryManager =
                            (BatteryManager) agentObjectStore.activity.getSystemService("batterymanager");
                    // The charge level in percent.
                    int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    // getCurrentThermalStatus exists only from API 29 (Q), so older devices always
                    // report "unknown".
                    PowerManager powerManager = (PowerManager) agentObjectStore.activity.getSystemService("power");
                    String thermalState;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Six platform levels fold into four labels. Moderate and severe both
                        // become "serious", and critical, emergency and shutdown all become
                        // "critical".
                        switch (powerManager.getCurrentThermalStatus()) {
                            case PowerManager.THERMAL_STATUS_NONE:
                                thermalState = "nominal";
                                break;
                            case PowerManager.THERMAL_STATUS_LIGHT:
                                thermalState = "fair";
                                break;
                            case PowerManager.THERMAL_STATUS_MODERATE:
                            case PowerManager.THERMAL_STATUS_SEVERE:
                                thermalState = "serious";
                                break;
                            case PowerManager.THERMAL_STATUS_CRITICAL:
                            case PowerManager.THERMAL_STATUS_EMERGENCY:
                            case PowerManager.THERMAL_STATUS_SHUTDOWN:
                                thermalState = "critical";
                                break;
                            default:
                                thermalState = "unknown";
                                break;
                        }
                    } else {
                        thermalState = "unknown";
                    }
                    // Only 0..100 passes through. For example, 57 becomes 57 and 100 stays 100,
                    // while a negative or over-range reading becomes null.
                    Integer batteryPercent = batteryLevel < 0 || batteryLevel >= 101 ? null : Integer.valueOf(batteryLevel);
                    result.success(MapBuilders.mapOf(
                            new KeyValue("batteryPercent", batteryPercent),
                            new KeyValue("thermalState", thermalState),
                            new KeyValue("charging", batteryManager.isCharging()),
                            new KeyValue("lowPowerMode", powerManager.isPowerSaveMode()),
                            new KeyValue("memoryWarningCount", agentObjectStore.memoryWarningCount)));
                    return;
                }
                // The id must be non-null and non-blank, and its length in chars must not exceed
                // MAX_OPERATION_ID. Only the id string, not the call, goes to the runnable, in
                // mode 1.
                case "lookupOperation": {
                    String operationId = (String) call.argument("operationId");
                    if (operationId != null && !StringExtensions.isBlank(operationId) && operationId.length() <= AgentObjectStore.MAX_OPERATION_ID) {
                        AgentObjectStore.EXECUTOR.execute(new DispatchRunnable(agentObjectStore, operationId, result, 1));
                        return;
                    }
                    result.error("invalid_arguments", "Invalid operation ID", null);
                    return;
                }
                case "cancelOperation": {
                    String operationId = (String) call.argument("operationId");
                    // Here the limit is measured in UTF-8 bytes, so an id of ten two-byte
                    // characters counts as 20.
                    if (operationId != null && !StringExtensions.isBlank(operationId)
                            && operationId.getBytes(Charsets.UTF_8).length <= AgentObjectStore.MAX_OPERATION_ID) {
                        // The set holds at most 1,024 distinct ids. A new id beyond that is not
                        // stored and marks the store disposed, so every later write is refused,
                        // while re-cancelling a stored id still works. The caller gets true in
                        // every case. Changes to the set lock the set itself.
                        synchronized (agentObjectStore.cancelledOperations) {
                            if (agentObjectStore.cancelledOperations.size() >= 1024
                                    && !agentObjectStore.cancelledOperations.contains(operationId)) {
                                agentObjectStore.disposed = true;
                            } else {
                                agentObjectStore.cancelledOperations.add(operationId);
                            }
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                    result.error("invalid_arguments", "Invalid operation ID", null);
                    return;
                }
                // These four fall through the switch to the shared check-then-permission path
                // below.
                case "readCreatedObject":
                case "calendarTargets":
                case "calendarList":
                case "calendarCreate":
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            // readCreatedObject for any kind other than "calendar", including a missing kind,
            // needs no calendar permission and is dispatched unchecked.
            String objectKind = (String) call.argument("kind");
            if (Checks.areEqual(call.method, "readCreatedObject") && !Checks.areEqual(objectKind, "calendar")) {
                AgentObjectStore.EXECUTOR.execute(new DispatchRunnable(agentObjectStore, call, result, 0));
                return;
            }
            Activity activity = agentObjectStore.activity;
            String calendarMethod;
            // This block only checks arguments and keeps none of the parsed values. The helpers
            // signal bad input with ValidationException.
            try {
                calendarMethod = call.method;
                if (Checks.areEqual(calendarMethod, "calendarList")) {
                    // Both timestamps are required, and the window must be non-empty and no longer
                    // than MAX_CALENDAR_QUERY_RANGE_MS. For example, start == end is refused as an
                    // invalid range.
                    long startWriteTime = AgentObjectStore.parseTimestamp(call, "start", true).longValue();
                    long endWriteTime = AgentObjectStore.parseTimestamp(call, "end", true).longValue();
                    if (endWriteTime <= startWriteTime || endWriteTime - startWriteTime > AgentObjectStore.MAX_CALENDAR_QUERY_RANGE_MS) {
                        AgentObjectStore.throwInvalidArguments("Invalid calendar range");
                        throw null;
                    }
                    // Called for its check alone; the parsed limit is discarded.
                    AgentObjectStore.parseLimit(call);
                } else if (Checks.areEqual(calendarMethod, "calendarCreate")) {
                    AgentObjectStore.parseString(call, "operationId", AgentObjectStore.MAX_OPERATION_ID, true);
                    AgentObjectStore.parseString(call, "title", AgentObjectStore.MAX_TITLE_UTF8_BYTES, true);
                    AgentObjectStore.parseString(call, "notes", AgentObjectStore.MAX_NOTES_UTF8_BYTES, false);
                    // calendarId is optional, but when it is present it must pass the same string
                    // check with a limit of 256.
                    if (call.argument("calendarId") != null) {
                        AgentObjectStore.parseString(call, "calendarId", 256, true);
                    }
                    long startWriteTime = AgentObjectStore.parseTimestamp(call, "start", true).longValue();
                    long endWriteTime = AgentObjectStore.parseTimestamp(call, "end", true).longValue();
                    // The event must end after it starts and last at most MAX_EVENT_DURATION_MS.
                    if (endWriteTime <= startWriteTime || endWriteTime - startWriteTime > AgentObjectStore.MAX_EVENT_DURATION_MS) {
                        AgentObjectStore.throwInvalidArguments("Invalid calendar duration");
                        throw null;
                    }
                } else if (Checks.areEqual(calendarMethod, "readCreatedObject")) {
                    AgentObjectStore.parseString(call, "id", AgentObjectStore.MAX_OBJECT_ID, true);
                }
            } catch (final ValidationException exception) {
                result.error(exception.code, exception.message, null);
                return;
            }
            // Only calendarCreate needs write access, and every other calendar path needs read
            // access alone.
            Iterable permissions = Checks.areEqual(calendarMethod, "calendarCreate")
                    ? ListFactory.listOf(new String[]{"android.permission.READ_CALENDAR",
                    "android.permission.WRITE_CALENDAR"})
                    : SingleLists.listOf("android.permission.READ_CALENDAR");
            ArrayList missingPermissions = new ArrayList<>();
            for (Object permission : permissions) {
                if (activity.checkSelfPermission((String) permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
            // Only when nothing is missing does the call run immediately on the executor.
            if (missingPermissions.isEmpty()) {
                AgentObjectStore.EXECUTOR.execute(new DispatchRunnable(agentObjectStore, call, result, 0));
                return;
            }
            // The counter gives each parked call its own code, and call plus result are stored
            // under that code. The result is left unanswered here, so the stored pair is the only
            // route to a reply.
            int requestCode = agentObjectStore.nextRequestCode;
            agentObjectStore.nextRequestCode = requestCode + 1;
            agentObjectStore.permissionRequests.put(requestCode, new KeyValue(call, result));
            // Only the permissions not yet granted are requested.
            activity.requestPermissions((String[]) missingPermissions.toArray(new String[0]), requestCode);
        } else if (kind == 1) {
            VoiceSessionHandler voiceSessionHandler = (VoiceSessionHandler) target;
            Map exports = voiceSessionHandler.exports;
            Handler handler = voiceSessionHandler.mainHandler;
            EventQueue eventQueue = voiceSessionHandler.eventBuffer;
            // A closed session refuses every method, including account setup.
            if (voiceSessionHandler.closed) {
                result.error("unavailable", null, null);
                return;
            }
            String method = call.method;
            // With an account token present, the answer is null and pendingLink is kept. Without
            // one, the link is consumed even when it is expired or of another kind, and it is
            // returned only when its expiry millis in second are still in the future and its kind
            // is "invitation".
            if (Checks.areEqual(method, "takeGuestInvitation")) {
                KeyValue pendingLink = voiceSessionHandler.pendingLink;
                if (voiceSessionHandler.accountToken != null) {
                    result.success(null);
                } else {
                    voiceSessionHandler.pendingLink = null;
                    Map invitation = null;
                    if (pendingLink != null && ((Number) pendingLink.second).longValue() > System.currentTimeMillis()) {
                        Map link = (Map) pendingLink.first;
                        if (Checks.areEqual(link.get("kind"), "invitation")) {
                            invitation = link;
                        }
                    }
                    result.success(invitation);
                }
            } else if (Checks.areEqual(method, "capabilities")) {
                // speech_available is true only from API 33 (Tiramisu), and billing and push are
                // always reported as unavailable.
                result.success(MapBuilders.mapOf(new KeyValue("platform", "android"), new KeyValue("billing_available", Boolean.FALSE), new KeyValue("push_available", Boolean.FALSE), new KeyValue("pdf_available", Boolean.TRUE), new KeyValue("speech_available", Boolean.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)), new KeyValue("speech_requires_locale_check", Boolean.TRUE)));
            } else if (Checks.areEqual(method, "configureAccount")) {
                // generation is required and may equal the current one, so repeating a
                // configuration is accepted. For example, with current generation 5, a call
                // carrying 4 gets stale_account while 5 or 6 succeeds. An absent token means
                // signed out, but a token that trims to null is refused.
                Number number = (Number) call.argument("generation");
                Long generation = number != null ? number.longValue() : null;
                String rawToken = (String) call.argument("account_token");
                String token = rawToken == null ? null : Agreement.trimmedString(rawToken);
                if (generation != null && generation.longValue() >= voiceSessionHandler.generation && (rawToken == null || token != null)) {
                    // The running session ends before any account state changes.
                    voiceSessionHandler.cancelSession(false);
                    String previousToken = voiceSessionHandler.accountToken;
                    // pendingLink is dropped only when switching away from an existing token to a
                    // different one or to none, so a first sign-in keeps it.
                    if (previousToken != null && !previousToken.equals(token)) {
                        voiceSessionHandler.pendingLink = null;
                    }
                    voiceSessionHandler.accountToken = token;
                    voiceSessionHandler.generation = generation.longValue();
                    // Buffered events and exports from the previous account are discarded before
                    // any new event is queued.
                    eventQueue.clear();
                    voiceSessionHandler.clearExports();
                    // A still-valid link is replayed as an event once a token is present, and an
                    // expired one is dropped. A valid link with no token stays for
                    // takeGuestInvitation.
                    KeyValue pendingLink = voiceSessionHandler.pendingLink;
                    if (pendingLink != null && ((Number) pendingLink.second).longValue() > System.currentTimeMillis() && voiceSessionHandler.accountToken != null) {
                        voiceSessionHandler.sendEvent((Map) pendingLink.first);
                    } else if (pendingLink != null && ((Number) pendingLink.second).longValue() <= System.currentTimeMillis()) {
                        voiceSessionHandler.pendingLink = null;
                    }
                    result.success(null);
                } else {
                    result.error("stale_account", null, null);
                }
            } else if (!voiceSessionHandler.matchesAccount(call)) {
                result.error("stale_account", null, null);
            } else {
                if (method != null) {
                    switch (method) {
                        case "speechCancel":
                            voiceSessionHandler.cancelSession(true);
                            result.success(null);
                            return;
                        case "releaseExport": {
                            // An unknown or already released id still succeeds. The entry is
                            // removed from the map before deletion, and the delete result is
                            // ignored.
                            String exportId = Agreement.trimmedString(call.argument("export_id"));
                            if (exportId == null) {
                                result.error("invalid_export", null, null);
                                return;
                            }
                            File file = (File) exports.remove(exportId);
                            if (file != null) {
                                file.delete();
                            }
                            result.success(null);
                            return;
                        }
                        case "pushRequestPermission":
                            result.error("push_unconfigured", null, null);
                            return;
                        case "storePurchase":
                            result.error("store_products_unconfigured", null, null);
                            return;
                        case "drainEvents": {
                            // The whole buffer is returned as a list and then emptied, so a
                            // drained event is not returned again.
                            List events = IterableUtils.toList(eventQueue);
                            eventQueue.clear();
                            result.success(events);
                            return;
                        }
                        case "speechCapabilities": {
                            // A locale that does not normalize is answered at once with
                            // available=false. Otherwise SpeechCallback delivers the answer
                            // asynchronously.
                            String locale = VoiceSessionHandler.normalizeLocale((String) call.argument("locale"));
                            if (locale == null) {
                                Map unavailable = Collections.singletonMap("available", Boolean.FALSE);
                                result.success(unavailable);
                                return;
                            }
                            voiceSessionHandler.checkOnDeviceSupport(locale, new SpeechCallback(result, voiceSessionHandler, call, 0));
                            return;
                        }
                        case "exportAgreementPDF": {
                            Map agreement = (Map) call.argument("agreement");
                            String canonicalText = null;
                            // Builds the document text only for a fully confirmed, untampered agreement.
                            validation:
                            if (agreement != null) {
                                // One timestamp serves every time comparison below, so they all
                                // agree.
                                long now = System.currentTimeMillis();
                                if (!Checks.areEqual(agreement.get("lifecycle"), "agreed")
                                        || Agreement.trimmedString(agreement.get("agreement_id")) == null) {
                                    break validation;
                                }
                                String canonicalHash = Agreement.validHash(agreement.get("canonical_hash"));
                                if (canonicalHash == null) {
                                    break validation;
                                }
                                String canonicalJson = Agreement.boundedString(300000, agreement.get("canonical_json"));
                                // The stored JSON must hash exactly to canonical_hash.
                                // String.equals is case-sensitive, so any difference in letter
                                // case also fails.
                                if (canonicalJson == null || !Agreement.sha256(canonicalJson).equals(canonicalHash)) {
                                    break validation;
                                }
                                String bundleHash = Agreement.validHash(agreement.get("bundle_hash"));
                                if (bundleHash == null) {
                                    break validation;
                                }
                                Object revisionValue = agreement.get("revision");
                                if (!(revisionValue instanceof Number)) {
                                    break validation;
                                }
                                // longValue truncates a fraction, so a revision of 0.5 becomes 0
                                // and is refused. The smallest accepted revision is 1.
                                long revision = ((Number) revisionValue).longValue();
                                if (revision <= 0L) {
                                    break validation;
                                }
                                String language = Agreement.boundedString(16, agreement.get("canonical_language"));
                                if (language == null) {
                                    break validation;
                                }
                                String text = Agreement.boundedString(131072, agreement.get("canonical_text"));
                                if (text == null) {
                                    break validation;
                                }
                                Object validUntilValue = agreement.get("valid_until_ms");
                                if (!(validUntilValue instanceof Number)) {
                                    break validation;
                                }
                                // NaN and infinities fail the Math.abs test, because every
                                // comparison with NaN is false. For example, with now = 1,000,000
                                // a value of 1,200,000 passes, while 1,000,000 or 1,400,000 fails.
                                double validUntil = ((Number) validUntilValue).doubleValue();
                                // Must be finite and expire within the next five minutes.
                                if (!(Math.abs(validUntil) <= Double.MAX_VALUE)
                                        || validUntil <= now
                                        || validUntil > now + 300000L) {
                                    break validation;
                                }
                                Object acceptancesValue = agreement.get("acceptances");
                                // Exactly two acceptances are required.
                                if (!(acceptancesValue instanceof List) || ((List) acceptancesValue).size() != 2) {
                                    break validation;
                                }
                                // The sets catch duplicates through add returning false.
                                // confirmations collects one display line per acceptance, in list
                                // order.
                                Set participants = new LinkedHashSet<>();
                                Set seats = new LinkedHashSet<>();
                                ArrayList confirmations = new ArrayList<>();
                                for (Object acceptanceValue : (List) acceptancesValue) {
                                    if (!(acceptanceValue instanceof Map)) {
                                        break validation;
                                    }
                                    Map acceptance = (Map) acceptanceValue;
                                    String participantId = Agreement.trimmedString(acceptance.get("participant_id"));
                                    if (participantId == null) {
                                        break validation;
                                    }
                                    Object seatValue = acceptance.get("seat");
                                    if (!(seatValue instanceof String)) {
                                        break validation;
                                    }
                                    String seat = (String) seatValue;
                                    String acceptedAt = Agreement.boundedString(40, acceptance.get("accepted_at"));
                                    // Seats are limited to A and B, and with exactly two entries
                                    // and no repeats, each seat appears once. Both hashes must
                                    // equal the agreement's, and each acceptance must carry a
                                    // valid translation_hash.
                                    if (acceptedAt == null
                                            || !ArrayConversions.toSet(new String[]{"A", "B"}).contains(seat)
                                            || !participants.add(participantId)
                                            || !seats.add(seat)
                                            || !Checks.areEqual(acceptance.get("canonical_hash"), canonicalHash)
                                            || !Checks.areEqual(acceptance.get("bundle_hash"), bundleHash)
                                            || Agreement.validHash(acceptance.get("translation_hash")) == null) {
                                        break validation;
                                    }
                                    // accepted_at must be an ISO-8601 instant, and any parse
                                    // failure ends validation.
                                    try {
                                        Instant.parse(acceptedAt);
                                    } catch (Throwable exception) {
                                        break validation;
                                    }
                                    confirmations.add(seat + " \u00b7 " + acceptedAt + " \u00b7 " + participantId);
                                }
                                // The document starts with a fixed heading, a canonical line and
                                // the text. For example, language "en" and revision 3 give
                                // "Canonical · en · revision 3".
                                ArrayList sections = ListFactory.mutableListOf(new String[]{"PACTLY \u00b7 \u041a\u043e\u043c\u043f\u0440\u043e\u043c\u0438\u0441\u0441",
                                        "Canonical \u00b7 " + language + " \u00b7 revision " + revision, text});
                                // translations is optional, but when the key is present it must be
                                // a list of at most two. An empty list is accepted and adds no
                                // section.
                                if (agreement.containsKey("translations")) {
                                    Object translationsValue = agreement.get("translations");
                                    if (!(translationsValue instanceof List) || ((List) translationsValue).size() > 2) {
                                        break validation;
                                    }
                                    Set languages = new LinkedHashSet<>();
                                    for (Object translationValue : (List) translationsValue) {
                                        if (!(translationValue instanceof Map)) {
                                            break validation;
                                        }
                                        Map translation = (Map) translationValue;
                                        String translationLanguage = Agreement.boundedString(16, translation.get("language"));
                                        if (translationLanguage == null) {
                                            break validation;
                                        }
                                        String translationText = Agreement.boundedString(131072, translation.get("text"));
                                        if (translationText == null) {
                                            break validation;
                                        }
                                        String translationHash = Agreement.validHash(translation.get("hash"));
                                        if (translationHash == null) {
                                            break validation;
                                        }
                                        String translationJson = Agreement.boundedString(300000, translation.get("canonical_json"));
                                        // Translation languages must be distinct, and each JSON
                                        // must hash to its declared hash, in the same way as the
                                        // canonical text.
                                        if (translationJson == null || !languages.add(translationLanguage)
                                                || !Agreement.sha256(translationJson).equals(translationHash)) {
                                            break validation;
                                        }
                                        sections.add("Translation \u00b7 " + translationLanguage + "\n\n" + translationText);
                                    }
                                }
                                // The confirmation lines are joined with newlines, in acceptance
                                // order.
                                sections.add("Confirmed by both participants\n"
                                        .concat(IterableUtils.joinToString(confirmations, "\n", null, null, null, 62)));
                                sections.add("Canonical SHA-256: " + canonicalHash + "\nBundle SHA-256: " + bundleHash);
                                sections.add("Personal record of the participants\u2019 agreement. PACTLY does not certify legal validity; this is not a notarized document.\n\u041b\u0438\u0447\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u0441\u043e\u0433\u043b\u0430\u0441\u043e\u0432\u0430\u043d\u043d\u043e\u0433\u043e \u0438\u0442\u043e\u0433\u0430. PACTLY \u043d\u0435 \u0443\u0434\u043e\u0441\u0442\u043e\u0432\u0435\u0440\u044f\u0435\u0442 \u044e\u0440\u0438\u0434\u0438\u0447\u0435\u0441\u043a\u0443\u044e \u0441\u0438\u043b\u0443; \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442 \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043d\u043e\u0442\u0430\u0440\u0438\u0430\u043b\u044c\u043d\u044b\u043c.");
                                // Sections are separated by blank lines. A document over 450000
                                // UTF-8 bytes is refused just like an unconfirmed agreement.
                                String document = IterableUtils.joinToString(sections, "\n\n", null, null, null, 62);
                                if (document.getBytes(Charsets.UTF_8).length <= 450000) {
                                    canonicalText = document;
                                }
                            }
                            if (canonicalText == null) {
                                result.error("agreement_not_confirmed", null, null);
                                return;
                            }
                            // A random UUID names both the export id and the file <id>.pdf.
                            String exportId = UUID.randomUUID().toString();
                            File exportFile = new File(voiceSessionHandler.exportsDir(), exportId + ".pdf");
                            try {
                                // mkdirs returns false when the directory already exists, so the
                                // call fails only if there is still no directory afterwards.
                                if (!voiceSessionHandler.exportsDir().mkdirs()) {
                                    if (!voiceSessionHandler.exportsDir().isDirectory()) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                }
                                VoiceSessionHandler.writePdf(exportFile, canonicalText);
                                // The export is registered only after the write succeeds, so a
                                // failed write leaves the map unchanged.
                                exports.put(exportId, exportFile);
                                result.success(MapBuilders.mapOf(new KeyValue("export_id", exportId), new KeyValue("path", exportFile.getAbsolutePath()), new KeyValue("mime_type", "application/pdf")));
                                // Scheduled on the main handler 900000 ms, or 15 minutes, after a
                                // successful export.
                                handler.postDelayed(new ExportCleanupTask(voiceSessionHandler, exportId, 5), 900000L);
                                return;
                            } catch (Exception exception) {
                                // Any failure, including the directory check, removes a partial
                                // file and reports export_unavailable.
                                exportFile.delete();
                                result.error("export_unavailable", null, null);
                                return;
                            }
                        }
                        case "clearInvitation":
                            // The pending link is cleared whether or not one exists.
                            voiceSessionHandler.pendingLink = null;
                            result.success(null);
                            return;
                        case "speechStop": {
                            // Stopping needs the current session id, and a mismatch or a missing
                            // id is refused.
                            if (!Checks.areEqual(voiceSessionHandler.sessionId, call.argument("session_id"))) {
                                result.error("voice_unavailable", null, null);
                                return;
                            }
                            SpeechRecognizer speechRecognizer = voiceSessionHandler.recognizer;
                            if (speechRecognizer != null) {
                                speechRecognizer.stopListening();
                            }
                            // The runnable captures sessionCounter as it is now, 8000 ms before it
                            // runs.
                            handler.postDelayed(new VersionCheckRunnable(voiceSessionHandler.sessionCounter, voiceSessionHandler), 8000L);
                            result.success(null);
                            return;
                        }
                        case "pushRegister":
                            result.error("push_unconfigured", null, null);
                            return;
                        case "storeProducts":
                            result.error("store_products_unconfigured", null, null);
                            return;
                        case "speechStart":
                            // The result is handed over, and no reply is made here.
                            voiceSessionHandler.startRecognition(call, result);
                            return;
                        case "storeFinish":
                            result.error("store_products_unconfigured", null, null);
                            return;
                        case "storeRestore":
                            result.error("store_products_unconfigured", null, null);
                            return;
                        // Unknown names, and a null method, reach notImplemented below.
                        default:
                            break;
                    }
                }
                result.notImplemented();
            }
        } else if (kind == 2) {
            AssetFileCopier assetFileCopier = (AssetFileCopier) target;
            String method = call.method;
            if (Checks.areEqual(method, "copyAssetToFile")) {
                try {
                    Object argument = call.argument("assetPath");
                    // A missing argument throws NullPointerException here, which the catch reports
                    // as COPY_ERROR. The literal "success" is returned only after copyAsset
                    // returns.
                    Objects.requireNonNull(argument);
                    String assetPath = (String) argument;
                    Object argument2 = call.argument("destPath");
                    Objects.requireNonNull(argument2);
                    assetFileCopier.copyAsset(assetPath, (String) argument2);
                    result.success("success");
                } catch (Exception e) {
                    result.error("COPY_ERROR", e.getMessage(), null);
                }
            } else if (Checks.areEqual(method, "getNativeLibraryDir")) {
                try {
                    Context context = assetFileCopier.context;
                    // A null context goes through throwUninitialized, and the catch turns that
                    // into NATIVE_LIB_DIR_ERROR.
                    if (context == null) {
                        Checks.throwUninitialized("context");
                        throw null;
                    }
                    result.success(NativeLibraryUtils.nativeLibraryDir(context));
                } catch (Exception e2) {
                    result.error("NATIVE_LIB_DIR_ERROR", e2.getMessage(), null);
                }
            } else {
                result.notImplemented();
            }
        } else {
            MainActivity mainActivity = (MainActivity) target;
            if (!Checks.areEqual(call.method, "availableBytes")) {
                result.notImplemented();
                return;
            }
            try {
                String path = (String) call.argument("path");
                // A missing path becomes "", which resolves against the working directory and then
                // faces the same prefix check.
                if (path == null) {
                    path = "";
                }
                // Canonicalizing resolves ".." and symbolic links before the check, so a path such
                // as <data>/../other is judged by where it really points.
                File canonicalFile = new File(path).getCanonicalFile();
                // The trailing separator stops a sibling such as <data>_x from matching. The data
                // directory itself, which lacks the separator, is also rejected, so only paths
                // strictly inside it pass.
                String dataDir = new File(mainActivity.getApplicationInfo().dataDir).getCanonicalPath()
                        + File.separator;
                if (!StringMatching.startsWith(canonicalFile.getPath(), dataDir, false)) {
                    result.error("invalid_path", "Storage path is outside this app", null);
                } else {
                    // Reports the bytes free on the file system holding that path, as StatFs sees
                    // them.
                    result.success(Long.valueOf(new StatFs(canonicalFile.getPath()).getAvailableBytes()));
                }
            } catch (Exception e3) {
                // An IOException from canonicalizing, or a StatFs failure, is reported as
                // disk_space.
                result.error("disk_space", "Capacity unavailable", null);
            }
        }
    }
}
