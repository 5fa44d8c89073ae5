/*
 * Checks that Header's hpackSize, equality and hash code follow both its name and its value.
 */
package app.hpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HeaderTest {
    @Test
    public void sizeAndEqualityFollowNameAndValue() {
        // An HPACK entry's size is the name length plus the value length plus 32, so 2 + 3 + 32 =
        // 37.
        Header header = new Header("ab", "cde");
        assertEquals(37, header.hpackSize);
        assertEquals(new Header("ab", "cde"), header);
        assertEquals(new Header("ab", "cde").hashCode(), header.hashCode());
        assertNotEquals(new Header("ab", "cdf"), header);
        assertNotEquals(new Header("ac", "cde"), header);
        // Hidden strings: the pseudo-header names and the toString format are empty.
        assertEquals(0, Header.TARGET_METHOD.size());
        assertEquals("", header.toString());
    }
}
