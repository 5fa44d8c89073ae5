/*
 * Tests FrequencyLimiter through a minimal Source that counts each display and is always ready. It
 * covers the total cap kept under a key and the per-round cap.
 */
package ads.frequency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrequencyLimiterTest {

    static class Source extends FrequencyLimiter {
        Source(String key) {
            super(RuntimeEnvironment.getApplication(), key);
        }

        @Override
        public void display(String value) {
            increment();
        }

        @Override
        public boolean isReady() {
            return true;
        }
    }

    @Test
    public void totalCapCountsPersistsAndResets() {
        Source a = new Source("video");
        a.setLimit(2);
        a.display("p");
        // With a limit of 2, one display leaves the source near the limit but not limited; the
        // second display reaches the limit.
        assertTrue(a.isNearLimit());
        assertFalse(a.isLimited());
        a.display("p");
        assertTrue(a.isLimited());
        assertFalse(a.canShow());

        Source again = new Source("video");
        again.setLimit(2);
        // A new instance under the same key starts limited, so the count outlives the object;
        // reset clears that stored count for later instances.
        assertTrue(again.isLimited());
        again.reset();
        Source afterReset = new Source("video");
        afterReset.setLimit(2);
        assertFalse(afterReset.isNearLimit());
        assertTrue(afterReset.canShow());
    }

    @Test
    public void roundCapEndsWithTheRoundOnly() {
        Source a = new Source("round");
        a.setLoopCount(1);
        // A round cap of 1 is near its limit before any display, and resetSession lifts the limit
        // again.
        assertTrue(a.isNearLimit());
        a.display("p");
        assertTrue(a.isLimited());
        a.resetSession();
        assertFalse(a.isLimited());
    }
}
