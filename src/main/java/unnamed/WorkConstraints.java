/*
 * Immutable bundle of conditions for running work: a network type and request, four device-state
 * flags, two content-trigger delays and a set of content URIs. Instances come from the full
 * constructor, the copy constructor or the no-argument default used for DEFAULT. equals and
 * hashCode cover every field and read the network request through getNetworkRequest, while
 * toString leaves the request out.
 */
package unnamed;

import android.net.NetworkRequest;

import java.util.Set;

/**
 * Conditions under which a piece of work may run.
 */
public final class WorkConstraints {
    public static final WorkConstraints DEFAULT = new WorkConstraints();

    /**
     * Wraps a platform NetworkRequest that may be null; comparisons use the wrapped request, not
     * the holder.
     */
    public final NetworkRequestHolder networkRequestHolder;
    public final RequiredNetworkType networkType;
    public final boolean requiresCharging;
    public final boolean requiresDeviceIdle;
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;
    public final long contentTriggerUpdateDelayMillis;
    public final long contentTriggerMaxDelayMillis;
    public final Set contentUriTriggers;

    /**
     * Copies each field as a reference, so the copy shares the holder and the trigger set with its
     * source.
     */
    public WorkConstraints(WorkConstraints other) {
        this.requiresCharging = other.requiresCharging;
        requiresDeviceIdle = other.requiresDeviceIdle;
        networkRequestHolder = other.networkRequestHolder;
        networkType = other.networkType;
        requiresBatteryNotLow = other.requiresBatteryNotLow;
        requiresStorageNotLow = other.requiresStorageNotLow;
        contentUriTriggers = other.contentUriTriggers;
        contentTriggerUpdateDelayMillis = other.contentTriggerUpdateDelayMillis;
        contentTriggerMaxDelayMillis = other.contentTriggerMaxDelayMillis;
    }

    public final NetworkRequest getNetworkRequest() {
        // The holder's request is cast on each call; a holder wrapping null gives null.
        return (NetworkRequest) networkRequestHolder.request;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only exact WorkConstraints objects can be equal, and two holders around equal requests
        // count as equal.
        if (other != null && WorkConstraints.class.equals(other.getClass())) {
            WorkConstraints that = (WorkConstraints) other;
            if (requiresCharging != that.requiresCharging) {
                return false;
            }
            if (requiresDeviceIdle != that.requiresDeviceIdle) {
                return false;
            }
            if (requiresBatteryNotLow != that.requiresBatteryNotLow) {
                return false;
            }
            if (requiresStorageNotLow != that.requiresStorageNotLow) {
                return false;
            }
            if (contentTriggerUpdateDelayMillis != that.contentTriggerUpdateDelayMillis) {
                return false;
            }
            if (contentTriggerMaxDelayMillis != that.contentTriggerMaxDelayMillis) {
                return false;
            }
            if (!Checks.areEqual(getNetworkRequest(), that.getNetworkRequest())) {
                return false;
            }
            if (networkType != that.networkType) {
                return false;
            }
            return Checks.areEqual(contentUriTriggers, that.contentUriTriggers);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields fold in a fixed order, with each step multiplying by 31: network type, the four
        // flags as 0 or 1, the two delays, the trigger set and the request. Enum hash codes are
        // identity based, so the value can differ between runs.
        int result = ((((networkType.hashCode() * 31 + (requiresCharging ? 1 : 0)) * 31 + (requiresDeviceIdle ? 1 : 0)) * 31
                + (requiresBatteryNotLow ? 1 : 0)) * 31 + (requiresStorageNotLow ? 1 : 0)) * 31;
        long updateDelay = this.contentTriggerUpdateDelayMillis;
        long maxDelay = this.contentTriggerMaxDelayMillis;
        // Each long folds as its high half xor its low half. The default -1 gives
        // 0xFFFFFFFF00000000 after the xor, whose low 32 bits are 0, so both default delays add 0.
        int combined = (this.contentUriTriggers.hashCode()
                + ((result + (int) (updateDelay ^ updateDelay >>> 32)) * 31 + (int) (maxDelay ^ maxDelay >>> 32)) * 31) * 31;
        NetworkRequest request = getNetworkRequest();
        // A null request contributes 0.
        return combined + (request != null ? request.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Constraints{requiredNetworkType=" + networkType + ", requiresCharging=" + requiresCharging
                + ", requiresDeviceIdle=" + requiresDeviceIdle + ", requiresBatteryNotLow=" + requiresBatteryNotLow
                + ", requiresStorageNotLow=" + requiresStorageNotLow + ", contentTriggerUpdateDelayMillis="
                + contentTriggerUpdateDelayMillis + ", contentTriggerMaxDelayMillis=" + contentTriggerMaxDelayMillis
                + ", contentUriTriggers=" + contentUriTriggers + ", }";
    }

    public WorkConstraints(NetworkRequestHolder networkRequestHolder, RequiredNetworkType networkType,
            boolean requiresCharging, boolean requiresDeviceIdle, boolean requiresBatteryNotLow,
            boolean requiresStorageNotLow, long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis,
            Set contentUriTriggers) {
        this.networkRequestHolder = networkRequestHolder;
        this.networkType = networkType;
        this.requiresCharging = requiresCharging;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis;
        this.contentUriTriggers = contentUriTriggers;
    }

    /** No requirements: any network state, no content triggers. */
    public WorkConstraints() {
        // The holder wraps null, so getNetworkRequest returns null for the default.
        networkRequestHolder = new NetworkRequestHolder(null);
        networkType = RequiredNetworkType.NOT_REQUIRED;
        requiresCharging = false;
        requiresDeviceIdle = false;
        requiresBatteryNotLow = false;
        requiresStorageNotLow = false;
        contentTriggerUpdateDelayMillis = -1L;
        contentTriggerMaxDelayMillis = -1L;
        contentUriTriggers = EmptyCollections.EMPTY_SET;
    }
}
