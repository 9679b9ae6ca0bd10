/*
 * Exercises the compromise channel through its calls and the nativeEvent messages it sends back.
 * Most calls go through send, which stamps the account that configure() sets, so a test configures
 * first or expects stale_account. Links arrive as intents, and events are read back from what the
 * engine recorded as sent. Speech tests answer the newest recognizer's support checks, results and
 * errors, and move the main looper clock with idleFor to reach timeouts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionSupport;
import android.speech.SpeechRecognizer;

import io.rylis.app.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The compromise channel: account, links, events, agreement export and on-device speech. */
@RunWith(RobolectricTestRunner.class)
public class CompromiseTest extends AppTestBase {
    static final String C = "io.rylis.app/compromise";
    /**
     * A token of the accepted form for invite and join links; the link-parsing test uses a short
     * one that is rejected.
     */
    static final String TOKEN = "Zq7_K2m-9XbT4vLp0sRw8YcN3dEa6HfJ1uGi5oQkMnB";
    /**
     * A room link is this prefix plus a single room id segment.
     */
    static final String ROOMS = "https://norvel.example/compromise/rooms/";
    /** SHA-256 of "abc". */
    static final String ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
    static final String MIC = "android.permission.RECORD_AUDIO";

    /** A call of the account configure() sets. */
    DartReply send(String method, Object... kv) {
        // The account pairs are put after the caller's, so they override any given account_token
        // or generation. The reply is returned unawaited, so the test can answer speech checks
        // first.
        Map<String, Object> args = args(kv);
        args.put("account_token", "acct");
        args.put("generation", 1);
        return engine.invoke(C, method, args);
    }

    /** The same, answered. */
    DartReply v(String method, Object... kv) {
        return await(send(method, kv));
    }

    String configure(String token, Object generation) {
        // Returns the error code, which is null when the account is accepted.
        return call(C, "configureAccount", "account_token", token, "generation", generation).code;
    }

    void configure() {
        assertNull(configure("acct", 1));
    }

    void link(String url) {
        // Delivers the link as a new intent to the running activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    List<Map> events() {
        List<Map> events = new ArrayList<>();
        // Keeps only nativeEvent calls sent on this channel, in sending order; first is the
        // channel and second is the MethodCall.
        for (KeyValue sent : engine.sent) {
            if (C.equals(sent.first) && ((MethodCall) sent.second).method.equals("nativeEvent")) {
                events.add((Map) ((MethodCall) sent.second).arguments);
            }
        }
        return events;
    }

