package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Holds the strings of one selected language for the whole process; get() and format() read them.
 */
public final class Str
{
	private static int stringCount;
	private static int languageCount;
	private static String[] languageIds;
	private static String[] languageNames;
	private static String[] strings;
	private static String[] languageList;

	/**
	 * A null list keeps every language in the stream, and languageIndex then counts in stream
	 * order. With a list, only the listed IDs are kept, in list order, and languageIndex counts in
	 * the list. IDs must be distinct, two characters long, each A to Z in upper case.
	 */
	public static void load(InputStream input, String[] list, int languageIndex)
	{
		if (list == null)
		{
			languageList = null;
			readStrings(input, languageIndex);
			return;
		}

		for (int i = 0; i < list.length - 1; ++i)
		{
			for (int j = i + 1; j < list.length; ++j)
			{
				if (list[i].equals(list[j]))
					throw new IllegalArgumentException(new StringBuffer("Duplicate language ID").append(list[i]).append("!").toString());
			}
		}

		for (int i = 0; i < list.length; ++i)
		{
			if (list[i].length() != 2)
				throw new IllegalArgumentException(new StringBuffer("Illegal format of language ID").append(list[i]).append("!").toString());
		}

		String valid = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		for (int i = 0; i < list.length; ++i)
		{
			if (valid.indexOf(list[i].charAt(0)) == -1 || valid.indexOf(list[i].charAt(1)) == -1)
				throw new IllegalArgumentException(new StringBuffer("Language ID").append(list[i]).append(" contains illegal character(s)!").toString());
		}

		languageList = list;
		readStrings(input, languageIndex);
	}

