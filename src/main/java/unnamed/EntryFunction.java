/*
 * A step whose behavior depends on kind: kind 0 is a keep-or-drop test over stored entries, and
 * any other kind turns an entry into its parsed JSON.
 */
package unnamed;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The steps listObjects applies to the stored (key, JSON text) entries. Kind 0 keeps stored
 * reminders, whose keys start with "reminder:" (ledger "op:" and "note:" entries are left out).
 * Kind 1 turns an entry into the map of its stored JSON.
 */
public final class EntryFunction implements UnaryFunction {
    public final int kind;

    public EntryFunction(int kind) {
        this.kind = kind;
    }

    // listObjects passes its store; jsonToMap is static, so it isn't kept.
    public EntryFunction(int kind, AgentObjectStore store) {
        this(kind);
    }

    @Override
    public Object apply(Object value) {
        // The input must be a Map.Entry with a String key and a String value; anything else fails
        // with ClassCastException.
        Map.Entry entry = (Map.Entry) value;
        if (kind == 0) {
            // Returns a Boolean, so kind 0 works as a filter predicate.
            return StringMatching.startsWith((String) entry.getKey(), "reminder:", false);
        }
        try {
            return AgentObjectStore.jsonToMap(new JSONObject((String) entry.getValue()));
        } catch (JSONException e) {
            // A stored reminder that is not JSON fails the whole list, reported as a failure.
            throw new IllegalStateException(e);
        }
    }
}
