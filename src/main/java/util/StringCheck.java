/*
 * Holds one static, null-tolerant check for blank text and no state.
 */
package util;

public class StringCheck {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
