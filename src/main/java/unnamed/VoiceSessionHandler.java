/*
 * Connects a platform method channel to Android speech recognition, PDF export and incoming view
 * links. startRecognition validates its arguments and the microphone permission, then checks
 * on-device support before it hands off to a callback. accountToken, generation, sessionCounter,
 * sessionId, ready and closed together decide, through isSessionCurrent and matchesAccount,
 * whether a call or a late callback still belongs to the live session. Outgoing events pass
 * through sendEvent, which tags them and keeps the last 64.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import io.rylis.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class VoiceSessionHandler {
    public boolean closed;
    /**
     * Owned by the active session; cancelSession takes it out of this field before it cancels and
     * destroys it.
     */
    public SpeechRecognizer recognizer;
    /**
     * Non-null while a session is active; startRecognition refuses a new start until it is
     * cleared.
     */
    public String sessionId;
    public boolean ready;
    /**
     * Incremented by every start and every cancel, so a callback holding an older count fails
     * isSessionCurrent.
     */
    public long sessionCounter;
    /**
     * A link map paired with its expiry time in milliseconds, set by handleIntent.
     */
    public KeyValue pendingLink;
    /**
     * The call and result parked while the microphone permission request is pending.
     */
    public KeyValue pendingStart;
    public String accountToken;
    public long generation;
    public final MethodChannelBridge bridge;
    public final Handler mainHandler;
    /** The most recent events sent to Flutter, at most 64. */
    public final EventQueue eventBuffer;
    public final LinkedHashMap exports;
    public final int requestCode;
    public final Activity activity;

    /**
     * Fields are set before clearExports, which needs activity and exports, and the call handler
     * is registered last so that no incoming call sees a half-built object.
     */
    public VoiceSessionHandler(MainActivity activity, ChannelMessenger messenger) {
        this.activity = activity;
        bridge = new MethodChannelBridge(messenger, "io.rylis.app/compromise");
        this.mainHandler = new Handler(Looper.getMainLooper());
        ready = true;
        eventBuffer = new EventQueue();
        exports = new LinkedHashMap<>();
        requestCode = 6971;
        clearExports();
        bridge.setMethodCallHandler(new MultiChannelHandler(1, this));
    }

    /** Reports the support check result once, whether it came from the callback or the timeout. */
    public static final void finishSupportCheck(BooleanFlag finished, SpeechRecognizer recognizer,
            UnaryFunction callback, boolean supported) {
        // Whichever path reaches this first sets the flag; any later call finds it set and
        // returns, so the recognizer is destroyed and the callback answered just once.
        if (!finished.value) {
            finished.value = true;
            recognizer.destroy();
            callback.apply(supported);
        }
    }

    /** Returns the tag if it is a well-formed language tag with a language, else null. */
    public static String normalizeLocale(String tag) {
        if (tag != null) {
            // For example en and zh-Hant-TW match, while EN and en_US do not: the language must be
            // two or three lower-case letters, and subtags are joined by hyphens.
            Pattern pattern = Pattern.compile("[a-z]{2,3}(-[A-Za-z]{2,8}){0,2}");
            if (pattern.matcher(tag).matches()) {
                String language = Locale.forLanguageTag(tag).getLanguage();
                // A tag that Locale turns into a blank language is rejected even though it matched
                // the pattern.
                if (!StringExtensions.isBlank(language)) {
                    return tag;
                }
            }
        }
        return null;
    }

    /** Lays the text out on A4 pages, at most 100, and writes them to the file as a PDF. */
    public static void writePdf(File file, String text) {
        try {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(12.0F);
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT);
            int line = 0;
            // Pages are A4 in points, 595 by 842; the text is 519 wide, leaving 38 on each side,
            // starts 46 from the top and gets at most 730 of height per page.
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, 519)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR).setIncludePad(true)
                    .setLineSpacing(3.0F, 1.0F).build();
            PdfDocument document = new PdfDocument();
            try {
                int pageNumber = 0;
                while (line < layout.getLineCount()) {
                    // More than 100 pages throws IllegalStateException, which leaves the method
                    // like any other failure.
                    if (++pageNumber > 100) {
                        throw new IllegalStateException("Check failed.");
                    }
                    int lineTop = layout.getLineTop(line);
                    // Take as many whole lines as fit in the page's text area
                    do {
                        line++;
                    } while (line < layout.getLineCount() && layout.getLineBottom(line) - lineTop <= 730);
                    int lineBottom = layout.getLineBottom(line - 1);
                    PdfDocument.Page page = document.startPage(
                            new PdfDocument.PageInfo.Builder(595, 842, pageNumber).create());
                    page.getCanvas().drawColor(Color.WHITE);
                    page.getCanvas().save();
                    // The canvas is moved to the margin, clipped to this page's slice height, then
                    // shifted up by lineTop so that this slice of the full layout lands in the
                    // clipped area.
                    page.getCanvas().translate(38.0F, 46.0F);
                    page.getCanvas().clipRect(0.0F, 0.0F, 519.0F, lineBottom - lineTop);
                    page.getCanvas().translate(0.0F, -(float) lineTop);
                    layout.draw(page.getCanvas());
                    // Restoring first keeps the footer outside the clip and the translation.
                    page.getCanvas().restore();
                    page.getCanvas().drawText("NORVEL \u00b7 " + pageNumber, 38.0F, 815.0F, paint);
                    document.finishPage(page);
                }
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    document.writeTo(stream);
                } catch (Throwable error) {
                    // On a write failure the stream is closed through closeFinally before the
                    // error is rethrown; document.close still runs in the finally.
                    Closeables.closeFinally(stream, error);
                    throw error;
                }
                stream.close();
            } finally {
                document.close();
            }
        } catch (Throwable error) {
            // Every failure, checked ones included, leaves unchanged and undeclared through
            // sneakyThrow.
            throw sneakyThrow(error);
        }
    }

    public static Intent recognizerIntent(String locale) {
        // Asks for free-form recognition that prefers offline mode, with partial results and a
        // single best result.
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", locale);
        intent.putExtra("android.speech.extra.PREFER_OFFLINE", true);
        intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
        intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
        return intent;
    }

    /** Whether the recognition session started with these values is still the active one. */
    public static final boolean isSessionCurrent(long generation, long counter, VoiceSessionHandler handler,
            String token, String sessionId) {
        // A callback started before a cancel, a close, an account switch or a generation change
        // fails here, because one of the six values no longer matches.
        return !handler.closed && handler.ready && Checks.areEqual(handler.accountToken, token)
                && handler.generation == generation && handler.sessionCounter == counter
                && Checks.areEqual(handler.sessionId, sessionId);
    }

    public final void cancelSession(boolean notify) {
        // The id is read before it is cleared so that the cancellation event can still name the
        // session.
        String sessionId = this.sessionId;
        sessionCounter += 1L;
        this.sessionId = null;
        SpeechRecognizer recognizer = this.recognizer;
        // The field is cleared before stopping, so the handler is reset even when cancel or
        // destroy throws.
        this.recognizer = null;
        try {
            if (recognizer != null) {
                recognizer.cancel();
            }
            if (recognizer != null) {
                recognizer.destroy();
            }
        } catch (Throwable e) {
            // A recognizer that fails to stop is dropped anyway
        }
        if (notify && sessionId != null) {
            sendEvent(MapBuilders.mapOf(new KeyValue("kind", "speech_cancelled"), new KeyValue("session_id", sessionId)));
        }
    }

    /** Reports whether on-device recognition supports the locale, giving up after five seconds. */
    public final void checkOnDeviceSupport(String locale, UnaryFunction callback) {
        // Below API 33, or without on-device recognition, the answer is false straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (SpeechRecognizer.isOnDeviceRecognitionAvailable(activity)) {
                Object created;
                try {
                    created = SpeechRecognizer.createOnDeviceSpeechRecognizer(activity);
                } catch (Throwable e) {
                    created = new FailureResult(e);
                }
                // A creation failure is wrapped and then treated as no recognizer, which also
                // answers false.
                SpeechRecognizer recognizer = (SpeechRecognizer) (created instanceof FailureResult ? null : created);
                if (recognizer == null) {
                    callback.apply(Boolean.FALSE);
                    return;
                }
                // This flag is shared by the delayed timeout runnable, the support callback and
                // the catch below.
                BooleanFlag finished = new BooleanFlag();
                DispatchRunnable timeout = new DispatchRunnable(finished, recognizer, callback, 2);
                mainHandler.postDelayed(timeout, 5000L);
                try {
                    recognizer.checkRecognitionSupport(recognizerIntent(locale), activity.getMainExecutor(),
                            new SupportCheckCallback(locale, finished, recognizer, callback));
                } catch (Exception e) {
                    finishSupportCheck(finished, recognizer, callback, false);
                }
                return;
            }
        }
        callback.apply(Boolean.FALSE);
    }

    /** Deletes every exported file and forgets them. */
    public final void clearExports() {
        FileWalkIterator iterator = new FileWalkIterator(new FileWalk(exportsDir()));
        while (iterator.hasNext()) {
            ((File) iterator.next()).delete();
        }
        exports.clear();
    }

    /** Sends an event to Flutter, tagged with the current account and generation. */
    public final void sendEvent(Map map) {
        String token = this.accountToken;
        // Without an account token the event is dropped and never buffered.
        if (token == null) {
            return;
        }
        Map tags = MapBuilders.mapOf(new KeyValue("account_token", token), new KeyValue("generation", generation),
                new KeyValue("native_event_id", UUID.randomUUID().toString()));
        // Copying keeps the caller's map unchanged; the tags are put last, so they replace any
        // keys of the same name.
        Map event = new LinkedHashMap<>(map);
        event.putAll(tags);
        // Removing the oldest entry first keeps the buffer at 64 entries at most.
        if (eventBuffer.size == 64) {
            eventBuffer.removeFirst();
        }
        eventBuffer.addLast(event);
        bridge.invokeMethod("nativeEvent", event, null);
    }

    public final File exportsDir() {
        return new File(activity.getCacheDir(), "compromise-explicit-exports");
    }

    /** Turns an invitation or room link into a pending event that stays valid for ten minutes. */
    public final void handleIntent(Intent intent) {
        Map link = null;
        if (Checks.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.VIEW")) {
            String dataString = intent.getDataString();
            if (dataString != null) {
                Object parsed;
                try {
                    parsed = new URI(dataString);
                } catch (Throwable e) {
                    parsed = new FailureResult(e);
                }
                URI uri = (URI) (parsed instanceof FailureResult ? null : parsed);
                // Only plain https links to the app host: no port, user info, query or escaped path
                if (uri != null && Checks.areEqual(uri.getScheme(), "https") && Checks.areEqual(uri.getHost(), "norvel.example")
                        && uri.getPort() == -1 && uri.getRawUserInfo() == null && uri.getRawQuery() == null
                        && Checks.areEqual(uri.getRawPath(), uri.getPath())) {
                    // Invite and join paths need a fragment holding a token of 43 to 128 such
                    // characters; otherwise no link is made and the room branch is not tried.
                    if (ArrayConversions.toSet(new String[]{"/compromise/invite", "/compromise/join"}).contains(uri.getPath())) {
                        String rawFragment = uri.getRawFragment();
                        if (rawFragment != null) {
                            String inviteToken = StringExtensions.substringAfter(rawFragment, "invite=");
                            Pattern pattern = Pattern.compile("[A-Za-z0-9_-]{43,128}");
                            if (pattern.matcher(inviteToken).matches()) {
                                link = MapBuilders.mapOf(new KeyValue("kind", "invitation"), new KeyValue("invite_token", inviteToken));
                            }
                        }
                    } else {
                        String path = uri.getPath();
                        // Room links must carry no fragment, and a room id that sanitizeId returns
                        // as null yields no link.
                        if (StringMatching.startsWith(path, "/compromise/rooms/", false) && uri.getRawFragment() == null) {
                            String roomId = SafeIds.sanitizeId(StringExtensions.substringAfter(path, "/compromise/rooms/"));
                            if (roomId != null) {
                                link = MapBuilders.mapOf(new KeyValue("kind", "room"), new KeyValue("room_id", roomId));
                            }
                        }
                    }
                }
                if (link != null) {
                    Long expiresAt = System.currentTimeMillis() + 600000L;
                    pendingLink = new KeyValue(link, expiresAt);
                    // Without an account the link is only stored in pendingLink.
                    if (accountToken != null) {
                        sendEvent(link);
                    }
                }
            }
        }
    }

    public final void startRecognition(MethodCall call, MethodResult result) {
        String locale = normalizeLocale((String) call.argument("locale"));
        String sessionId = SafeIds.sanitizeId(call.argument("session_id"));
        // A start is refused with voice_unavailable when the locale or the id is invalid, when the
        // handler is not ready or while another session is still active.
        if (locale != null && sessionId != null && ready && this.sessionId == null) {
            // Without the microphone permission the call is parked and the permission asked;
            // MainActivity runs this again on a grant and answers voice_unavailable on a denial.
            if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                pendingStart = new KeyValue(call, result);
                activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, requestCode);
                return;
            }
            String token = this.accountToken;
            long generation = this.generation;
            // The token, the generation and the bumped counter are captured for the callback; the
            // bump also retires any earlier pending start.
            long counter = sessionCounter += 1L;
            checkOnDeviceSupport(locale, new StartRecognitionCallback(this, call, token, generation, counter, result, sessionId, locale));
            return;
        }
        result.error("voice_unavailable", null, null);
    }

    /** Whether the call comes from the current account and generation of an open handler. */
    public final boolean matchesAccount(MethodCall call) {
        if (accountToken != null && Checks.areEqual(call.argument("account_token"), accountToken)) {
            Number number = (Number) call.argument("generation");
            // A missing or non-matching generation, or a closed handler, rejects the call.
            if (number != null && number.longValue() == generation && !closed) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
