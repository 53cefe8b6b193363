/*
 * Holds one language's string table in static fields, loaded from a binary stream, and formats
 * messages with a small printf-like syntax. The stream holds two ints (string count, language
 * count), then an ID and a name per language, then for each string one UTF entry per language;
 * readStrings keeps only the chosen language's entries. A non-null list restricts and reorders the
 * languages to the given two-letter IDs. get returns marker text instead of throwing, and format's
 * %i conversion draws its text from this table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Str
{
	private static int stringCount;
	private static int languageCount;
	private static String[] languageIds;
	private static String[] languageNames;
	private static String[] strings;
	private static String[] languageList;

	public static void load(InputStream input, String[] list, int languageIndex)
	{
		if (list == null)
		{
			languageList = null;
			readStrings(input, languageIndex);
			return;
		}

		// Each pair of IDs is compared, so a repeated ID is rejected before the stream is read.
		for (int i = 0; i < list.length - 1; ++i)
		{
			for (int p = i + 1; p < list.length; ++p)
			{
				if (list[i].equals(list[p]))
					throw new IllegalArgumentException(new StringBuffer("Duplicate language ID").append(list[i]).append("!").toString());
			}
		}

		for (int i = 0; i < list.length; ++i)
		{
			if (list[i].length() != 2)
				throw new IllegalArgumentException(new StringBuffer("Illegal format of language ID").append(list[i]).append("!").toString());
		}

		// IDs must be exactly two uppercase letters A-Z; lowercase letters or any other character
		// fail here.
		String valid = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		for (int i = 0; i < list.length; ++i)
		{
			if (valid.indexOf(list[i].charAt(0)) == -1 || valid.indexOf(list[i].charAt(1)) == -1)
				throw new IllegalArgumentException(new StringBuffer("Language ID").append(list[i]).append(" contains illegal character(s)!").toString());
		}

		// languageList is replaced only after validation passes, and readStrings uses it to choose
		// its path.
		languageList = list;
		readStrings(input, languageIndex);
	}

	private static void readStrings(InputStream input, int languageIndex)
	{
		DataInputStream stream = new DataInputStream(input);

		try
		{
			// Without a list, every stream language is kept in stream order; the counts must be 1
			// to 10000 strings and 1 to 100 languages.
			if (languageList == null)
			{
				stringCount = stream.readInt();
				languageCount = stream.readInt();

				if (stringCount < 0x1 || stringCount > 0x2710 || languageCount < 0x1 || languageCount > 0x64)
					throw new Exception();

				if (languageIndex < 0 || languageIndex >= languageCount)
					throw new Exception();

				languageIds = new String[languageCount];
				languageNames = new String[languageCount];

				for (int i = 0; i < languageCount; ++i)
				{
					languageIds[i] = stream.readUTF();
					languageNames[i] = stream.readUTF();
				}

				strings = new String[stringCount];

				for (int i = 0; i < stringCount; ++i)
				{
					for (int p = 0; p < languageCount; ++p)
					{
						// Every language's entry is read to advance the stream, but only the
						// chosen one is kept.
						String string = stream.readUTF();

						if (p == languageIndex)
							strings[i] = string;
					}
				}
			}

			else
			{
				stringCount = stream.readInt();
				int count = stream.readInt();
				// languageCount becomes the list length, so getLanguageCount and getLanguageName
				// follow the list's order, not the stream's.
				languageCount = languageList.length;

				if (count < languageCount)
					throw new IllegalArgumentException("There are more languages in the language list than in the input stream!");

				if (stringCount < 0x1 || stringCount > 0x2710 || languageCount < 0x1 || languageCount > 0x64)
					throw new Exception();

				if (languageIndex < 0 || languageIndex >= languageCount)
					throw new Exception();

				languageIds = new String[languageCount];
				languageNames = new String[languageCount];
				strings = null;
				// languageIndexIndex is the stream position of the chosen language: with list
				// {"EN","DE"}, stream IDs DE, FR, EN and languageIndex 0, it is 2. Stream
				// languages absent from the list are read and ignored.
				int languageIndexIndex = 0;

				for (int i = 0; i < count; ++i)
				{
					String languageId = stream.readUTF();
					String languageName = stream.readUTF();

					for (int p = 0; p < languageCount; ++p)
					{
						if (languageList[p].equals(languageId))
						{
							if (languageIds[p] != null)
								throw new IllegalArgumentException(new StringBuffer("Input stream contains more than one language with identical ID ").append(languageId).append("!").toString());

							languageIds[p] = languageId;
							languageNames[p] = languageName;

							if (p == languageIndex)
								languageIndexIndex = i;
						}
					}
				}

				// A listed language that the stream lacks cannot be chosen.
				if (languageIds[languageIndex] == null)
					throw new Exception();

				strings = new String[stringCount];

				for (int i = 0; i < stringCount; ++i)
				{
					// Each string has count entries, one per stream language, so all of them are
					// read and the one at languageIndexIndex is kept.
					for (int p = 0; p < count; ++p)
					{
						String string = stream.readUTF();

						if (p == languageIndexIndex)
							strings[i] = string;
					}
				}
			}
		}
		catch (Exception _exception)
		{
			// Any failure leaves no table loaded, so get returns its "Strs==null" marker until a
			// later load succeeds.
			stringCount = 0;
			languageCount = 0;
			languageIds = null;
			languageNames = null;
			strings = null;
			throw new IllegalArgumentException("Language could not be set!");
		}
	}

	public static int getLanguageCount()
	{
		return languageCount;
	}

	public static String getLanguageName(int index)
	{
		return languageNames[index];
	}

	public static String get(int index)
	{
		// When nothing is loaded, or the index is outside 0..stringCount-1, get returns a marker
		// naming the index.
		if (strings == null)
			return new StringBuffer("Strs==null[").append(index).append("]").toString();
		if (index < 0 || index >= stringCount)
			return new StringBuffer("outOfBounds[").append(index).append("]").toString();
		return strings[index];
	}

	private static void throwFormatError(String string, int index)
	{
		throw new IllegalArgumentException(new StringBuffer("Illegal format string: \"").append(string).append("\" at index ").append(index).toString());
	}

	public static String format(String string, Object[] args)
	{
		// A null args returns an empty string even for text with no conversions.
		if (string == null || args == null || string.length() == 0)
			return "";

		StringBuffer buffer = new StringBuffer();
		int length = string.length();
		int index = 0;
		// field counts the unnumbered conversions seen so far and selects the next sequential
		// argument.
		int field = 0;

		do
		{
			char character = string.charAt(index++);

			if (character == '%')
			{
				// A '%' that ends the string is dropped.
				if (index >= length)
					break;

				character = string.charAt(index++);
				boolean zeroPad = false;
				boolean negative = false;
				boolean positive = false;
				int width = 0;
				int number = -1;

				// A leading digit 1-9 whose digits end at '$' picks a 1-based argument: "%2$s" reads
				// args[1], while "%5d" is a width. A leading '0' is the pad flag instead.
				int digitsEnd = index;
				while (digitsEnd < length && Character.isDigit(string.charAt(digitsEnd))) ++digitsEnd;
				if (Character.isDigit(character) && character > 48 && digitsEnd < length && string.charAt(digitsEnd) == '$')
				{
					int previousIndex;

					if ((previousIndex = string.indexOf('$', index)) == -1)
						throwFormatError(string, index);

					try
					{
						number = Integer.parseInt(string.substring(index - 1, previousIndex)) - 1;
					}
					catch (Exception _exception)
					{
						throwFormatError(string, index);
					}

					if (number < 0 || number >= args.length)
						throwFormatError(string, index);

					index = previousIndex + 1;
					character = string.charAt(index++);
				}

				// The flags '-', '0' and '+' (cases 45, 48 and 43) may repeat in any order; the
				// first other character ends this loop.
				boolean parsing = false;

				while (true)
				{
					switch (character)
					{
					case 45:
						negative = true;
						break;

					case 48:
						zeroPad = true;
						break;

					case 43:
						positive = true;
						break;

					default:
						parsing = true;
					}

					if (parsing)
						break;

					character = string.charAt(index++);
				}

				// A width runs from the current digit up to the first non-digit, which becomes the
				// conversion; digits that reach the end of the string are an error.
				if (Character.isDigit(character))
				{
					int previousIndex = index;

					while (Character.isDigit(character = string.charAt(previousIndex++)))
						if (previousIndex == string.length())
							throwFormatError(string, index);
					try
					{
						width = Integer.parseInt(string.substring(index - 1, previousIndex - 1));
					}
					catch (Exception _exception)
					{
						throwFormatError(string, index);
					}

					index = previousIndex;
				}

				if (character == '.')
				{
					int previousIndex = index;

					for (; Character.isDigit(character); character = string.charAt(previousIndex++))
						if (previousIndex == string.length())
							throwFormatError(string, index);
					index = previousIndex;
				}

				// explicit "n$" position, otherwise the next sequential argument
				int argument = number;

				if (number == -1)
					argument = field;

				// Conversions are i (105), d (100), s (115), n (110) and % (37); any other
				// character throws.
				switch (character)
				{
				case 105:
					// %i takes an Integer string-table index and appends get() for it; a negative
					// index appends nothing.
					if (((Integer)args[argument]).intValue() >= 0)
						buffer.append(get(((Integer)args[argument]).intValue()));

					break;

				case 100:
					StringBuffer numberBuffer = new StringBuffer();
					int integer = ((Integer)args[argument]).intValue();
					numberBuffer.append(integer);
					int startIndex = 0;

					// startIndex marks where zero padding goes, after any sign: "%+05d" with 42
					// gives "+0042", and "%04d" with -7 gives "-007".
					if (positive)
					{
						if (integer >= 0)
							numberBuffer.insert(0, '+');

						startIndex = 1;
					}

					if (integer < 0)
						startIndex = 1;

					if (width > 0)
					{
						if (zeroPad)
						{
							// The '-' flag combined with '0' padding is rejected.
							if (negative)
								throwFormatError(string, index);

							for (; numberBuffer.length() < width; numberBuffer.insert(startIndex, '0'));
						}
						else
						{
							// With '-', spaces are appended on the right ("%-5d" with 42 gives "42
							// "), which leaves the left-padding loop below nothing to do.
							if (negative == true)
								for(; numberBuffer.length() < width; numberBuffer.append(' '));

							for (; numberBuffer.length() < width; numberBuffer.insert(0, ' '));
						}
					}

					buffer.append(numberBuffer);
					break;

				case 115:
					// %s casts its argument to String, so an argument of any other type throws
					// ClassCastException.
					buffer.append((String)args[argument]);
					break;

				case 110:
					buffer.append('\n');
					break;

				case 37:
					buffer.append('%');
					break;

				default:
					throw new IllegalArgumentException(new StringBuffer("Unknown conversion '").append(character).append("' in Str.format").toString());
				}

				if (number == -1)
					++field;
			}

			else
				buffer.append(character);
		}

		while (index < string.length());

		return buffer.toString();
	}
}