	/**
	 * Stream layout: int string count, int language count, an ID and name per language, then for
	 * each string one UTF entry per language in stream order. Every entry is read so the stream
	 * stays aligned.
	 */
	private static void readStrings(InputStream input, int languageIndex)
	{
		DataInputStream stream = new DataInputStream(input);

		try
		{
			if (languageList == null)
			{
				stringCount = stream.readInt();
				languageCount = stream.readInt();

				// Accepts 1 to 10000 strings and 1 to 100 languages.
				if (stringCount < 1 || stringCount > 10000 || languageCount < 1 || languageCount > 100)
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
					for (int language = 0; language < languageCount; ++language)
					{
						String string = stream.readUTF();

						if (language == languageIndex)
							strings[i] = string;
					}
				}
			}

			else
			{
				stringCount = stream.readInt();
				int streamLanguageCount = stream.readInt();
				languageCount = languageList.length;

				// The stream may hold languages that are not in the list, but it may not hold
				// fewer languages than the list.
				if (streamLanguageCount < languageCount)
					throw new IllegalArgumentException("There are more languages in the language list than in the input stream!");

				if (stringCount < 1 || stringCount > 10000 || languageCount < 1 || languageCount > 100)
					throw new Exception();

				if (languageIndex < 0 || languageIndex >= languageCount)
					throw new Exception();

				languageIds = new String[languageCount];
				languageNames = new String[languageCount];
				strings = null;
				int streamLanguageIndex = 0;

				for (int i = 0; i < streamLanguageCount; ++i)
				{
					String languageId = stream.readUTF();
					String languageName = stream.readUTF();

					for (int language = 0; language < languageCount; ++language)
					{
						if (languageList[language].equals(languageId))
						{
							if (languageIds[language] != null)
								throw new IllegalArgumentException(new StringBuffer("Input stream contains more than one language with identical ID ").append(languageId).append("!").toString());

							languageIds[language] = languageId;
							languageNames[language] = languageName;

							// String entries follow stream order, so this stores the stream
							// position of the chosen language.
							if (language == languageIndex)
								streamLanguageIndex = i;
						}
					}
				}

				// A listed language that the stream lacks cannot be chosen.
				if (languageIds[languageIndex] == null)
					throw new Exception();

				strings = new String[stringCount];

				for (int i = 0; i < stringCount; ++i)
				{
					for (int language = 0; language < streamLanguageCount; ++language)
					{
						String string = stream.readUTF();

						if (language == streamLanguageIndex)
							strings[i] = string;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including the specific IllegalArgumentExceptions above, empties the
			// table and surfaces only as this message.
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

	/**
	 * Never throws: returns marker text such as "outOfBounds[7]" when nothing is loaded or the
	 * index is out of range.
	 */
	public static String get(int index)
	{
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

	/**
	 * Parses %[n$][flags][width]conv with flags '-', '0' and '+'. Conversions are i (table string
	 * for an Integer index), d, s, n and %. A null string or null args gives "".
	 */
	public static String format(String string, Object[] args)
	{
		if (string == null || args == null || string.length() == 0)
			return "";

		StringBuffer buffer = new StringBuffer();
		int length = string.length();
		int index = 0;
		int nextArgument = 0;

		do
		{
			char character = string.charAt(index++);

			if (character == '%')
			{
				if (index >= length)
					break;

				character = string.charAt(index++);
				boolean zeroPad = false;
				boolean leftAlign = false;
				boolean plusSign = false;
				int width = 0;
				int explicitArgument = -1;

				// A leading digit 1-9 whose digits end at '$' picks a 1-based argument: "%2$s" reads
				// args[1], while "%5d" is a width. A leading '0' is the pad flag instead.
				int digitsEnd = index;
				while (digitsEnd < length && Character.isDigit(string.charAt(digitsEnd))) ++digitsEnd;
				if (Character.isDigit(character) && character > '0' && digitsEnd < length && string.charAt(digitsEnd) == '$')
				{
					int dollarIndex = string.indexOf('$', index);

					if (dollarIndex == -1)
						throwFormatError(string, index);

					try
					{
						explicitArgument = Integer.parseInt(string.substring(index - 1, dollarIndex)) - 1;
					}
					catch (Exception e)
					{
						throwFormatError(string, index);
					}

					if (explicitArgument < 0 || explicitArgument >= args.length)
						throwFormatError(string, index);

					index = dollarIndex + 1;
					character = string.charAt(index++);
				}

				boolean parsing = false;

				while (true)
				{
					switch (character)
					{
					case '-':
						leftAlign = true;
						break;

					case '0':
						zeroPad = true;
						break;

					case '+':
						plusSign = true;
						break;

					default:
						parsing = true;
					}

					if (parsing)
						break;

					character = string.charAt(index++);
				}

				if (Character.isDigit(character))
				{
					int scanIndex = index;

					while (Character.isDigit(character = string.charAt(scanIndex++)))
						if (scanIndex == string.length())
							throwFormatError(string, index);
					try
					{
						width = Integer.parseInt(string.substring(index - 1, scanIndex - 1));
					}
					catch (Exception e)
					{
						throwFormatError(string, index);
					}

					index = scanIndex;
				}

				if (character == '.')
				{
					int scanIndex = index;

					for (; Character.isDigit(character); character = string.charAt(scanIndex++))
						if (scanIndex == string.length())
							throwFormatError(string, index);
					index = scanIndex;
				}

				// explicit "n$" position, otherwise the next sequential argument
				int argument = explicitArgument;

				if (explicitArgument == -1)
					argument = nextArgument;

				switch (character)
				{
				case 'i':
					if (((Integer)args[argument]).intValue() >= 0)
						buffer.append(get(((Integer)args[argument]).intValue()));

					break;

				case 'd':
					StringBuffer numberBuffer = new StringBuffer();
					int value = ((Integer)args[argument]).intValue();
					numberBuffer.append(value);
					// Zeros go after the sign: %05d of -42 gives "-0042", and %+05d of 42 gives
					// "+0042".
					int digitsStart = 0;

					if (plusSign)
					{
						if (value >= 0)
							numberBuffer.insert(0, '+');

						digitsStart = 1;
					}

					if (value < 0)
						digitsStart = 1;

					if (width > 0)
					{
						if (zeroPad)
						{
							if (leftAlign)
								throwFormatError(string, index);

							for (; numberBuffer.length() < width; numberBuffer.insert(digitsStart, '0'));
						}
						else
						{
							// '-' pads on the right; otherwise padding goes on the left.
							if (leftAlign)
								for(; numberBuffer.length() < width; numberBuffer.append(' '));

							for (; numberBuffer.length() < width; numberBuffer.insert(0, ' '));
						}
					}

					buffer.append(numberBuffer);
					break;

				case 's':
					buffer.append((String)args[argument]);
					break;

				case 'n':
					buffer.append('\n');
					break;

				case '%':
					buffer.append('%');
					break;

				default:
					throw new IllegalArgumentException(new StringBuffer("Unknown conversion '").append(character).append("' in Str.format").toString());
				}

				// Every conversion without n$ advances the sequential argument, including %% and
				// %n.
				if (explicitArgument == -1)
					++nextArgument;
			}

			else
				buffer.append(character);
		}

		while (index < string.length());

		return buffer.toString();
	}
}
