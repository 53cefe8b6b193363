package unnamed;

import java.util.Vector;

/**
 * String helpers
 *
 */
public final class StringUtils {

    /**
     * Returns the index of the given String in the Vector
     * @param strings the Vector
     * @param string the String
     * @param ignoreCase ignore the case
     * @return the index or -1
     */
    public static int indexOfString(Vector strings, String string, boolean ignoreCase) {
		String []array = new String[strings.size()];
		strings.copyInto(array);
		return indexOfIn(array, string, ignoreCase);
	}

	/**
	 * When ignoreCase is true, a case-insensitive match is accepted first. An exact match is
	 * accepted in either case.
	 */
	private static int indexOfIn(String[] strings, String string, boolean ignoreCase) {
		for (int index=0; index < strings.length; index++) {
			if (ignoreCase && strings[index].equalsIgnoreCase(string)) {
				return index;
			}
			if (strings[index].equals(string)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Parses a hex string, such as "0x00ffff" or "ffffff"
	 * @param str the String
	 * @return the hex int
	 */
	public static int parseHexInt(String str) {
		// The number is parsed in two parts, the low 4 hex digits and the rest, so that 8-digit
		// values with the top bit set do not overflow Integer.parseInt. For example, "0xff00ff00"
		// becomes 0xff00 << 16 | 0xff00, which is a negative int.
		if (str.startsWith("0x")) {
			str = str.substring(2, str.length());
		}
		int low = 0;
		if (str.length() > 4) {
			low = Integer.parseInt(str.substring(str.length() - 4, str.length()), 16);
			int high = Integer.parseInt(str.substring(0, str.length() - 4), 16);
			return high << 16 | low;
		}
		low = Integer.parseInt (str.substring(0, str.length()), 16);
		return low;
	}

	/**
	 * Pads the String (with character) to the given length
	 * @param value the int
	 * @param len the length
	 * @param character the character
	 * @return the padleft String
	 */
	public static String padLeft(int value, int len, char character) {
		// The width counts the minus sign of a negative value. For example, padLeft(7, 3, '0')
		// gives "007".
		String str = "" + value;
		int length = str.length();
		while (length < len) {
			length++;
			str = character + str;
		}
		return str;
	}

	/**
	 * Splits the input into strings, with edges at the given token
	 * @param input the input
	 * @param token the token
	 * @return the edges delimited String[] array
	 */
	public static String[] split(String input, String token) {
		// A null input gives null. Input without the token gives a one-element array, and adjacent
		// or trailing tokens give empty strings. For example, "a,,b" gives {"a", "", "b"}. The
		// token must not be empty.
		if (input == null) {
			return null;
		}
		int count = 0;
		int pos = 0;
		int end;
		// The first pass only counts tokens so that the result array can be sized exactly.
		while ((end = input.indexOf(token, pos)) >= 0) {
            pos = end + token.length();
            count++;
		}
		String[] result = new String[1 + count];
		pos = 0;
		for (int index = 0; index < count; index++) {
			end = input.indexOf(token, pos);
			result[index] = input.substring(pos, end);
			pos = end + token.length();
		}
		result[count] = input.substring(pos, input.length());
		return result;
	}

	/** Sorts a String[] array */
	public static void sortStrings(final String[] array) {
		// caseSensitive is true here, so lessThan compares the strings exactly as written.
		sortStringsBy(array, -1, -1, false, true);
	}

	private static boolean lessThan(String first, String second, boolean caseSensitive) {
		// When caseSensitive is false, the strings are lower-cased before comparing. When it is
		// true, the comparison is exact.
		if (!caseSensitive) {
			if (first.toLowerCase().compareTo(second.toLowerCase()) < 0) {
				return true;
			}
		} else {
			if (first.compareTo(second) < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sorts a String[] array
	 * @param array the array
	 * @param start the start edge
	 * @param len the length from the start edge
	 * @param caseSensitive compare exactly, or ignore the case
	 * @param reversed true if reversed for position to end
	 */
	public static void sortStringsBy(String[] array, int start, int len, boolean reversed, boolean caseSensitive) {
		// This is an in-place exchange sort with O(n^2) comparisons. A start of -1 compares whole
		// strings.
		String temp;
		int limit = array.length;
		if (start == -1) {
			for (int outer = 0; outer < limit - 1; outer++) {
				for (int inner = outer + 1; inner < limit; inner++) {
					if (lessThan(array[inner], array[outer], caseSensitive)) {
						temp = array[outer];
						array[outer] = array[inner];
						array[inner] = temp;
					}
				}
			}
		} else {
			if (reversed) {
				for (int outer = 0; outer < limit - 1; outer++) {
					for (int inner = outer + 1; inner < limit; inner++) {
						// In reversed mode the key position is counted from the end of each
						// string, with start 0 meaning the last character.
						int index = array[outer].length() - 1 - start;
						String outerStr = array[outer].substring(index, index + len);
						index = array[inner].length() - 1 - start;
						String innerStr = array[inner].substring(index, index + len);
						if (lessThan(innerStr, outerStr, caseSensitive)) {
							temp = array[outer];
							array[outer] = array[inner];
							array[inner] = temp;
						}
					}
				}
			} else {
				// The key is len+1 characters long. For example, start 1 and len 2 compare the
				// characters at indices 1 to 3. Every string must be long enough for this.
				int end = start + len + 1;
				for (int outer = 0; outer < limit - 1; outer++) {
					for (int inner = outer + 1; inner < limit; inner++) {
						String outerStr = array[outer].substring(start, end);
						String innerStr = array[inner].substring(start, end);
						if (lessThan(innerStr, outerStr, caseSensitive)) {
							temp = array[outer];
							array[outer] = array[inner];
							array[inner] = temp;
						}
					}
				}
			}
		}
	}
}
