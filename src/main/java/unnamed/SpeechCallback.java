package unnamed;

import java.util.Collections;

/**
 * Kind 0: answers speechCapabilities once the on-device support check is done. The check can take
 * up to five seconds, so the account is checked again: a call whose account or generation was
 * replaced meanwhile gets stale_account, as it would have on arrival.
 */
public final class SpeechCallback implements UnaryFunction {
    public final MethodResult result;
    public final VoiceSessionHandler handler;
    public final MethodCall call;
    public final int kind;

    public SpeechCallback(MethodResult result, VoiceSessionHandler handler, MethodCall call, int kind) {
        this.result = result;
        this.handler = handler;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public Object apply(Object supported) {
        if (handler.matchesAccount(call)) {
            result.success(Collections.singletonMap("available", supported));
        } else {
            result.error("stale_account", null, null);
        }
        return null;
    }
}
