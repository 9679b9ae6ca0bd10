/*
 * Checks equality, hashing and text of small value types: work constraints, an int range, a chain
 * of regex matches stepped with next, and cipher algorithm lookup by name.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.regex.Pattern;
import org.junit.Test;

public class ValueTypesTest {
    @Test
    public void workConstraintsEqualityAndText() {
        WorkConstraints none = WorkConstraints.DEFAULT;
        // The copy constructor takes every field from DEFAULT.
        WorkConstraints copy = new WorkConstraints(none);
        // Another holder with an equal (null) request and an equal trigger set still matches.
        WorkConstraints rebuilt = new WorkConstraints(new NetworkRequestHolder(null), RequiredNetworkType.NOT_REQUIRED,
                false, false, false, false, -1L, -1L, new HashSet());
        WorkConstraints charging = new WorkConstraints(new NetworkRequestHolder(null), RequiredNetworkType.NOT_REQUIRED,
                true, false, false, false, -1L, -1L, new HashSet());
        assertEquals(none, copy);
        assertEquals(none, rebuilt);
        assertEquals(none.hashCode(), rebuilt.hashCode());
        // Only requiresCharging differs, and that is enough to break equality.
        assertNotEquals(none, charging);
        assertNotEquals(none, "Constraints");
        // The network request is not printed, and the text ends with a trailing separator before
        // the brace.
        assertEquals("Constraints{requiredNetworkType=NOT_REQUIRED, requiresCharging=false, requiresDeviceIdle=false,"
                + " requiresBatteryNotLow=false, requiresStorageNotLow=false, contentTriggerUpdateDelayMillis=-1,"
                + " contentTriggerMaxDelayMillis=-1, contentUriTriggers=[], }", none.toString());
    }

    @Test
    public void intRangeEquality() {
        IntRange oneToThree = new IntRange(1, 3, 1);
        // Any range whose first exceeds its last equals EMPTY and hashes to -1.
        assertEquals(IntRange.EMPTY, new IntRange(5, 3, 1));
        assertEquals(-1, new IntRange(5, 3, 1).hashCode());
        assertEquals(new IntRange(1, 3, 1), oneToThree);
        // Equal bounds and step give equal ranges; the test pins 1..3 to hash 34.
        assertEquals(34, oneToThree.hashCode());
        assertNotEquals(new IntRange(1, 4, 1), oneToThree);
        assertNotEquals(IntRange.EMPTY, oneToThree);
        assertEquals("1..3", oneToThree.toString());
    }

    @Test
    public void nextMatches() {
        String text = "baa";
        // On baa, a* first matches empty at 0, then aa from 1 to 3, then empty at 3; after that,
        // next returns null.
        MatchHolder match = MatchResults.create(Pattern.compile("a*").matcher(text), 0, text);
        assertEquals(0, match.matcher.end());
        match = match.next();
        assertEquals("aa", match.matcher.group());
        match = match.next();
        // The empty match at the very end of the text is still returned; only after it does next
        // give null.
        assertEquals(3, match.matcher.start());
        assertEquals(3, match.matcher.end());
        assertNull(match.next());
    }

    @Test
    public void cipherAlgorithmNames() {
        // Alias names resolve to a current algorithm: the biometric AES name gives
        // AES_GCM_NoPadding, and PKCS1 gives the OAEP variant.
        assertSame(CipherAlgorithm.AES_GCM_NoPadding, CipherAlgorithm.fromName("AES_GCM_NoPadding_BIOMETRIC"));
        assertSame(CipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding, CipherAlgorithm.fromName("RSA_ECB_PKCS1Padding"));
        assertSame(CipherAlgorithm.AES_GCM_NoPadding, CipherAlgorithm.fromName("AES_GCM_NoPadding"));
        assertSame(CipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding,
                CipherAlgorithm.fromName("RSA_ECB_OAEPwithSHA_256andMGF1Padding"));
        // A name with no match throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> CipherAlgorithm.fromName("DES"));
    }
}
