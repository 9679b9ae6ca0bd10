/*
 * A method name plus untyped arguments, which can be read by key when they are a Map or a
 * JSONObject.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when it is missing or the arguments are not a map. */
    public Object argument(String key) {
        if (arguments instanceof Map) {
            return ((Map) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            Object value = ((JSONObject) arguments).opt(key);
            // opt returns JSONObject.NULL for an explicit JSON null; mapping it to null makes both
            // argument shapes report a missing value the same way.
            return value == JSONObject.NULL ? null : value;
        }
        return null;
    }
}