    /** These keys' values in the newest event. */
    List<Object> last(String... keys) {
        List<Map> events = events();
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            // Throws when no event has been sent yet.
            values.add(events.get(events.size() - 1).get(key));
        }
        return values;
    }

    static ShadowSpeechRecognizer recognizer() {
        // Each support check or session makes a recognizer, so this reaches the one made most
        // recently.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    static Object available(DartReply reply) {
        return ((Map) await(reply).value).get("available");
    }

    static void support(String... languages) {
        // Answers the newest recognizer's support check, listing these languages as installed on
        // the device.
        recognizer().triggerSupportResult(new RecognitionSupport.Builder()
                .setInstalledOnDeviceLanguages(Arrays.asList(languages)).build());
    }

    static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return bundle;
    }

    static void idleFor(long ms) {
        // Moves the main looper clock forward and runs whatever falls due, which is how the
        // timeouts below are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Mic granted, then a session started on a supported locale. */
    DartReply start(String sessionId) {
        // Granting first skips the microphone prompt; the support answer follows the send because
        // the start waits for that check.
        shadowOf(activity.getApplication()).grantPermissions(MIC);
        DartReply reply = send("speechStart", "locale", "en-US", "session_id", sessionId);
        support("en-US");
        return await(reply);
    }

    static Map<String, Object> agreement() {
        List<Object> acceptances = new ArrayList<>();
        // Both acceptances repeat the top-level hashes, and every hash is ABC, matching
        // canonical_json abc.
        for (String seat : new String[]{"A", "B"}) {
            acceptances.add(args("participant_id", "p" + seat, "seat", seat, "accepted_at", "2025-05-01T10:00:00Z",
                    "canonical_hash", ABC, "bundle_hash", ABC, "translation_hash", ABC));
        }
        // A valid base with lifecycle agreed, revision 3, two seats and a validity end one minute
        // ahead; each fault below changes one part of a fresh copy.
        return args("lifecycle", "agreed", "agreement_id", "a1", "canonical_hash", ABC, "canonical_json", "abc",
                "bundle_hash", ABC, "revision", 3, "canonical_language", "en", "canonical_text", "We share the car.",
                "valid_until_ms", System.currentTimeMillis() + 60000, "acceptances", acceptances);
    }

    static Map acceptance(Map agreement, int i) {
        // Returns the map held inside the agreement, so a fault that edits it edits the agreement.
        return (Map) ((List) agreement.get("acceptances")).get(i);
    }

    static Map<String, Object> translation(String language, String text) {
        return args("language", language, "text", text, "hash", ABC, "canonical_json", "abc");
    }

    @Test
    public void capabilitiesAndUnconfiguredPushAndStore() {
        Map capabilities = (Map) call(C, "capabilities").value;
        assertEquals("android", capabilities.get("platform"));
        assertEquals(true, capabilities.get("speech_available"));
        configure();
        for (String method : new String[]{"pushRegister", "pushRequestPermission", "storeProducts", "storePurchase",
                "storeFinish", "storeRestore"}) {
            // Even with a valid account, push methods answer push_unconfigured and store methods
            // answer store_products_unconfigured.
            assertEquals(method.startsWith("push") ? "push_unconfigured" : "store_products_unconfigured", v(method).code);
        }
    }

    @Test
    public void accountGenerationRulesAndCheckOnEveryCall() {
        // Before any configure, every call is refused as stale.
        assertEquals("stale_account", v("clearInvitation").code);
        assertNull(configure("a", 5));
        assertEquals("stale_account", configure("a", 4));
        // An equal generation may change the token, and the later calls show that " b " is stored
        // as b.
        assertNull(configure(" b ", 5));
        // A blank token is refused even with a higher generation, and so is a missing generation.
        assertEquals("stale_account", configure("  ", 6));
        assertEquals("stale_account", configure("b", null));
        // Every later call must carry the current account (trimmed) and generation.
        assertNull(call(C, "clearInvitation", "account_token", "b", "generation", 5).code);
        assertEquals("stale_account", call(C, "clearInvitation", "account_token", "b", "generation", 4).code);
        assertEquals("stale_account", call(C, "clearInvitation", "account_token", "a", "generation", 5).code);
        // Leaving out the generation also fails the check.
        assertEquals("stale_account", call(C, "clearInvitation", "account_token", "b").code);
    }

    @Test
    public void linksAreKeptForGuestsAndSentWithAnAccount() {
        Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://norvel.example/compromise/invite#invite=" + TOKEN));
        // Built with the invite intent before any account exists; its own engine answers
        // takeGuestInvitation at once, without await.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, invite).setup().get();
        assertEquals(TOKEN, ((Map) launched.flutterEngine.invoke(C, "takeGuestInvitation", null).value).get("invite_token"));
        link("https://norvel.example/compromise/join#invite=" + TOKEN);
        // The join link sent to the running activity is kept in the same way and reported as an
        // invitation.
        assertEquals("invitation", ((Map) call(C, "takeGuestInvitation").value).get("kind"));
        // Taking the invitation consumes it, so a second take returns null.
        assertNull(call(C, "takeGuestInvitation").value);
        configure();
        link(ROOMS + "room_42");
        // With an account configured, the room link goes out as an event stamped with that
        // account.
        assertEquals(List.of("room_42", "acct"), last("room_id", "account_token"));
        // A kept link is sent again on configureAccount until clearInvitation drops it.
        configure();
        // One event from the link plus one from the resend makes 2.
        assertEquals(2, events().size());
        v("clearInvitation");
        configure();
        // After clearInvitation, reconfiguring sends nothing more, so the count stays at 2.
        assertEquals(2, events().size());
    }

    @Test
    public void linkParsingRejectsAnythingButPlainAppLinks() {
        for (String url : new String[]{ROOMS + "r1?x=1", "https://norvel.example:8443/compromise/rooms/r1",
                "http://norvel.example/compromise/rooms/r1", "https://other.example/compromise/rooms/r1",
                ROOMS + "r%31", ROOMS + "a/b", ROOMS + "r1#x", ROOMS,
                "https://norvel.example/compromise/invite#invite=short", "https://norvel.example/compromise/invite"}) {
            // Each URL varies one part of a room or invite link: query, port, scheme, host,
            // encoded or extra path, fragment, empty id, short token or no token.
            link(url);
            // Sent before configure, an accepted link would sit in pendingLink, so null there
            // shows the link was rejected.
            assertNull(url, activity.voiceSessionHandler.pendingLink);
        }
    }

    @Test
    public void eventsReachDartAndDrainGivesTheNewest64Once() {
        configure();
        for (int i = 0; i < 70; i++) {
            link(ROOMS + "r" + i);
        }
        assertEquals(70, events().size());
        List drained = (List) v("drainEvents").value;
        assertEquals(64, drained.size());
        // The drain keeps the newest 64 of 70, so the 6 oldest are gone and it begins at
        // events()[6].
        assertEquals(events().get(6), drained.get(0));
        // Drained events are not returned a second time.
        assertEquals(0, ((List) v("drainEvents").value).size());
    }

    @Test
    public void exportWritesPdfThatReleaseAndCleanupDelete() throws Exception {
        configure();
        Map export = (Map) v("exportAgreementPDF", "agreement", agreement()).value;
        File file = new File((String) export.get("path"));
        // ISO-8859-1 maps each byte to one char, so the PDF markers can be matched as text.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // /Count 1 in the page tree means a single page.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 1 "));
        assertNull(v("releaseExport", "export_id", export.get("export_id")).code);
        assertFalse(file.exists());
        assertEquals("invalid_export", v("releaseExport", "export_id", " ").code);
        File later = new File((String) ((Map) v("exportAgreementPDF", "agreement", agreement()).value).get("path"));
        // The unreleased export is gone after 900000 ms of looper time, fifteen minutes, with no
        // release call.
        idleFor(900000);
        assertFalse(later.exists());
    }

    @Test
    public void agreementValidation() {
        configure();
        // 131072 copies of a letter that takes two UTF-8 bytes, one character fewer than the
        // refused x text.
        String wide = "\u0436".repeat(131072);
        // Each fault breaks one rule: a single acceptance, a draft lifecycle, JSON not hashing to
        // ABC, an upper-case hash, revision 0, overlong text, validity too far ahead or past, a
        // repeated seat, pA padded with spaces, a differing bundle hash, an unparseable time, null
        // translations, a repeated language, translation JSON not matching its hash, or wide text
        // in both places.
        List<Consumer<Map<String, Object>>> faults = List.of(
                a -> ((List) a.get("acceptances")).remove(1),
                a -> a.put("lifecycle", "draft"),
                a -> a.put("canonical_json", "abd"),
                a -> acceptance(a, 0).put("translation_hash", ABC.toUpperCase()),
                a -> a.put("revision", 0),
                a -> a.put("canonical_text", "x".repeat(131073)),
                a -> a.put("valid_until_ms", System.currentTimeMillis() + 400000),
                a -> a.put("valid_until_ms", System.currentTimeMillis() - 1),
                a -> acceptance(a, 1).put("seat", "A"),
                a -> acceptance(a, 1).put("participant_id", " pA "),
                a -> acceptance(a, 1).put("bundle_hash", "0" + ABC.substring(1)),
                a -> acceptance(a, 0).put("accepted_at", "yesterday"),
                a -> a.put("translations", null),
                a -> a.put("translations", List.of(translation("ru", "x"), translation("ru", "y"))),
                a -> a.put("translations", List.of(args("language", "de", "text", "x", "hash", ABC, "canonical_json", "ab"))),
                a -> {
                    a.put("canonical_text", wide);
                    a.put("translations", List.of(translation("ru", wide)));
                });
        for (Consumer<Map<String, Object>> fault : faults) {
            Map<String, Object> agreement = agreement();
            fault.accept(agreement);
            // Each fault, applied to its own fresh base, gets this one code.
            assertEquals("agreement_not_confirmed", v("exportAgreementPDF", "agreement", agreement).code);
        }
        Map<String, Object> translated = agreement();
        // Two translations in different languages pass, unlike a null list or a repeated language.
        translated.put("translations", List.of(translation("ru", "x"), translation("de", "y")));
        assertTrue(v("exportAgreementPDF", "agreement", translated).value instanceof Map);
    }

    @Test
    public void speechCapabilitiesAsksOnDeviceSupportWithTimeout() {
        configure();
        DartReply supported = send("speechCapabilities", "locale", "en-US");
        support("de-DE", "en-US");
        // en-US is among the installed languages, so it is available, and the recognizer used for
        // the check is then destroyed.
        assertEquals(true, available(supported));
        assertTrue(recognizer().isDestroyed());
        DartReply failed = send("speechCapabilities", "locale", "en-US");
        // A support error counts as unavailable.
        recognizer().triggerSupportError(SpeechRecognizer.ERROR_CLIENT);
        assertEquals(false, available(failed));
        DartReply silent = send("speechCapabilities", "locale", "fr-FR");
        // With no answer, the check is still open at 4999 ms and answers false at 5000 ms.
        idleFor(4999);
        assertFalse(silent.done);
        idleFor(1);
        assertEquals(false, available(silent));
        // A locale written with an underscore gets false without any support answer being
        // triggered.
        assertEquals(false, available(send("speechCapabilities", "locale", "en_US")));
    }

    @Test
    public void speechStartAsksMicrophoneThenSendsResultsWhileCurrent() {
        configure();
        DartReply reply = send("speechStart", "locale", "en-US", "session_id", "s1");
        // Without the microphone permission, the start asks for it first.
        assertEquals(6971, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(MIC);
        // The permission answer is delivered directly, and the start then waits for the support
        // check that follows.
        activity.onRequestPermissionsResult(6971, new String[]{MIC}, new int[]{0});
        support("en-US");
        assertTrue(await(reply).done && reply.code == null);
        ShadowSpeechRecognizer recognizer = recognizer();
        // The session listens in the locale that was requested.
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        recognizer.triggerOnPartialResults(heard("we"));
        assertEquals(List.of("speech_partial", "s1", "we"), last("kind", "session_id", "text"));
        recognizer.triggerOnResults(heard("we share"));
        assertEquals(List.of("speech_final", "we share"), last("kind", "text"));
        // The final result ends the session: later results are dropped.
        recognizer.triggerOnResults(heard("late"));
        assertEquals(List.of("we share"), last("text"));
        assertTrue(recognizer.isDestroyed());
    }

    @Test
    public void speechStopChecksAfter8sAndCancelNotifies() {
        configure();
        start("s1");
        // Stopping a session that is not the running one is refused.
        assertEquals("voice_unavailable", v("speechStop", "session_id", "s2").code);
        assertNull(v("speechStop", "session_id", "s1").code);
        recognizer().triggerOnResults(heard("done"));
        start("s2");
        assertNull(v("speechStop", "session_id", "s2").code);
        idleFor(7999);
        // At 7999 ms after the stop, nothing new has been sent, so the newest event is still the
        // final result for s1.
        assertEquals(List.of("speech_final"), last("kind"));
        idleFor(1);
        // At 8000 ms the stop check finds no result and reports s2 as cancelled.
        assertEquals(List.of("speech_cancelled", "s2"), last("kind", "session_id"));
        start("s3");
        // Cancel takes no session id and reports the current session at once.
        assertNull(v("speechCancel").code);
        assertEquals(List.of("speech_cancelled", "s3"), last("kind", "session_id"));
    }

    @Test
    public void speechStartRules() {
        configure();
        // A session id that contains a slash is refused.
        assertEquals("voice_unavailable", v("speechStart", "locale", "en-US", "session_id", "a/b").code);
        DartReply denied = send("speechStart", "locale", "en-US", "session_id", "s1");
        activity.onRequestPermissionsResult(6971, new String[]{MIC}, new int[]{-1});
        // A denied microphone ends the start as unavailable, and the code is read without await.
        assertEquals("voice_unavailable", denied.code);
        start("s1");
        // A second start while s1 is running is refused.
        assertEquals("voice_unavailable", v("speechStart", "locale", "en-US", "session_id", "s2").code);
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // A recognizer error is sent as speech_error carrying the platform's error code.
        assertEquals(List.of("speech_error", SpeechRecognizer.ERROR_NO_MATCH), last("kind", "error"));
        // A start whose support check outlives an account change is refused.
        DartReply outlived = send("speechStart", "locale", "en-US", "session_id", "s3");
        // Generation 2 is configured while outlived is still waiting for its support answer.
        assertNull(configure("acct", 2));
        support("en-US");
        assertEquals("voice_unavailable", await(outlived).code);
    }
}
