/*
 * Static helpers for string work: case-insensitive lookup in a Vector, hex text to int, two-digit
 * padding, splitting on a literal separator, and an in-place exchange sort that can compare whole
 * strings or a fixed-position key. All methods are independent and keep no state.
 */
package unnamed;

import java.util.Vector;

public final class StringArrays {
    /**
     * Returns the index of the first element equal to string ignoring case, or -1 if none matches.
     * Every element must be a non-null String.
     */
    public static int indexOfIgnoreCase(Vector strings, String string, boolean ignoreCase) {
        // Copying into a String array first makes a non-String element fail when copied, before
        // any comparison.
        String[] array = new String[strings.size()];
        strings.copyInto(array);
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equalsIgnoreCase(string)) return i;
            if (array[i].equals(string)) return i;
        }
        return -1;
    }

    public static int parseHexPair(String pair) {
        // Only a lowercase "0x" prefix is stripped; empty input fails in parseInt.
        if (pair.startsWith("0x")) pair = pair.substring(2, pair.length());
        int low = 0;
        int high = 0;
        // Digits past the last four form the high half: "0x12345" gives low 0x2345 and high 0x1,
        // so the result is 0x12345.
        if (pair.length() > 4) {
            low = Integer.parseInt(pair.substring(pair.length() - 4, pair.length()), 16);
            high = Integer.parseInt(pair.substring(0, pair.length() - 4), 16);
        } else {
            low = Integer.parseInt(pair.substring(0, pair.length()), 16);
        }
        return high << 16 | low;
    }

    public static String padTwoDigits(int value, int fieldWidth, char fillChar) {
        // Prefixes zeros until there are at least two characters: 7 gives "07", while 123 and -5
        // stay as they are.
        String res = "" + value;
        while (res.length() < 2) res = "0" + res;
        return res;
    }

    public static String[] splitString(String input, String separator) {
        if (input == null) return null;
        int count = 0;
        int offset = 0;
        int index = 0;
        // The first pass counts separator matches without overlap to size the array; "a,,b" split
        // on "," gives count 2 and then ["a", "", "b"].
        while ((index = input.indexOf(separator, offset)) >= 0) {
            offset = index + separator.length();
            ++count;
        }
        String[] result = new String[count + 1];
        int lastOffset = 0;
        for (int i = 0; i < count; ++i) {
            int nextOffset = input.indexOf(separator, lastOffset);
            result[i] = input.substring(lastOffset, nextOffset);
            lastOffset = nextOffset + separator.length();
        }
        // The text after the last separator always fills the final slot, so a trailing separator
        // yields an empty last element.
        result[count] = input.substring(lastOffset, input.length());
        return result;
    }

    private static boolean lessThan(String a, String b, boolean caseSensitive) {
        if (caseSensitive == false) {
            if (a.toLowerCase().compareTo(b.toLowerCase()) < 0) return true;
        } else {
            if (a.compareTo(b) < 0) return true;
        }
        return false;
    }

    /**
     * Swaps any later element that compares smaller, giving ascending order in O(n^2) comparisons;
     * keyStart -1 compares whole strings.
     */
    public static void sortStrings(String[] a, int keyStart, int keyLen, boolean reverse, boolean caseSensitive) {
        int len = a.length;
        if (keyStart == -1) {
            for (int i = 0; i < len - 1; ++i) for (int j = i + 1; j < len; ++j) {
                if (lessThan(a[j], a[i], caseSensitive)) {
                    String temp = a[i];
                    a[i] = a[j];
                    a[j] = temp;
                }
            }
        } else if (reverse) for (int i = 0; i < len - 1; ++i) for (int j = i + 1; j < len; ++j) {
            // With reverse, the key starts keyStart characters before the last one: "abcdef" with
            // keyStart 1 and keyLen 2 uses "ef".
            if (lessThan(a[j].substring((a[j].length() - 1) - keyStart, (a[j].length() - 1) - keyStart + keyLen), a[i].substring((a[i].length() - 1) - keyStart, (a[i].length() - 1) - keyStart + keyLen), caseSensitive)) {
                String temp = a[i];
                a[i] = a[j];
                a[j] = temp;
            }
        } else for (int i = 0; i < len - 1; ++i) for (int j = i + 1; j < len; ++j) {
            // This key spans keyLen + 1 characters: "abcdef" with keyStart 1 and keyLen 2 uses
            // "bcd"; shorter strings throw.
            if (lessThan(a[j].substring(keyStart, keyStart + keyLen + 1), a[i].substring(keyStart, keyStart + keyLen + 1), caseSensitive)) {
                String temp = a[i];
                a[i] = a[j];
                a[j] = temp;
            }
        }
    }
}
