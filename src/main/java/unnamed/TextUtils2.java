/*
 * Cuts text to max characters plus "..."; null passes through.
 */
package unnamed;

public class TextUtils2 {

    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) return text;
        return text.substring(0, max) + "...";
    }
}
